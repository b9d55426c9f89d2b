-- 短信总线 (message bus) tables. Tables and columns follow the entity.n beans (SmbSendchannel -> smb_sendchannel,
-- entId -> ent_id); the tables without a bean are those of SmbDeliveryExtMapper and of the proxy's SmbusMapper.

-- 发送渠道 (SmbSendchannel): lx WX/TS/AS/ZF; pz the channel's JSON settings (WX: appId, appSecret, token;
-- TS: appId, appkey, channel); cs0 the WeChat access_token, sj0/sj1 its last/previous refresh, cs3 its life in
-- minutes, cs4 expires_in, cs5 refresh time in ms; sn0 (appid), sn1, mktid, ext0, ext1 filter the templates.
CREATE TABLE smb_sendchannel (
  ent_id  VARCHAR(20)  NOT NULL,
  bh      VARCHAR(40)  NOT NULL,
  mc      VARCHAR(200),
  lx      VARCHAR(10),
  sfqy    VARCHAR(2),
  sn0     VARCHAR(64),
  sn1     VARCHAR(64),
  mktid   VARCHAR(200),
  ext0    VARCHAR(200),
  ext1    VARCHAR(200),
  cs0     VARCHAR(512),
  cs3     DECIMAL(20,0),
  cs4     DECIMAL(20,0),
  cs5     DECIMAL(20,0),
  sj0     DATETIME,
  sj1     DATETIME,
  pz      TEXT,
  PRIMARY KEY (ent_id, bh)
);

-- 来源渠道 (SmbSourcechannel): lx ROCKETMQ; pz {nameServer, topic, groupId, channel, ...}
CREATE TABLE smb_sourcechannel (
  ent_id  VARCHAR(20)  NOT NULL,
  bh      VARCHAR(40)  NOT NULL,
  lx      VARCHAR(20),
  pz      TEXT,
  PRIMARY KEY (ent_id, bh)
);

-- 场景定义 (SmbScenedef): zh maps the __smbus_* fields to the message's keys; cl the send policy
CREATE TABLE smb_scenedef (
  ent_id  VARCHAR(20)  NOT NULL,
  cjbm    VARCHAR(40)  NOT NULL,
  mc      VARCHAR(200),
  lx      VARCHAR(10),
  cl      VARCHAR(10),
  zh      VARCHAR(1000),
  PRIMARY KEY (ent_id, cjbm)
);

-- 投递明细 (SmbDeliverydetail): one row per message sent; clzt 0 new .. 4 finished; fszt 0 pending, 1 sent,
-- 200.. failed; kssj/jssj/fsks/fsjs epoch ms; rwbh the delivery task ('0' for bus messages), tdbh the channel
CREATE TABLE smb_deliverydetail (
  ent_id  VARCHAR(20)  NOT NULL,
  bh      VARCHAR(40)  NOT NULL,
  cid     VARCHAR(40),
  clzt    VARCHAR(2),
  fsnr    TEXT,
  fszt    INT,
  kssj    BIGINT,
  jssj    BIGINT,
  fsks    BIGINT,
  fsjs    BIGINT,
  rwbh    VARCHAR(40),
  src     VARCHAR(40),
  suid    VARCHAR(64),
  tdbh    VARCHAR(40),
  xm      VARCHAR(60),
  xxlx    VARCHAR(2),
  PRIMARY KEY (ent_id, bh),
  KEY smb_deliverydetail_suid (ent_id, src, suid),
  KEY smb_deliverydetail_rwbh (rwbh)
);

-- 服务注册 (SmbRegister): one row per node; zcip/zcport its address, gzport its node server port, zfw 'Y' master,
-- zjsj0/zjsj1 last/previous heartbeat
CREATE TABLE smb_register (
  bh      VARCHAR(40)  NOT NULL,
  sfhd    VARCHAR(2),
  sxjg    INT,
  yybh    VARCHAR(10),
  zcip    VARCHAR(40),
  zcport  INT,
  zcsj    DATETIME,
  zfw     VARCHAR(2),
  zjsj0   DATETIME,
  zjsj1   DATETIME,
  gzport  INT,
  PRIMARY KEY (bh)
);

-- 投递定义 (SmbDeliverydef): tdfs '1' timed; zt 'Y' audited, 'C' audit cancelled
CREATE TABLE smb_deliverydef (
  ent_id  VARCHAR(20)  NOT NULL,
  tdbh    VARCHAR(40)  NOT NULL,
  mbbh    VARCHAR(40),
  tdfs    VARCHAR(2),
  tdksrq  DATE,
  tdjsrq  DATE,
  tdkssj  DATETIME,
  zt      VARCHAR(2),
  tjr     VARCHAR(100),
  tjsj    DATETIME,
  xgr     VARCHAR(100),
  xgsj    DATETIME,
  shr     VARCHAR(100),
  shsj    DATETIME,
  PRIMARY KEY (ent_id, tdbh)
);

