-- ocmaccnt: member accounts, coupons and gifts (com.calnotor.ocm.accnt).
-- Tables follow the entity beans (@Document collection = table, field = column); DATE is DATETIME in Oracle mode.
SET sql_mode=ORACLE;

CREATE SEQUENCE seq_accnt_batchid START WITH 100000;
CREATE SEQUENCE seq_accnt_accntno START WITH 1;
CREATE SEQUENCE seq_accnt_logseq START WITH 1;
CREATE SEQUENCE seq_accnt_sendstatus START WITH 1;
CREATE SEQUENCE seq_custzpfllist START WITH 1;
CREATE SEQUENCE seq_custzpfllistlog START WITH 1;

-- account groups (AccntGroupBean): 01 points, 02 coupons, ...
CREATE TABLE accnt_group (
  ent_id NUMBER(10) NOT NULL,
  gid VARCHAR2(2) NOT NULL,
  name VARCHAR2(60),
  PRIMARY KEY (ent_id, gid)
);

-- account types (AccountTypeBean); also read by the proxy's AccntMapper.getAccnttype (tid, group_id, name)
CREATE TABLE accnt_type (
  ent_id NUMBER(10) NOT NULL,
  group_id VARCHAR2(2) NOT NULL,
  tid VARCHAR2(20) NOT NULL,
  name VARCHAR2(60),
  pid VARCHAR2(20),
  lastflag VARCHAR2(1),
  return_rate NUMBER(12,4),
  is_jf VARCHAR2(1),
  is_fq VARCHAR2(1),
  status VARCHAR2(1) DEFAULT 'Y',
  memo VARCHAR2(200),
  media VARCHAR2(10),
  execlusive VARCHAR2(1),
  face_mode VARCHAR2(1),
  face_val NUMBER(14,2),
  validity_mode VARCHAR2(1),
  validity_sdate DATE,
  validity_edate DATE,
  validity_days NUMBER(10),
  description VARCHAR2(200),
  predefined VARCHAR2(1),
  tcrd NUMBER(10),
  tmdd NUMBER(10),
  ccrb VARCHAR2(20),
  cmdb VARCHAR2(20),
  seqno VARCHAR2(20),
  mkt VARCHAR2(20),
  channel VARCHAR2(20),
  billflag VARCHAR2(1),
  cdate DATE,
  mdate DATE,
  custtype VARCHAR2(10),
  maxje NUMBER(14,2),
  levelseq NUMBER(10),
  batch_type VARCHAR2(10),
  prexincludecode VARCHAR2(200),
  prexincludename VARCHAR2(200),
  paycode VARCHAR2(20),
  usescope VARCHAR2(200),
  canbenegative VARCHAR2(1),
  expire_mode VARCHAR2(1),
  usertype VARCHAR2(10),
  return_day NUMBER(10),
  prsymbol VARCHAR2(10),
  je NUMBER(14,2),
  PRIMARY KEY (ent_id, group_id, tid)
);

-- account operation types (occur_op -> name); read by the proxy's AccntMapper.listAccntoptype
CREATE TABLE accnt_optype (
  ent_id NUMBER(10) NOT NULL,
  optid VARCHAR2(10) NOT NULL,
  optname VARCHAR2(60),
  PRIMARY KEY (ent_id, optid)
);

-- log summary codes (AccountSummaryBean): oper + sign -> sum_id written into accnt_log.summary
CREATE TABLE accnt_summary (
  ent_id NUMBER(10) NOT NULL,
  sum_id VARCHAR2(10) NOT NULL,
  name VARCHAR2(60),
  oper VARCHAR2(10),
  sign NUMBER(2),
  czsrc VARCHAR2(10),
  type VARCHAR2(10),
  status VARCHAR2(1) DEFAULT 'Y',
  PRIMARY KEY (ent_id, sum_id)
);

