-- 运营平台配置 (operating platform settings): the WeChat account of each market (appid, or wechat when appid is
-- blank), read by the proxy's OmpConfigMapper.getMktconfig.
CREATE TABLE mktconfig (
  ent_id  VARCHAR(20)  NOT NULL,
  mktid   VARCHAR(20)  NOT NULL,
  appid   VARCHAR(64),
  wechat  VARCHAR(64),
  PRIMARY KEY (ent_id, mktid)
);
