-- ocminfo: customer data (com.calnotor.ocm.info). Tables follow the entity beans (@Document collection = table,
-- field = column); the proxy's CustMapper and the message bus's OcminfoExtMapper read custmember and custidentity.

-- 会员 (CustomerMainBean); cmchr50 = MD5(cid || '-' || password), cmflag = member status
CREATE TABLE custmember (
  ent_id        BIGINT       NOT NULL,
  cid           VARCHAR(20)  NOT NULL,
  custid        VARCHAR(20),
  custtype      VARCHAR(10),
  status        VARCHAR(2),
  cmname        VARCHAR(60),
  cmnickname    VARCHAR(60),
  cmmkt         VARCHAR(20),
  cmgrade       VARCHAR(10),
  cmbirthtype   VARCHAR(2),
  cmbirthday    DATE,
  cmlunar       VARCHAR(2),
  cmlunarchn    VARCHAR(20),
  cmsex         VARCHAR(2),
  cmidtype      VARCHAR(4),
  cmidno        VARCHAR(40),
  cmtel         VARCHAR(30),
  cmmobile1     VARCHAR(30),
  cmmobile2     VARCHAR(30),
  cmimagepath   VARCHAR(200),
  cmfax         VARCHAR(30),
  cmemail       VARCHAR(80),
  cmqq          VARCHAR(20),
  cmmsn         VARCHAR(80),
  cmadd1        VARCHAR(60),
  cmadd2        VARCHAR(60),
  cmadd3        VARCHAR(60),
  cmadd4        VARCHAR(60),
  cmaddr        VARCHAR(200),
  cmzip         VARCHAR(10),
  cmisowner     VARCHAR(2),
  cmheight      DECIMAL(6,2),
  cmweight      DECIMAL(6,2),
  complete_rate DECIMAL(6,2),
  cmoccup       VARCHAR(20),
  cmpost        VARCHAR(20),
  cmishy        VARCHAR(2),
  cmexcpevt     VARCHAR(60),
  invitedby     VARCHAR(20),
  cmflag        VARCHAR(2),
  cmflag2       VARCHAR(2),
  cmn3          BIGINT       DEFAULT 0,
  cmn4          BIGINT       DEFAULT 0,
  cmchr50       VARCHAR(64),
  cmpaypwd      VARCHAR(64),
  cmmaintor     VARCHAR(20),
  creator       VARCHAR(20),
  creator_id    BIGINT,
  cmcreatdate   DATETIME,
  PRIMARY KEY (ent_id, cid),
  KEY custmember_mobile (ent_id, cmmobile1),
  KEY custmember_grade (ent_id, cmgrade)
);