-- a customer's account batches (AccountBatchBean): status Y valid, N spent/frozen, X cancelled, S not yet effective
CREATE TABLE accnt_batch (
  ent_id NUMBER(10) NOT NULL,
  group_id VARCHAR2(2),
  type_id VARCHAR2(20),
  batch_id NUMBER(20),
  cid VARCHAR2(20),
  media VARCHAR2(10),
  accnt_no VARCHAR2(40),
  face_value NUMBER(14,2) DEFAULT 0,
  balance NUMBER(14,2) DEFAULT 0,
  freezeamt NUMBER(14,2) DEFAULT 0,
  eff_date DATE,
  exp_date DATE,
  expire_mode VARCHAR2(1),
  status VARCHAR2(1),
  getevtscd VARCHAR2(40),
  getevtid VARCHAR2(40),
  getruleid VARCHAR2(40),
  evt_scd VARCHAR2(40),
  evt_id VARCHAR2(40),
  use_scope VARCHAR2(200),
  trans_id NUMBER(20),
  src_channel VARCHAR2(20),
  src_corp VARCHAR2(20),
  src_buid VARCHAR2(20),
  src_op VARCHAR2(10),
  src_orderno VARCHAR2(40),
  src_workno VARCHAR2(20),
  issue_date DATE,
  delay_days NUMBER(10),
  validity_mode VARCHAR2(1),
  validity_days NUMBER(10),
  occur_date DATE,
  tcrd NUMBER(10),
  tmdd NUMBER(10),
  ccrb VARCHAR2(20),
  cmdb VARCHAR2(20),
  cash_cost NUMBER(14,2) DEFAULT 0,
  last_orderno VARCHAR2(40),
  last_date DATE,
  KEY idx_accnt_batch_cid (ent_id, cid, group_id),
  KEY idx_accnt_batch_no (ent_id, accnt_no),
  KEY idx_accnt_batch_order (ent_id, src_orderno)
);

-- account log (AccountLogBean); amount is signed (+ earn, - spend), balance is the batch balance after
CREATE TABLE accnt_log (
  log_seq NUMBER(20) NOT NULL,
  ent_id NUMBER(10) NOT NULL,
  group_id VARCHAR2(2),
  type_id VARCHAR2(20),
  batch_id NUMBER(20),
  cid VARCHAR2(20),
  media VARCHAR2(10),
  summary VARCHAR2(10),
  accnt_no VARCHAR2(40),
  face_value NUMBER(14,2),
  amount NUMBER(14,2),
  balance NUMBER(14,2),
  eff_date DATE,
  exp_date DATE,
  expire_mode VARCHAR2(1),
  user_id VARCHAR2(20),
  occur_date DATE,
  status VARCHAR2(1),
  get_evt_scd VARCHAR2(40),
  get_evt_id VARCHAR2(40),
  get_rule_id VARCHAR2(40),
  evt_scd VARCHAR2(40),
  evt_id VARCHAR2(40),
  use_scope VARCHAR2(200),
  trans_id NUMBER(20),
  src_channel VARCHAR2(20),
  src_corp VARCHAR2(20),
  src_buid VARCHAR2(20),
  occur_channel VARCHAR2(20),
  occur_corp VARCHAR2(20),
  occur_buid VARCHAR2(20),
  occur_term VARCHAR2(20),
  occur_invno NUMBER(20),
  occur_orderno VARCHAR2(40),
  occur_consseq NUMBER(20),
  occur_workno VARCHAR2(20),
  occur_op VARCHAR2(10),
  issue_date DATE,
  delay_days NUMBER(10),
  validity_mode VARCHAR2(1),
  validity_days NUMBER(10),
  logdate DATE,
  src_type VARCHAR2(10),
  meno VARCHAR2(200),
  dealtype VARCHAR2(10),
  transtype VARCHAR2(10),
  occur_salebill VARCHAR2(40),
  freezeamt NUMBER(14,2) DEFAULT 0,
  occur_billid VARCHAR2(40),
  occur_billsta VARCHAR2(10),
  occur_billstaname VARCHAR2(60),
  occur_sourceorderno VARCHAR2(40),
  gain_time_type VARCHAR2(10),
  isrollback NUMBER(1) DEFAULT 0,
  src_accntno VARCHAR2(40),
  occur_cid VARCHAR2(20),
  act_balance NUMBER(14,2),
  tot_balance NUMBER(14,2),
  PRIMARY KEY (log_seq),
  KEY idx_accnt_log_cid (ent_id, cid, group_id),
  KEY idx_accnt_log_trans (ent_id, trans_id),
  KEY idx_accnt_log_order (ent_id, occur_orderno)
);

