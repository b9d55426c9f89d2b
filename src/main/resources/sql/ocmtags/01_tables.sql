-- 客户标签: the customers carrying a tag (ckey), read by OcmTagsExtMapper.selectCidByTags for a delivery's
-- customer groups (smb_deliverycgrp.qz)
CREATE TABLE tags_cust (
  ent_id  VARCHAR(20)  NOT NULL,
  ckey    VARCHAR(200) NOT NULL,
  cid     VARCHAR(40)  NOT NULL,
  PRIMARY KEY (ent_id, ckey, cid),
  KEY tags_cust_ckey (ckey)
);