-- 会员身份识别 (CustomerIdentityBean): idtype 2 mobile, 5 WeChat openid (appid#-#openid), 9 unionid, …;
-- nsta 2021 = active
CREATE TABLE custidentity (
  ent_id     BIGINT       NOT NULL,
  cid        VARCHAR(20)  NOT NULL,
  idtype     VARCHAR(4)   NOT NULL,
  idcode     VARCHAR(120) NOT NULL,
  banktrack  VARCHAR(120),
  nsta       INT          DEFAULT 2021,
  tcrd       DATETIME,
  KEY custidentity_code (ent_id, idtype, idcode),
  KEY custidentity_cid (ent_id, cid)
);

-- 客户 (CustomerBean)
CREATE TABLE customer (
  ent_id     BIGINT       NOT NULL,
  custid     VARCHAR(20)  NOT NULL,
  ctype      VARCHAR(10),
  status     VARCHAR(2),
  cvipno     VARCHAR(30),
  cmaintor   VARCHAR(20),
  cmaintdate DATETIME,
  ccreator   VARCHAR(20),
  ccreatdate DATETIME,
  cdate1     DATETIME,
  PRIMARY KEY (ent_id, custid)
);

-- 客户类型 (CustomerTypeBean); ctprestr = card number prefix, ctnum5 '1' = member card
CREATE TABLE custtype (
  ent_id     BIGINT       NOT NULL,
  ctcode     VARCHAR(10)  NOT NULL,
  ctname     VARCHAR(60),
  ctprestr   VARCHAR(10),
  ctlaststr  VARCHAR(10),
  ctstartno  VARCHAR(30),
  ctendno    VARCHAR(30),
  ctchklen   VARCHAR(10),
  ctispwd    VARCHAR(2),
  ctvalidmon VARCHAR(10),
  ctjfrate   VARCHAR(20),
  ctisfl     VARCHAR(2),
  ctfljs     VARCHAR(2),
  ctzkl      VARCHAR(20),
  ctchr1 VARCHAR(60), ctchr2 VARCHAR(60), ctchr3 VARCHAR(60), ctchr4 VARCHAR(60), ctchr5 VARCHAR(60),
  ctchr6 VARCHAR(60), ctchr7 VARCHAR(60), ctchr8 VARCHAR(60), ctchr9 VARCHAR(60), ctchr10 VARCHAR(60),
  ctchr11 VARCHAR(60), ctchr12 VARCHAR(60), ctchr13 VARCHAR(60), ctchr14 VARCHAR(60), ctchr15 VARCHAR(60),
  ctchr16 VARCHAR(60), ctchr17 VARCHAR(60), ctchr18 VARCHAR(60), ctchr19 VARCHAR(60), ctchr20 VARCHAR(60),
  ctnum1 VARCHAR(20), ctnum2 VARCHAR(20), ctnum3 VARCHAR(20), ctnum4 VARCHAR(20), ctnum5 VARCHAR(20),
  ctnum6 VARCHAR(20), ctnum7 VARCHAR(20), ctnum8 VARCHAR(20), ctnum9 VARCHAR(20), ctnum10 VARCHAR(20),
  ctnum11 VARCHAR(20), ctnum12 VARCHAR(20), ctnum13 VARCHAR(20), ctnum14 VARCHAR(20), ctnum15 VARCHAR(20),
  PRIMARY KEY (ent_id, ctcode)
);

-- 卡 (CardMainBean); cdmflag 03 for sale, 04 normal, 05/06 frozen, 07 cancelled; cdmowner = the member (cid)
CREATE TABLE cardmain (
  ent_id       BIGINT       NOT NULL,
  cdmno        VARCHAR(40)  NOT NULL,
  cdmmkt       VARCHAR(20),
  cdmtype      VARCHAR(10),
  cdmstatus    VARCHAR(2),
  cdmflag      VARCHAR(2),
  cdmpwd       VARCHAR(64),
  cdmcid       VARCHAR(20),
  cdmowner     VARCHAR(20),
  cdmmcard     VARCHAR(2),
  cdmmindate   DATETIME,
  cdmmaxdate   DATETIME,
  cdmname      VARCHAR(60),
  cdmjf        DECIMAL(16,2) DEFAULT 0,
  cdmxfje      DECIMAL(16,2) DEFAULT 0,
  cdmzhye1     DECIMAL(16,2) DEFAULT 0,
  cdmzhye2     DECIMAL(16,2) DEFAULT 0,
  cdmzhye3     DECIMAL(16,2) DEFAULT 0,
  cdmzhye4     DECIMAL(16,2) DEFAULT 0,
  cdmzhye5     DECIMAL(16,2) DEFAULT 0,
  cdmdate1     DATETIME,
  cdmdate2     DATETIME,
  cdmdate3     DATETIME,
  cdmdate4     DATETIME,
  cdmdate5     DATETIME,
  cdmmainno    VARCHAR(40),
  cdmchr1 VARCHAR(60), cdmchr2 VARCHAR(60), cdmchr3 VARCHAR(60), cdmchr4 VARCHAR(60),
  cdmchr5 VARCHAR(60), cdmchr6 VARCHAR(60), cdmchr7 VARCHAR(60), cdmchr8 VARCHAR(60),
  cdmnum1 DECIMAL(16,2) DEFAULT 0, cdmnum2 DECIMAL(16,2) DEFAULT 0, cdmnum3 DECIMAL(16,2) DEFAULT 0,
  cdmnum4 DECIMAL(16,2) DEFAULT 0, cdmnum5 DECIMAL(16,2) DEFAULT 0, cdmnum6 DECIMAL(16,2) DEFAULT 0,
  cdmnum7 DECIMAL(16,2) DEFAULT 0, cdmnum8 DECIMAL(16,2) DEFAULT 0,
  cdmmode      VARCHAR(10),
  cdmissuer    VARCHAR(20),
  cdmbank      VARCHAR(20),
  cdmbankgrade VARCHAR(10),
  cdmpredecjf  DECIMAL(16,2) DEFAULT 0,
  cdmpartner   VARCHAR(60),
  cdmpartnerno VARCHAR(20),
  cdmmemo      VARCHAR(200),
  cdmseqno     BIGINT       DEFAULT 0,
  cdmflag1 VARCHAR(2), cdmflag2 VARCHAR(2), cdmflag3 VARCHAR(2), cdmflag4 VARCHAR(2), cdmflag5 VARCHAR(2),
  cdmuse       VARCHAR(2),
  cdmlinkno    VARCHAR(40),
  cdmtemppoint DECIMAL(16,2) DEFAULT 0,
  PRIMARY KEY (ent_id, cdmno),
  KEY cardmain_owner (ent_id, cdmowner)
);

-- 卡日志 (CardLogBean); cdltrans: ZC register, ZT status change, BD/JB bind/unbind, PS password, BK card bind
CREATE TABLE cardlog (
  ent_id      BIGINT       NOT NULL,
  cdlseqno    VARCHAR(30)  NOT NULL,
  cdltype     VARCHAR(10),
  cdlchannel  VARCHAR(20),
  cdlmkt      VARCHAR(20),
  cdlcno      VARCHAR(40),
  cdlcmkt     VARCHAR(20),
  cdlmcard    VARCHAR(40),
  cdlflag     VARCHAR(2),
  cdlcid      VARCHAR(20),
  cdlcustid   VARCHAR(20),
  cdltrans    VARCHAR(4),
  cdldate     DATETIME,
  cdloperid   VARCHAR(20),
  cdlmemo     VARCHAR(200),
  KEY cardlog_cid (ent_id, cdlcid)
);

-- 注册渠道: the customer type and market a member registered through the channel gets
CREATE TABLE custchannel (
  ent_id     BIGINT       NOT NULL,
  channel_id VARCHAR(20)  NOT NULL,
  chname     VARCHAR(60),
  ctcode     VARCHAR(10)  NOT NULL,
  mktid      VARCHAR(20),
  PRIMARY KEY (ent_id, channel_id)
);

-- 动态卡号 (CALL_GetCdNo issues, CALL_DECODE_TRACK resolves while not expired)
CREATE TABLE carddyncode (
  dyncode    VARCHAR(30)  NOT NULL,
  ent_id     BIGINT       NOT NULL,
  cdmno      VARCHAR(40)  NOT NULL,
  cid        VARCHAR(20),
  tcrd       DATETIME,
  texp       DATETIME,
  PRIMARY KEY (dyncode)
);

-- 门店 (mkt: select_get_mkt_list / select_get_mkt_count)
CREATE TABLE market (
  ent_id     BIGINT       NOT NULL,
  mktid      VARCHAR(20)  NOT NULL,
  mktname    VARCHAR(60),
  mktaddr    VARCHAR(200),
  mkttel     VARCHAR(30),
  PRIMARY KEY (ent_id, mktid)
);

-- 开票信息 (CustInvoiceInfoBean); tcrd/tmdd in epoch milliseconds, ccrb/cmdb created/modified by
CREATE TABLE custinvoiceinfo (
  ent_id      BIGINT       NOT NULL,
  inv_no      BIGINT       NOT NULL,
  cid         VARCHAR(20)  NOT NULL,
  inv_type    VARCHAR(20),
  inv_title   VARCHAR(200),
  inv_company VARCHAR(200),
  isdefault   VARCHAR(2),
  cnote       VARCHAR(200),
  nsno        VARCHAR(60),
  nsta        VARCHAR(30),
  clng        VARCHAR(200),
  ntzn        VARCHAR(200),
  tcrd        BIGINT,
  tmdd        BIGINT,
  ccrb        VARCHAR(60),
  cmdb        VARCHAR(60),
  PRIMARY KEY (inv_no),
  KEY custinvoiceinfo_cid (ent_id, cid)
);

-- 会员地址 (AddressBean); tcrd/tmdd in epoch seconds
CREATE TABLE custaddress (
  ent_id     BIGINT       NOT NULL,
  add_no     BIGINT       NOT NULL,
  cid        VARCHAR(20)  NOT NULL,
  country    VARCHAR(60),
  province   VARCHAR(60),
  city       VARCHAR(60),
  district   VARCHAR(60),
  address    VARCHAR(200),
  zipcode    VARCHAR(10),
  receiver   VARCHAR(60),
  mobile     VARCHAR(30),
  isdefault  VARCHAR(2),
  nsta       INT,
  clng       VARCHAR(10),
  ntzn       INT,
  tcrd       BIGINT,
  tmdd       BIGINT,
  PRIMARY KEY (add_no),
  KEY custaddress_cid (ent_id, cid)
);

-- 企业会员销售记录 (CustSaleBean) with its items (CustSaleDetBean) and payments (CustSalePayBean)
CREATE TABLE cust_sale (
  ent_id        BIGINT       NOT NULL,
  occur_orderno VARCHAR(32)  NOT NULL,
  cid           VARCHAR(20)  NOT NULL,
  occur_date    DATETIME,
  src_channel   VARCHAR(20),
  src_corp      VARCHAR(20),
  src_corpname  VARCHAR(60),
  src_buid      VARCHAR(20),
  src_buname    VARCHAR(60),
  occur_term    VARCHAR(20),
  occur_invno   VARCHAR(30),
  summary       VARCHAR(10),
  summaryname   VARCHAR(30),
  amount        DECIMAL(14,2),
  PRIMARY KEY (occur_orderno),
  KEY cust_sale_cid (cid, occur_date)
);

CREATE TABLE cust_sale_det (
  ent_id        BIGINT       NOT NULL,
  occur_orderno VARCHAR(32)  NOT NULL,
  rowno         INT          NOT NULL,
  item_id       VARCHAR(30),
  item_name     VARCHAR(100),
  saleprice     DECIMAL(14,2),
  salecnt       DECIMAL(14,3),
  amount        DECIMAL(14,2),
  tot_disc      DECIMAL(14,2),
  PRIMARY KEY (occur_orderno, rowno)
);

CREATE TABLE cust_sale_pay (
  ent_id        BIGINT       NOT NULL,
  occur_orderno VARCHAR(32)  NOT NULL,
  rowno         INT          NOT NULL,
  pay_id        VARCHAR(20),
  pay_name      VARCHAR(60),
  pay_amount    DECIMAL(14,2),
  pay_no        VARCHAR(60),
  roe           DECIMAL(12,6),
  pay_oriamt    DECIMAL(14,2),
  PRIMARY KEY (occur_orderno, rowno)
);

-- cid = '99' || 11-digit sequence value (get_new_cid, CALL_REGISTERMEMBER); card-log and dynamic-code numbers
CREATE SEQUENCE seq_cid START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE seq_cardlog START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE seq_dyncode START WITH 1 INCREMENT BY 1;