-- 投递客户组 (SmbDeliverycgrp): qz the group's tag key
CREATE TABLE smb_deliverycgrp (
  ent_id  VARCHAR(20)  NOT NULL,
  bh      VARCHAR(40)  NOT NULL,
  tdbh    VARCHAR(40),
  qz      VARCHAR(200),
  mc      VARCHAR(200),
  PRIMARY KEY (ent_id, bh)
);

-- 投递任务 (SmbDeliverytask)
CREATE TABLE smb_deliverytask (
  ent_id  VARCHAR(20)  NOT NULL,
  rwbh    VARCHAR(40)  NOT NULL,
  tdbh    VARCHAR(40),
  ksrq    DATE,
  jsrq    DATE,
  kssj    DATETIME,
  zt      VARCHAR(2),
  PRIMARY KEY (ent_id, rwbh)
);

-- 投递客户类型 (SmbDeliveryctype)
CREATE TABLE smb_deliveryctype (
  ent_id  VARCHAR(20)  NOT NULL,
  bh      VARCHAR(40)  NOT NULL,
  tdbh    VARCHAR(40),
  lx      VARCHAR(10),
  mc      VARCHAR(200),
  PRIMARY KEY (ent_id, bh)
);

-- 投递统计 (SmbDeliverycnt)
CREATE TABLE smb_deliverycnt (
  ent_id  VARCHAR(20)  NOT NULL,
  bh      VARCHAR(40)  NOT NULL,
  tdbh    VARCHAR(40),
  PRIMARY KEY (ent_id, bh)
);

-- 投递会员 (SmbDeliverymem): the members of a delivery, written by SmbDeliveryExtMapper.insertDeliverMember and
-- read by the proxy's SmbusMapper.selectDeliverMember
CREATE TABLE smb_deliverymem (
  ent_id  VARCHAR(20)  NOT NULL,
  tdbh    VARCHAR(40)  NOT NULL,
  cid     VARCHAR(40)  NOT NULL,
  copenid VARCHAR(120),
  cmobile VARCHAR(30),
  appid   VARCHAR(64),
  sfxt    VARCHAR(2),
  mktid   VARCHAR(20),
  mktname VARCHAR(200),
  PRIMARY KEY (ent_id, tdbh, cid)
);

-- 模板定义 (SmbTempletdef): mblx '0' WeChat, '1' SMS; mbnr the message text with ${...} placeholders;
-- ext/ext_appid the mini program's page and appid
CREATE TABLE smb_templetdef (
  ent_id    VARCHAR(20)  NOT NULL,
  mbbh      VARCHAR(40)  NOT NULL,
  mc        VARCHAR(200),
  mblx      VARCHAR(2),
  cjbm      VARCHAR(40),
  flbm      VARCHAR(40),
  mbnr      TEXT,
  xqurl     VARCHAR(500),
  ext       VARCHAR(500),
  ext_appid VARCHAR(64),
  sfqy      VARCHAR(2),
  tjr       VARCHAR(100),
  tjsj      DATETIME,
  xgr       VARCHAR(100),
  xgsj      DATETIME,
  PRIMARY KEY (ent_id, mbbh)
);

-- 模板对应微信模板 (SmbTemplet2wxtemp): wxmb the WeChat template_id, tdbh the send channel
CREATE TABLE smb_templet2wxtemp (
  bh      VARCHAR(40)  NOT NULL,
  ent_id  VARCHAR(20),
  mbbh    VARCHAR(40),
  wxmb    VARCHAR(64),
  wxmbmc  VARCHAR(200),
  tdbh    VARCHAR(40),
  sx      DECIMAL(20,0),
  PRIMARY KEY (bh),
  KEY smb_templet2wxtemp_mbbh (ent_id, mbbh)
);

-- 模板对应短信模板 (SmbTemplet2smstemp): wxmb the SMS template id, tdbh the send channel
CREATE TABLE smb_templet2smstemp (
  bh      VARCHAR(40)  NOT NULL,
  ent_id  VARCHAR(20),
  mbbh    VARCHAR(40),
  wxmb    VARCHAR(64),
  wxmbmc  VARCHAR(200),
  tdbh    VARCHAR(40),
  sx      DECIMAL(20,0),
  PRIMARY KEY (bh),
  KEY smb_templet2smstemp_mbbh (ent_id, mbbh)
);

-- 模板关键字 (SmbTemplet2keys): gjz the template's data key, zdbm the keyword (cz '1': zdbm is the value itself)
CREATE TABLE smb_templet2keys (
  bh      VARCHAR(40)  NOT NULL,
  ent_id  VARCHAR(20),
  mbbh    VARCHAR(40),
  gjz     VARCHAR(64),
  cz      VARCHAR(2),
  zdbm    VARCHAR(200),
  sx      DECIMAL(20,0),
  PRIMARY KEY (bh),
  KEY smb_templet2keys_mbbh (ent_id, mbbh)
);