-- coupons not yet given to a customer (AccountCouponBean): status N not activated, U being issued, Y activated;
-- conpon_usage 1 private code (stays, a public number is issued per activation), 2 public, 3 mixed
CREATE TABLE accnt_coupon (
  ent_id NUMBER(10) NOT NULL,
  group_id VARCHAR2(2),
  type_id VARCHAR2(20),
  batch_id NUMBER(20),
  media VARCHAR2(10),
  accnt_no VARCHAR2(40) NOT NULL,
  face_value NUMBER(14,2),
  date_mode VARCHAR2(1),
  eff_days NUMBER(6),
  eff_date DATE,
  exp_date DATE,
  act_before DATE,
  expire_mode VARCHAR2(1),
  status VARCHAR2(1),
  evt_scd VARCHAR2(40),
  evt_id VARCHAR2(40),
  use_scope VARCHAR2(200),
  conpon_usage VARCHAR2(1),
  trans_id NUMBER(20),
  src_channel VARCHAR2(20),
  src_corp VARCHAR2(20),
  src_buid VARCHAR2(20),
  cash_cost NUMBER(14,2) DEFAULT 0,
  last_orderno VARCHAR2(40),
  last_date DATE,
  PRIMARY KEY (ent_id, accnt_no),
  KEY idx_accnt_coupon_type (ent_id, type_id, status)
);

-- coupons handed to a customer (AccountCouponArcBean)
CREATE TABLE accnt_coupon_arc (
  ent_id NUMBER(10) NOT NULL,
  group_id VARCHAR2(2),
  type_id VARCHAR2(20),
  batch_id NUMBER(20),
  media VARCHAR2(10),
  accnt_no VARCHAR2(40),
  face_value NUMBER(14,2),
  date_mode VARCHAR2(1),
  eff_days NUMBER(6),
  eff_date DATE,
  exp_date DATE,
  act_before DATE,
  expire_mode VARCHAR2(1),
  status VARCHAR2(1),
  evt_scd VARCHAR2(40),
  evt_id VARCHAR2(40),
  use_scope VARCHAR2(200),
  conpon_usage VARCHAR2(1),
  trans_id NUMBER(20),
  src_channel VARCHAR2(20),
  src_corp VARCHAR2(20),
  src_buid VARCHAR2(20),
  arc_date DATE,
  arc_cid VARCHAR2(20),
  cash_cost NUMBER(14,2) DEFAULT 0,
  KEY idx_accnt_coupon_arc (ent_id, accnt_no)
);

-- appactive requests by '<channel>=<trans_seq>' and the coupon they issued
CREATE TABLE accnt_activetrans (
  trans_seq VARCHAR2(100) NOT NULL,
  trans_param CLOB,
  trans_date DATE,
  accnt_no VARCHAR2(40),
  PRIMARY KEY (trans_seq)
);

-- coupon rules that can be bought (CALL_BUYACCNT_QUERY / BUY): tpid = event (evtscd), rulebillno = rule id
CREATE TABLE accnt_buyrule (
  ent_id NUMBER(10) NOT NULL,
  rulebillno VARCHAR2(40) NOT NULL,
  tpid VARCHAR2(40) NOT NULL,
  rule_name VARCHAR2(100),
  mkt VARCHAR2(20),
  channel VARCHAR2(20),
  group_id VARCHAR2(2),
  type_id VARCHAR2(20),
  face_value NUMBER(14,2),
  price NUMBER(14,2),
  eff_days NUMBER(6),
  maxnum NUMBER(10),
  status VARCHAR2(1) DEFAULT 'Y',
  start_date DATE,
  end_date DATE,
  PRIMARY KEY (ent_id, rulebillno, tpid)
);

