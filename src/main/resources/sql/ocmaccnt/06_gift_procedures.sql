-- Gift procedures called by AccountGiftImpl (mybatis.sql.CALL_REDEEMPOINTS, CALL_REDEEM_LOG).
SET sql_mode=ORACLE;
DELIMITER //

-- redeems a member's points for p_Giftnum gifts on offer: takes gift_points x num from the gift's points account,
-- lowers the stock and writes the bill (custzpfllist, status 1 submitted) with its first flow row; a gift handed out
-- with an SMS notice (jfmode 2) answers o_Needsendsms 'Y', the member's mobile and the notice's text
CREATE OR REPLACE PROCEDURE REDEEMPOINTS(p_Channel VARCHAR2, p_Memid VARCHAR2, p_Giftid VARCHAR2, p_Gifttype VARCHAR2,
    p_Jfnum VARCHAR2, p_Giftnum VARCHAR2, p_Occurdate VARCHAR2, p_Orderno VARCHAR2, p_Memo VARCHAR2,
    o_Outrtn OUT INT, o_Outmsg OUT VARCHAR2, o_Billno OUT VARCHAR2, o_Needsendsms OUT VARCHAR2, o_Sendmsg OUT VARCHAR2,
    o_Mobile OUT VARCHAR2) AS
  v_Cnt INT;
  v_Ent_Id NUMBER(10);
  v_Points NUMBER(12);
  v_Value NUMBER(12);
  v_Stock NUMBER(10);
  v_Group_Id VARCHAR2(2);
  v_Type_Id VARCHAR2(20);
  v_Custtype VARCHAR2(10);
  v_Jfmode VARCHAR2(10);
  v_Gift_Name VARCHAR2(100);
  v_Num NUMBER(10);
  v_Seqno NUMBER(20);
BEGIN
  v_Num := CAST(p_Giftnum AS DECIMAL(10));
  SELECT COUNT(*), MAX(r.ent_id), MAX(r.gift_points), MAX(r.gift_value), MAX(r.stock_cnt), MAX(r.group_id),
         MAX(r.type_id), MAX(r.custtype), MAX(r.jfmode), MAX(r.gift_name)
    INTO v_Cnt, v_Ent_Id, v_Points, v_Value, v_Stock, v_Group_Id, v_Type_Id, v_Custtype, v_Jfmode, v_Gift_Name
    FROM view_curredeempointrule_online v
    JOIN redeempointrule r ON r.ent_id = v.ent_id AND r.gift_id = v.gift_id
   WHERE v.gift_id = p_Giftid AND v.gift_type = p_Gifttype;
  IF v_Cnt = 0 THEN
    Accntcharge.Praise('礼品 [' || p_Giftid || '] 不存在或已下架');
  END IF;
  IF v_Num IS NULL OR v_Num <= 0 THEN
    Accntcharge.Praise('redemp_num 必须大于0');
  END IF;
  IF CAST(p_Jfnum AS DECIMAL(12)) <> v_Points THEN
    Accntcharge.Praise('礼品 [' || p_Giftid || '] 的兑换积分是 ' || v_Points);
  END IF;
  IF v_Num > v_Stock THEN
    Accntcharge.Praise('礼品 [' || p_Giftid || '] 库存不足');
  END IF;
  v_Seqno := seq_custzpfllist.nextval;
  o_Billno := 'ZP' || TO_CHAR(sysdate, 'YYMMDD') || LPAD(v_Seqno, 8, '0');
  Accntcharge.Pinit(p_Channel, '09', NULL, NVL(p_Orderno, o_Billno), p_Occurdate, p_Memo, NULL, NULL, NULL, NULL, NULL);
  Accntcharge.Pdebit(v_Ent_Id, p_Memid, v_Group_Id, v_Type_Id, NULL, v_Points * v_Num, NULL);
  UPDATE redeempointrule SET stock_cnt = stock_cnt - v_Num WHERE ent_id = v_Ent_Id AND gift_id = p_Giftid;
  INSERT INTO custzpfllist (seqno, entid, channel, memid, giftid, gifttype, giftnum, giftamt, billno, ruleno, jfnum,
         jfmode, status, needotno, custtype, fldate, orderno, memo)
  VALUES (v_Seqno, v_Ent_Id, p_Channel, p_Memid, p_Giftid, p_Gifttype, v_Num, v_Value * v_Num, o_Billno, p_Giftid,
         v_Points * v_Num, v_Jfmode, '1', 'N', v_Custtype, sysdate, p_Orderno, p_Memo);
  INSERT INTO custzpfllistlog (logseq, listseqno, entid, channel, memid, curstatus, optype, operuser, opbillno, memo,
         giftnum, operdate)
  VALUES (seq_custzpfllistlog.nextval, v_Seqno, v_Ent_Id, p_Channel, p_Memid, '1', '01', p_Memid, o_Billno, '提交兑换',
         v_Num, sysdate);
  o_Needsendsms := CASE WHEN v_Jfmode = '2' THEN 'Y' ELSE 'N' END;
  IF o_Needsendsms = 'Y' THEN
    SELECT MAX(cmmobile1) INTO o_Mobile FROM ocminfo.custmember WHERE ent_id = v_Ent_Id AND cid = p_Memid;
    o_Sendmsg := '您已兑换礼品 [' || v_Gift_Name || ']，兑换单号 ' || o_Billno;
  END IF;
  o_Outrtn := 0;
  o_Outmsg := 'OK';
EXCEPTION WHEN OTHERS THEN
  o_Outrtn := CASE WHEN SQLCODE = 20001 THEN -1 ELSE -99 END;
  o_Outmsg := SQLERRM;
  o_Billno := NULL;
END;
//

-- a flow row for a redemption bill (the SMS sent for it: p_Status, p_Errmsg)
CREATE OR REPLACE PROCEDURE REDEEM_LOG(p_Seqno VARCHAR2, p_Status VARCHAR2, p_Errmsg VARCHAR2,
    o_Outrtn OUT INT, o_Outmsg OUT VARCHAR2) AS
BEGIN
  INSERT INTO custzpfllistlog (logseq, listseqno, entid, channel, memid, curstatus, laststatus, optype, opbillno, memo,
         giftnum, operdate)
  SELECT seq_custzpfllistlog.nextval, seqno, entid, channel, memid, p_Status, status, 'SMS', billno, p_Errmsg, giftnum,
         sysdate
    FROM custzpfllist WHERE billno = p_Seqno;
  o_Outrtn := SQL%ROWCOUNT - 1;
  o_Outmsg := CASE WHEN o_Outrtn < 0 THEN '兑换单 [' || p_Seqno || '] 不存在' ELSE 'OK' END;
EXCEPTION WHEN OTHERS THEN
  o_Outrtn := -99;
  o_Outmsg := SQLERRM;
END;
//

DELIMITER ;