-- 模板客户类型 (SmbTempletctype)
CREATE TABLE smb_templetctype (
  bh      VARCHAR(40)  NOT NULL,
  ent_id  VARCHAR(20),
  mbbh    VARCHAR(40),
  lx      VARCHAR(10),
  mc      VARCHAR(200),
  PRIMARY KEY (bh)
);

-- 模板分类 (SmbTempletcls)
CREATE TABLE smb_templetcls (
  flbm    VARCHAR(40)  NOT NULL,
  ent_id  VARCHAR(20)  NOT NULL,
  mc      VARCHAR(200),
  tjr     VARCHAR(100),
  tjsj    DATETIME,
  xgr     VARCHAR(100),
  xgsj    DATETIME,
  PRIMARY KEY (flbm, ent_id)
);

-- 模板分类关键字 (SmbTempletkeys)
CREATE TABLE smb_templetkeys (
  bh      VARCHAR(40)  NOT NULL,
  ent_id  VARCHAR(20),
  flbm    VARCHAR(40),
  zdbm    VARCHAR(40),
  PRIMARY KEY (bh),
  KEY smb_templetkeys_flbm (ent_id, flbm)
);

-- 关键字 (SmbKeywords): xxbm the message field a template fills in as ${xxbm}; flmc its group
-- (hyxx member, xfxx consume, zhxx account, yxxx sale); bm 'hyxx' for member fields
CREATE TABLE smb_keywords (
  ent_id  VARCHAR(20)  NOT NULL,
  zdbm    VARCHAR(40)  NOT NULL,
  mc      VARCHAR(200),
  xxbm    VARCHAR(64),
  flmc    VARCHAR(20),
  bm      VARCHAR(20),
  PRIMARY KEY (ent_id, zdbm)
);

-- 短信模板 (SmbDeliveryExtMapper.insertTemplateData / selectSmsTemplate)
CREATE TABLE smb_smstemplate (
  ph_key              VARCHAR(40)  NOT NULL,
  ent_id              VARCHAR(20),
  sms_template_id     VARCHAR(64),
  sms_template_name   VARCHAR(200),
  sms_template_detail VARCHAR(1000),
  PRIMARY KEY (ph_key)
);

-- 微信模板 (SmbDeliveryExtMapper.insertWxTemplateData / selectWxtemplate): the templates of the WeChat account appid
CREATE TABLE smb_wxtemplate (
  ph_key      VARCHAR(40)  NOT NULL,
  ent_id      VARCHAR(20),
  appid       VARCHAR(64),
  template_id VARCHAR(64),
  title       VARCHAR(200),
  content     TEXT,
  PRIMARY KEY (ph_key)
);

-- 小程序 (SmbDeliveryExtMapper.getMiniproAppid)
CREATE TABLE smb_miniprogram (
  appid   VARCHAR(64)  NOT NULL,
  ent_id  VARCHAR(20),
  mc      VARCHAR(200),
  PRIMARY KEY (appid)
);

-- 定时投递 (SmbDeliveryExtMapper.insertMqTask): read and deleted by the proxy's MqTask once due; tdkssj the start time
-- of day on 1970-01-01
CREATE TABLE smb_mqtask (
  ph_key  VARCHAR(40)  NOT NULL,
  ent_id  VARCHAR(20),
  tdbh    VARCHAR(40),
  tdfs    VARCHAR(2),
  scene   VARCHAR(40),
  tdksrq  DATE,
  tdjsrq  DATE,
  tdkssj  DATETIME,
  PRIMARY KEY (ph_key)
);

-- 队列发送任务 (SmbDeliveryExtMapper.insertTaskManage / selectTaskManage)
CREATE TABLE smb_taskmanage (
  taskno    VARCHAR(40)  NOT NULL,
  page_no   INT          NOT NULL,
  page_size INT,
  status    VARCHAR(2),
  PRIMARY KEY (taskno, page_no)
);

-- 接收消息 (the proxy's SmbusMapper.insertMsgTem / selectSmbMsgBykey): business events already taken in
CREATE TABLE smb_msgtem (
  ph_key      VARCHAR(40)  NOT NULL,
  msg_key     VARCHAR(200),
  msg_type    VARCHAR(10),
  create_time DATETIME,
  PRIMARY KEY (ph_key),
  KEY smb_msgtem_key (msg_key)
);

-- 消息跟踪 (the proxy's SmbusMapper.insertMsgTracelog): event -> messages handed on to the bus
CREATE TABLE smb_msgtracelog (
  ph_key      VARCHAR(40)  NOT NULL,
  from_key    VARCHAR(200),
  msg_key     VARCHAR(200),
  msg_type    VARCHAR(40),
  create_time DATETIME,
  cid         VARCHAR(40),
  PRIMARY KEY (ph_key)
);
