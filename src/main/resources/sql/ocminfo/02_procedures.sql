-- ocminfo procedures called by CustomerImpl (mapper/ocminfo/mybatis-sql-info.xml, namespace mybatis.sql).
-- Return codes: 0 = done, otherwise o_RetMsg / o_Outmsg says why.
SET sql_mode=ORACLE;
DELIMITER //

-- new cid: '99' || sequence value left-padded to 11 digits
CREATE OR REPLACE PACKAGE CustOcm AS
  FUNCTION fGetNewCid RETURN VARCHAR2;
END;
//
CREATE OR REPLACE PACKAGE BODY CustOcm AS
  FUNCTION fGetNewCid RETURN VARCHAR2 AS
  BEGIN
    RETURN '99' || LPAD(seq_cid.NEXTVAL, 11, '0');
  END;
END;
//

CREATE OR REPLACE PROCEDURE WriteCardLog(p_EntId IN NUMBER, p_Cid IN VARCHAR2, p_Channel IN VARCHAR2,
  p_Trans IN VARCHAR2, p_Memo IN VARCHAR2)
AS
BEGIN
  INSERT INTO cardlog(ent_id, cdlseqno, cdltype, cdlchannel, cdlmkt, cdlcno, cdlcmkt, cdlmcard, cdlflag,
                      cdlcid, cdlcustid, cdltrans, cdldate, cdloperid, cdlmemo)
  SELECT m.ent_id, seq_cardlog.NEXTVAL, m.cmgrade, p_Channel, m.cmmkt, '#', m.cmmkt, '#', m.cmflag,
         m.cid, m.custid, p_Trans, SYSDATE, p_Channel, p_Memo
    FROM custmember m WHERE m.ent_id = p_EntId AND m.cid = p_Cid;
END;
//

-- register a member under the identity p_Method/p_KeyWord (idtype/idcode); the channel gives the
-- customer type and market. Creates customer, custmember, custidentity, a virtual card and its log.
CREATE OR REPLACE PROCEDURE RegisterMember(p_EntId IN NUMBER, p_Channel IN VARCHAR2, p_Name IN VARCHAR2,
  p_NickName IN VARCHAR2, p_Method IN VARCHAR2, p_KeyWord IN VARCHAR2, p_PassWord IN VARCHAR2,
  o_RetCode OUT NUMBER, o_RetMsg OUT VARCHAR2, o_MemberId OUT VARCHAR2, o_VirCardNo OUT VARCHAR2,
  o_CustType OUT VARCHAR2)
AS
  l_ctcode VARCHAR2(10);
  l_mktid  VARCHAR2(20);
  l_prestr VARCHAR2(10);
  l_cnt    NUMBER;
  l_cid    VARCHAR2(20);
  l_cardno VARCHAR2(40);
BEGIN
  BEGIN
    SELECT c.ctcode, c.mktid, t.ctprestr INTO l_ctcode, l_mktid, l_prestr
      FROM custchannel c JOIN custtype t ON t.ent_id = c.ent_id AND t.ctcode = c.ctcode
     WHERE c.ent_id = p_EntId AND c.channel_id = p_Channel;
  EXCEPTION WHEN NO_DATA_FOUND THEN
    o_RetCode := 1;
    o_RetMsg := '渠道[' || p_Channel || ']未定义会员类型';
    RETURN;
  END;
  SELECT COUNT(*) INTO l_cnt FROM custidentity
   WHERE ent_id = p_EntId AND idtype = p_Method AND idcode = p_KeyWord AND nsta = 2021;
  IF l_cnt > 0 THEN
    o_RetCode := 2;
    o_RetMsg := '[' || p_Method || '][' || p_KeyWord || ']已注册';
    RETURN;
  END IF;
  l_cid := CustOcm.fGetNewCid();
  l_cardno := l_prestr || l_cid;
  INSERT INTO customer(ent_id, custid, ctype, status, cvipno, ccreator, ccreatdate, cmaintdate, cdate1)
  VALUES (p_EntId, l_cid, l_ctcode, '04', l_cardno, p_Channel, SYSDATE, SYSDATE, SYSDATE);
  INSERT INTO custmember(ent_id, cid, custid, custtype, status, cmname, cmnickname, cmmkt, cmgrade, cmmobile1,
                         cmflag, cmisowner, cmchr50, creator, cmcreatdate)
  VALUES (p_EntId, l_cid, l_cid, l_ctcode, '04', p_Name, p_NickName, l_mktid, l_ctcode,
          CASE WHEN p_Method = '2' THEN p_KeyWord END, '04', 'Y',
          CASE WHEN p_PassWord IS NOT NULL AND p_PassWord <> '' THEN MD5(l_cid || '-' || p_PassWord) END,
          p_Channel, SYSDATE);
  INSERT INTO custidentity(ent_id, cid, idtype, idcode, nsta, tcrd)
  VALUES (p_EntId, l_cid, p_Method, p_KeyWord, 2021, SYSDATE);
  INSERT INTO cardmain(ent_id, cdmno, cdmmkt, cdmtype, cdmstatus, cdmflag, cdmcid, cdmowner, cdmmcard,
                       cdmmindate, cdmname, cdmmemo)
  VALUES (p_EntId, l_cardno, l_mktid, l_ctcode, '04', '04', l_cid, l_cid, 'N', SYSDATE, p_Name, '虚拟卡');
  WriteCardLog(p_EntId, l_cid, p_Channel, 'ZC', '注册会员');
  o_RetCode := 0;
  o_RetMsg := 'OK';
  o_MemberId := l_cid;
  o_VirCardNo := l_cardno;
  o_CustType := l_ctcode;
