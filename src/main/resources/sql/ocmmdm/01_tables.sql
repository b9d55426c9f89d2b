-- 主数据 (master data): the markets (stores) of each enterprise; jygs the operating company. The proxy reads
-- their names (the proxy's MdmMapper).
CREATE TABLE market (
  ent_id  VARCHAR(20)  NOT NULL,
  code    VARCHAR(20)  NOT NULL,
  name    VARCHAR(200),
  jygs    VARCHAR(20),
  PRIMARY KEY (ent_id, code)
);