-- coupon use status waiting to be pushed to the outside coupon service (AccntSendStatusBean)
CREATE TABLE accnt_sendstatus (
  log_seq NUMBER(20) NOT NULL,
  ent_id NUMBER(10) NOT NULL,
  src_channel_id VARCHAR2(20),
  src_accnt_no VARCHAR2(40),
  src_order_no VARCHAR2(40),
  src_type_id VARCHAR2(20),
  logdate DATE,
  memo VARCHAR2(2000),
  PRIMARY KEY (log_seq)
);

-- pushed coupon use status (AccntSendStatusLogBean)
CREATE TABLE accnt_sendstatus_log (
  log_seq NUMBER(20) NOT NULL,
  ent_id NUMBER(10) NOT NULL,
  src_channel_id VARCHAR2(20),
  src_accnt_no VARCHAR2(40),
  src_order_no VARCHAR2(40),
  src_type_id VARCHAR2(20),
  logdate DATE,
  senddate DATE,
  PRIMARY KEY (log_seq)
);

-- gifts that can be had for points; view_curredeempointrule_online shows the ones on offer now
CREATE TABLE redeempointrule (
  ent_id NUMBER(10) NOT NULL,
  gift_id VARCHAR2(20) NOT NULL,
  custtype VARCHAR2(10) DEFAULT '0',
  gift_name VARCHAR2(100),
  gift_type VARCHAR2(10),
  gift_desc VARCHAR2(200),
  gift_value NUMBER(12),
  gift_points NUMBER(12),
  gift_brand VARCHAR2(60),
  gift_spec VARCHAR2(60),
  gift_origin VARCHAR2(60),
  stock_cnt NUMBER(10),
  group_id VARCHAR2(2) DEFAULT '01',
  type_id VARCHAR2(20),
  status VARCHAR2(1) DEFAULT 'Y',
  start_date DATE,
  end_date DATE,
  jfmode VARCHAR2(10) DEFAULT '1',
  PRIMARY KEY (ent_id, gift_id)
);

-- gift redemption bills (CustzpfllistBean): status 1 submitted ... 5 cancelled
CREATE TABLE custzpfllist (
  seqno NUMBER(20) NOT NULL,
  entid VARCHAR2(10),
  channel VARCHAR2(20),
  memid VARCHAR2(20),
  popcode VARCHAR2(20),
  giftid VARCHAR2(20),
  gifttype VARCHAR2(10),
  giftnum NUMBER(10),
  giftamt NUMBER(12),
  billno VARCHAR2(40),
  billid VARCHAR2(40),
  ruleno VARCHAR2(40),
  ruleseq NUMBER(10),
  jfnum NUMBER(12),
  jfmode VARCHAR2(10),
  status VARCHAR2(1),
  needotno VARCHAR2(1),
  otherticketno VARCHAR2(40),
  mobile VARCHAR2(20),
  city VARCHAR2(40),
  custtype VARCHAR2(10),
  fldate DATE,
  orderno VARCHAR2(40),
  memo VARCHAR2(200),
  PRIMARY KEY (seqno),
  KEY idx_custzpfllist_mem (entid, memid)
);

-- flow of a redemption bill (CustzpfllistLogBean)
CREATE TABLE custzpfllistlog (
  logseq NUMBER(20) NOT NULL,
  listseqno NUMBER(20),
  entid VARCHAR2(10),
  channel VARCHAR2(20),
  memid VARCHAR2(20),
  mkt VARCHAR2(20),
  curstatus VARCHAR2(1),
  laststatus VARCHAR2(1),
  optype VARCHAR2(10),
  operuser VARCHAR2(20),
  opbillno VARCHAR2(40),
  opbillid VARCHAR2(40),
  memo VARCHAR2(200),
  giftnum NUMBER(10),
  operdate DATE,
  PRIMARY KEY (logseq),
  KEY idx_custzpfllistlog (listseqno)
);