END;
//

-- set the member's status flag; the member's cards take the same flag (04 normal, 05/06 frozen, 07 cancelled)
CREATE OR REPLACE PROCEDURE ChangeStatus(p_EntId IN NUMBER, p_Channel IN VARCHAR2, p_MemberId IN VARCHAR2,
  p_CustFlag IN VARCHAR2, p_Memo IN VARCHAR2,
  o_RetCode OUT NUMBER, o_RetMsg OUT VARCHAR2, o_CustFlag OUT VARCHAR2, o_effcnt OUT NUMBER)
AS
BEGIN
  UPDATE custmember SET cmflag = p_CustFlag WHERE ent_id = p_EntId AND cid = p_MemberId;
  o_effcnt := SQL%ROWCOUNT;
  IF o_effcnt = 0 THEN
    o_RetCode := 1;
    o_RetMsg := '会员[' || p_MemberId || ']不存在';
    RETURN;
  END IF;
  UPDATE cardmain SET cdmflag = p_CustFlag WHERE ent_id = p_EntId AND cdmowner = p_MemberId;
  WriteCardLog(p_EntId, p_MemberId, p_Channel, 'ZT', p_Memo);
  SELECT cmflag INTO o_CustFlag FROM custmember WHERE ent_id = p_EntId AND cid = p_MemberId;
  o_RetCode := 0;
  o_RetMsg := 'OK';
END;
//

-- attach the identity p_Method/p_KeyWord to the member p_Cid
CREATE OR REPLACE PROCEDURE BindMember(p_EntId IN NUMBER, p_Channel IN VARCHAR2, p_Method IN VARCHAR2,
  p_KeyWord IN VARCHAR2, p_Cid IN VARCHAR2, o_RetCode OUT NUMBER, o_RetMsg OUT VARCHAR2)
AS
  l_cnt   NUMBER;
  l_owner VARCHAR2(20);
BEGIN
  SELECT COUNT(*) INTO l_cnt FROM custmember WHERE ent_id = p_EntId AND cid = p_Cid;
  IF l_cnt = 0 THEN
    o_RetCode := 1;
    o_RetMsg := '会员[' || p_Cid || ']不存在';
    RETURN;
  END IF;
  SELECT MAX(cid) INTO l_owner FROM custidentity
   WHERE ent_id = p_EntId AND idtype = p_Method AND idcode = p_KeyWord AND nsta = 2021;
  IF l_owner IS NOT NULL THEN
    IF l_owner = p_Cid THEN
      o_RetCode := 0;
      o_RetMsg := 'OK';
    ELSE
      o_RetCode := 2;
      o_RetMsg := '[' || p_Method || '][' || p_KeyWord || ']已绑定其他会员';
    END IF;
    RETURN;
  END IF;
  INSERT INTO custidentity(ent_id, cid, idtype, idcode, nsta, tcrd)
  VALUES (p_EntId, p_Cid, p_Method, p_KeyWord, 2021, SYSDATE);
  WriteCardLog(p_EntId, p_Cid, p_Channel, 'BD', p_Method || ':' || p_KeyWord);
  o_RetCode := 0;
  o_RetMsg := 'OK';
END;
//

-- detach the identity p_Method/p_KeyWord from the member p_Cid
CREATE OR REPLACE PROCEDURE Unbundling(p_EntId IN NUMBER, p_Channel IN VARCHAR2, p_Method IN VARCHAR2,
  p_KeyWord IN VARCHAR2, p_Cid IN VARCHAR2, o_RetCode OUT NUMBER, o_RetMsg OUT VARCHAR2)
AS
BEGIN
  DELETE FROM custidentity
   WHERE ent_id = p_EntId AND cid = p_Cid AND idtype = p_Method AND idcode = p_KeyWord AND nsta = 2021;
  IF SQL%ROWCOUNT = 0 THEN
    o_RetCode := 1;
    o_RetMsg := '会员[' || p_Cid || ']未绑定[' || p_Method || '][' || p_KeyWord || ']';
    RETURN;
  END IF;
  WriteCardLog(p_EntId, p_Cid, p_Channel, 'JB', p_Method || ':' || p_KeyWord);
  o_RetCode := 0;
  o_RetMsg := 'OK';
END;
//

-- issue a one-time card code (valid 5 minutes) for the normal card of the member found by
-- p_Method/p_KeyWord (C = cid, 1 = card number, otherwise an identity type)
CREATE OR REPLACE PROCEDURE GetCdNo(p_EntId IN NUMBER, p_Channel IN VARCHAR2, p_Method IN VARCHAR2,
  p_KeyWord IN VARCHAR2, o_Outrtn OUT NUMBER, o_Outmsg OUT VARCHAR2, o_cardno OUT VARCHAR2)
AS
  l_cid    VARCHAR2(20);
  l_cardno VARCHAR2(40);
BEGIN
  IF p_Method = 'C' THEN
    l_cid := p_KeyWord;
  ELSIF p_Method = '1' THEN
    SELECT MAX(cdmowner) INTO l_cid FROM cardmain WHERE ent_id = p_EntId AND cdmno = p_KeyWord;
  ELSE
    SELECT MAX(cid) INTO l_cid FROM custidentity
     WHERE ent_id = p_EntId AND idtype = p_Method AND idcode = p_KeyWord AND nsta = 2021;
  END IF;
  SELECT MIN(cdmno) INTO l_cardno FROM cardmain
   WHERE ent_id = p_EntId AND cdmowner = l_cid AND cdmflag = '04'
     AND (p_Method <> '1' OR cdmno = p_KeyWord);
  IF l_cardno IS NULL THEN
    o_Outrtn := 1;
    o_Outmsg := '[' || p_Method || '][' || p_KeyWord || ']没有有效的会员卡';
    RETURN;
  END IF;
  o_cardno := LPAD(seq_dyncode.NEXTVAL, 10, '0') || LPAD(FLOOR(RAND() * 1000000), 6, '0');
  INSERT INTO carddyncode(dyncode, ent_id, cdmno, cid, tcrd, texp)
  VALUES (o_cardno, p_EntId, l_cardno, l_cid, SYSDATE, DATE_ADD(SYSDATE, INTERVAL 5 MINUTE));
  o_Outrtn := 0;
  o_Outmsg := 'OK';
END;
//

-- card number from swiped track data (";cardno=…?" or "%Bcardno^…?") or from an unexpired
-- one-time card code (used up on reading); NULL when neither
CREATE OR REPLACE PROCEDURE DecodeTrack(p_TrackInfo IN VARCHAR2, o_CardNo OUT VARCHAR2)
AS
BEGIN
  SELECT MAX(cdmno) INTO o_CardNo FROM carddyncode WHERE dyncode = p_TrackInfo AND texp >= SYSDATE;
  IF o_CardNo IS NOT NULL THEN
    DELETE FROM carddyncode WHERE dyncode = p_TrackInfo;
  ELSIF p_TrackInfo LIKE ';%' OR p_TrackInfo LIKE '\%%' THEN
    o_CardNo := NULLIF(REGEXP_REPLACE(p_TrackInfo, '^(;|%B?)([^=^?]*).*$', '\\2'), '');
  END IF;
END;
//

-- bind the card p_CardNo_Slave (its password checked) to the member p_Cid_Master; errors are raised
CREATE OR REPLACE PROCEDURE CustBind(p_EntId IN NUMBER, p_Cid_Master IN VARCHAR2, p_CardNo_Slave IN VARCHAR2,
  p_PassWd_Slave IN VARCHAR2)
AS
  l_cnt   NUMBER;
  l_flag  VARCHAR2(2);
  l_pwd   VARCHAR2(64);
  l_owner VARCHAR2(20);
  l_msg   VARCHAR2(200);
BEGIN
  SELECT COUNT(*) INTO l_cnt FROM custmember WHERE ent_id = p_EntId AND cid = p_Cid_Master;
  IF l_cnt = 0 THEN
    l_msg := '会员[' || p_Cid_Master || ']不存在';
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = l_msg;
  END IF;
  BEGIN
    SELECT cdmflag, cdmpwd, cdmowner INTO l_flag, l_pwd, l_owner FROM cardmain
     WHERE ent_id = p_EntId AND cdmno = p_CardNo_Slave;
  EXCEPTION WHEN NO_DATA_FOUND THEN
    l_msg := '卡号[' || p_CardNo_Slave || ']不存在';
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = l_msg;
  END;
  IF NVL(l_pwd, '#') <> NVL(p_PassWd_Slave, '#') THEN
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = '卡密码错误';
  END IF;
  IF l_flag <> '04' THEN
    l_msg := '卡号[' || p_CardNo_Slave || ']状态[' || l_flag || ']不可绑定';
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = l_msg;
  END IF;
  IF l_owner IS NOT NULL AND l_owner <> p_Cid_Master THEN
    l_msg := '卡号[' || p_CardNo_Slave || ']已绑定其他会员';
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = l_msg;
  END IF;
  UPDATE cardmain SET cdmowner = p_Cid_Master, cdmcid = p_Cid_Master
   WHERE ent_id = p_EntId AND cdmno = p_CardNo_Slave;
  WriteCardLog(p_EntId, p_Cid_Master, NULL, 'BK', p_CardNo_Slave);
END;
//

DELIMITER ;
