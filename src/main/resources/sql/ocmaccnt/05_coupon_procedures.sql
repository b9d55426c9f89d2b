-- Coupon procedures called by AccountCouponImpl: substitute numbers and log handling for activation, coupons
-- bought under rules (query, buy, return, reverse by order), consume and deactivate.
-- Cursor results (o_CURSOR) come back as a JSON array of rows; on a refusal the only row is {retcode, retmessage}.
SET sql_mode=ORACLE;
DELIMITER //

-- appactive takes a trans_seq once: a repeated one is refused with the Oracle text the Java looks for (ORA-00001)
CREATE OR REPLACE TRIGGER ACCNT_ACTIVETRANS_DUP BEFORE INSERT ON accnt_activetrans FOR EACH ROW
BEGIN
  IF EXISTS (SELECT 1 FROM accnt_activetrans WHERE trans_seq = :NEW.trans_seq) THEN
    SIGNAL SQLSTATE '23000'
      SET MESSAGE_TEXT = 'ORA-00001: unique constraint (OCMACCNT.PK_ACCNT_ACTIVETRANS) violated', MYSQL_ERRNO = 1062;
  END IF;
END;
//

-- a public number standing in for a private coupon code at its activation
CREATE OR REPLACE PROCEDURE GET_PUBACCNTNO(p_Accntno VARCHAR2, o_Pubno OUT VARCHAR2) AS
BEGIN
  o_Pubno := Accntcharge.Fgetaccntno();
END;
//

-- handling of a log row written by the Java side (coupon activation): the customer's group totals after it
CREATE OR REPLACE PROCEDURE POSHANLELOG(p_Entid NUMBER, p_Logseq NUMBER) AS
BEGIN
  Accntcharge.Pposlog(p_Entid, p_Logseq);
END;
//

-- the rules under which coupons of a group can be bought now on a market and channel
CREATE OR REPLACE PROCEDURE BUYACCNT_QUERY(p_Ent_Id NUMBER, p_Channel VARCHAR2, p_Mkt VARCHAR2, p_Groupid VARCHAR2,
    o_CURSOR OUT CLOB) AS
BEGIN
  SELECT NVL(JSON_ARRAYAGG(JSON_OBJECT('ruleid', r.rulebillno, 'evtscd', r.tpid, 'rule_name', r.rule_name,
           'group_id', r.group_id, 'type_id', r.type_id, 'type_name', t.name, 'face_value', r.face_value,
           'price', r.price, 'eff_days', r.eff_days, 'maxnum', r.maxnum)), '[]')
    INTO o_CURSOR
    FROM accnt_buyrule r
    LEFT JOIN accnt_type t ON t.ent_id = r.ent_id AND t.group_id = r.group_id AND t.tid = r.type_id
   WHERE r.ent_id = p_Ent_Id AND r.group_id = p_Groupid AND r.status = 'Y'
     AND (r.mkt IS NULL OR r.mkt = p_Mkt) AND (r.channel IS NULL OR r.channel = p_Channel)
     AND NVL(r.start_date, sysdate) <= sysdate AND (r.end_date IS NULL OR r.end_date >= CURDATE());
END;
//

-- buys p_Num coupons of a rule for a customer: each a new batch with its own number, valid eff_days from today
CREATE OR REPLACE PROCEDURE BUYACCNT_BUY(p_Ent_Id NUMBER, p_Userid VARCHAR2, p_Cid VARCHAR2, p_Mkt VARCHAR2,
    p_Channel VARCHAR2, p_Term_Id VARCHAR2, p_Trans_Id NUMBER, p_Groupid VARCHAR2, p_Orderno VARCHAR2, p_Tpid VARCHAR2,
    p_Rulebillno VARCHAR2, p_Num NUMBER, o_CURSOR OUT CLOB) AS
  v_Type_Id VARCHAR2(20);
  v_Face NUMBER(14,2);
  v_Price NUMBER(14,2);
  v_Days NUMBER(6);
  v_Max NUMBER(10);
  v_Cnt INT;
  v_Batch_Id NUMBER(20);
  v_No VARCHAR2(40);
BEGIN
  SELECT COUNT(*), MAX(type_id), MAX(face_value), MAX(price), MAX(eff_days), MAX(maxnum)
    INTO v_Cnt, v_Type_Id, v_Face, v_Price, v_Days, v_Max
    FROM accnt_buyrule
   WHERE ent_id = p_Ent_Id AND rulebillno = p_Rulebillno AND tpid = p_Tpid AND group_id = p_Groupid AND status = 'Y'
     AND (mkt IS NULL OR mkt = p_Mkt) AND (channel IS NULL OR channel = p_Channel)
     AND NVL(start_date, sysdate) <= sysdate AND (end_date IS NULL OR end_date >= CURDATE());
  IF v_Cnt = 0 THEN
    Accntcharge.Praise('购买规则 [' || p_Rulebillno || '/' || p_Tpid || '] 不存在或已失效');
  END IF;
  IF v_Max > 0 AND p_Num > v_Max THEN
    Accntcharge.Praise('购买数量超过上限 ' || v_Max);
  END IF;
  SELECT COUNT(*) INTO v_Cnt FROM accnt_batch WHERE ent_id = p_Ent_Id AND trans_id = p_Trans_Id AND src_orderno = p_Orderno;
  IF v_Cnt > 0 THEN
    Accntcharge.Praise('交易 [' || p_Trans_Id || '] 重复提交');
  END IF;
  Accntcharge.Pinit(p_Channel, '17', p_Trans_Id, p_Orderno, NULL, NULL, p_Userid, NULL, p_Mkt, p_Term_Id, NULL);
  FOR i IN 1 .. p_Num LOOP
    v_Batch_Id := Accntcharge.Fgetbatchid();
    v_No := Accntcharge.Fgetaccntno();
    INSERT INTO accnt_batch (ent_id, group_id, type_id, batch_id, cid, accnt_no, face_value, balance, freezeamt, eff_date,
           exp_date, status, evt_scd, getevtscd, getruleid, trans_id, src_channel, src_buid, src_op, src_orderno,
           src_workno, occur_date, issue_date, cash_cost)
    VALUES (p_Ent_Id, p_Groupid, v_Type_Id, v_Batch_Id, p_Cid, v_No, v_Face, v_Face, 0, CURDATE(),
           DATE_ADD(CURDATE(), INTERVAL NVL(v_Days, 0) DAY), 'Y', p_Tpid, p_Tpid, p_Rulebillno, p_Trans_Id, p_Channel,
           p_Mkt, '17', p_Orderno, p_Term_Id, sysdate, sysdate, v_Price);
    Accntcharge.Pwritelog(p_Ent_Id, v_Batch_Id, v_No, v_Face);
  END LOOP;
  SELECT NVL(JSON_ARRAYAGG(JSON_OBJECT('accnt_no', accnt_no, 'batch_id', batch_id, 'group_id', group_id, 'type_id', type_id,
           'face_value', face_value, 'cash_cost', cash_cost, 'eff_date', eff_date, 'exp_date', exp_date,
           'evtscd', evt_scd, 'ruleid', getruleid)), '[]')
    INTO o_CURSOR FROM accnt_batch WHERE ent_id = p_Ent_Id AND trans_id = p_Trans_Id AND src_orderno = p_Orderno;
EXCEPTION WHEN OTHERS THEN
  o_CURSOR := JSON_ARRAY(JSON_OBJECT('retcode', CASE WHEN SQLCODE = 20001 THEN '-1' ELSE '-99' END, 'retmessage', SQLERRM));
END;
//

-- return (refund) of coupons bought on p_src_orderno under a rule: p_num unused ones are cancelled (X)
CREATE OR REPLACE PROCEDURE BUYACCNT_BACKORDER(p_ent_id NUMBER, p_userid VARCHAR2, p_cid VARCHAR2, p_mkt VARCHAR2,
    p_channel VARCHAR2, p_term_id VARCHAR2, p_trans_id NUMBER, p_groupid VARCHAR2, p_orderno VARCHAR2,
    p_src_orderno VARCHAR2, p_tpid VARCHAR2, p_rulebillno VARCHAR2, p_num NUMBER, o_cursor OUT CLOB) AS
  v_Cnt INT;
  v_Done INT := 0;
BEGIN
  SELECT COUNT(*) INTO v_Cnt FROM accnt_batch
   WHERE ent_id = p_ent_id AND cid = p_cid AND group_id = p_groupid AND src_orderno = p_src_orderno AND src_op = '17'
     AND evt_scd = p_tpid AND getruleid = p_rulebillno AND status = 'Y' AND balance = face_value;
  IF v_Cnt < p_num THEN
    Accntcharge.Praise('订单 [' || p_src_orderno || '] 可退的券只有 ' || v_Cnt || ' 张');
  END IF;
  Accntcharge.Pinit(p_channel, '18', p_trans_id, p_orderno, NULL, NULL, p_userid, NULL, p_mkt, p_term_id, NULL);
  FOR b IN (SELECT batch_id, accnt_no, face_value FROM accnt_batch
             WHERE ent_id = p_ent_id AND cid = p_cid AND group_id = p_groupid AND src_orderno = p_src_orderno
               AND src_op = '17' AND evt_scd = p_tpid AND getruleid = p_rulebillno AND status = 'Y'
               AND balance = face_value
             ORDER BY batch_id DESC)
  LOOP
    EXIT WHEN v_Done >= p_num;
    v_Done := v_Done + 1;
    UPDATE accnt_batch SET status = 'X', balance = 0, last_orderno = p_orderno, last_date = sysdate
     WHERE ent_id = p_ent_id AND batch_id = b.batch_id AND accnt_no = b.accnt_no;
    Accntcharge.Pwritelog(p_ent_id, b.batch_id, b.accnt_no, -b.face_value);
  END LOOP;
  SELECT NVL(JSON_ARRAYAGG(JSON_OBJECT('accnt_no', accnt_no, 'batch_id', batch_id, 'group_id', group_id, 'type_id', type_id,
           'face_value', face_value, 'cash_cost', cash_cost, 'status', status, 'src_orderno', src_orderno)), '[]')
    INTO o_cursor FROM accnt_batch WHERE ent_id = p_ent_id AND cid = p_cid AND last_orderno = p_orderno AND status = 'X';
EXCEPTION WHEN OTHERS THEN
  o_cursor := JSON_ARRAY(JSON_OBJECT('retcode', CASE WHEN SQLCODE = 20001 THEN '-1' ELSE '-99' END, 'retmessage', SQLERRM));
END;
//

-- cancels a whole purchase order; refused when one of its coupons was used
CREATE OR REPLACE PROCEDURE BUYACCNT_REVERSEBYORDER(p_Ent_Id NUMBER, p_Userid VARCHAR2, p_Channel VARCHAR2,
    p_Groupid VARCHAR2, p_Order_No VARCHAR2, p_Occur_Date VARCHAR2, o_Outrtn OUT INT, o_Outmsg OUT VARCHAR2) AS
  v_Cnt INT;
  v_Used INT;
BEGIN
  SELECT COUNT(*), NVL(SUM(CASE WHEN status <> 'Y' OR balance < face_value THEN 1 ELSE 0 END), 0) INTO v_Cnt, v_Used
    FROM accnt_batch
   WHERE ent_id = p_Ent_Id AND group_id = p_Groupid AND src_orderno = p_Order_No AND src_op = '17' AND status <> 'X';
  IF v_Cnt = 0 THEN
    Accntcharge.Praise('订单 [' || p_Order_No || '] 没有购买的券');
  END IF;
  IF v_Used > 0 THEN
    Accntcharge.Praise('订单 [' || p_Order_No || '] 有 ' || v_Used || ' 张券已使用,不能冲正');
  END IF;
  Accntcharge.Pinit(p_Channel, '18', NULL, p_Order_No, p_Occur_Date, NULL, p_Userid, NULL, NULL, NULL, NULL);
  FOR b IN (SELECT batch_id, accnt_no, face_value FROM accnt_batch
             WHERE ent_id = p_Ent_Id AND group_id = p_Groupid AND src_orderno = p_Order_No AND src_op = '17'
               AND status = 'Y')
  LOOP
    UPDATE accnt_batch SET status = 'X', balance = 0, last_orderno = p_Order_No, last_date = sysdate
     WHERE ent_id = p_Ent_Id AND batch_id = b.batch_id AND accnt_no = b.accnt_no;
    Accntcharge.Pwritelog(p_Ent_Id, b.batch_id, b.accnt_no, -b.face_value);
  END LOOP;
  o_Outrtn := v_Cnt;
  o_Outmsg := 'OK';
EXCEPTION WHEN OTHERS THEN
  o_Outrtn := CASE WHEN SQLCODE = 20001 THEN -1 ELSE -99 END;
  o_Outmsg := SQLERRM;
END;
//

-- uses (writes off) a customer's coupon on an order and queues its use status for the outside coupon service
CREATE OR REPLACE PROCEDURE BUYACCNT_CONSUME(p_Ent_Id NUMBER, p_Channel VARCHAR2, p_UserId VARCHAR2, p_CorpId VARCHAR2,
    p_Market VARCHAR2, p_Accnt_No VARCHAR2, p_Order_No VARCHAR2, p_Term_No VARCHAR2, p_Trans_Seq VARCHAR2,
    p_Occur_Date VARCHAR2, p_Type VARCHAR2, o_Outrtn OUT INT, o_Outmsg OUT VARCHAR2) AS
  v_Batch_Id NUMBER(20);
  v_Status VARCHAR2(1);
  v_Balance NUMBER(14,2);
  v_Face NUMBER(14,2);
  v_Eff DATE;
  v_Exp DATE;
  v_Type_Id VARCHAR2(20);
  v_Cnt INT;
BEGIN
  SELECT COUNT(*), MAX(batch_id), MAX(status), MAX(balance), MAX(face_value), MAX(eff_date), MAX(exp_date), MAX(type_id)
    INTO v_Cnt, v_Batch_Id, v_Status, v_Balance, v_Face, v_Eff, v_Exp, v_Type_Id
    FROM accnt_batch WHERE ent_id = p_Ent_Id AND accnt_no = p_Accnt_No;
  IF v_Cnt = 0 THEN
    SELECT COUNT(*) INTO v_Cnt FROM accnt_coupon WHERE ent_id = p_Ent_Id AND accnt_no = p_Accnt_No;
    Accntcharge.Praise('券 [' || p_Accnt_No || '] ' || CASE WHEN v_Cnt > 0 THEN '未激活' ELSE '不存在' END);
  END IF;
  IF v_Status = 'X' THEN
    Accntcharge.Praise('券 [' || p_Accnt_No || '] 已退回');
  END IF;
  IF v_Status = 'N' OR v_Balance <= 0 THEN
    Accntcharge.Praise('券 [' || p_Accnt_No || '] 已使用');
  END IF;
  IF v_Status = 'S' OR v_Eff > sysdate THEN
    Accntcharge.Praise('券 [' || p_Accnt_No || '] 未生效');
  END IF;
  IF v_Exp < CURDATE() THEN
    Accntcharge.Praise('券 [' || p_Accnt_No || '] 已过期');
  END IF;
  Accntcharge.Pinit(p_Channel, '04', p_Trans_Seq, p_Order_No, p_Occur_Date, NULL, p_UserId, p_CorpId, p_Market,
                    p_Term_No, p_Type);
  UPDATE accnt_batch SET status = 'N', balance = 0, last_orderno = p_Order_No, last_date = sysdate
   WHERE ent_id = p_Ent_Id AND batch_id = v_Batch_Id AND accnt_no = p_Accnt_No;
  Accntcharge.Pwritelog(p_Ent_Id, v_Batch_Id, p_Accnt_No, -v_Balance);
  INSERT INTO accnt_sendstatus (log_seq, ent_id, src_channel_id, src_accnt_no, src_order_no, src_type_id, logdate)
  VALUES (seq_accnt_sendstatus.nextval, p_Ent_Id, p_Channel, p_Accnt_No, p_Order_No, v_Type_Id, sysdate);
  o_Outrtn := 0;
  o_Outmsg := 'OK';
EXCEPTION WHEN OTHERS THEN
  o_Outrtn := CASE WHEN SQLCODE = 20001 THEN -1 ELSE -99 END;
  o_Outmsg := SQLERRM;
END;
//

-- cancels an activated coupon that was not used; the message carries the code: 20010 used, 20011 returned,
-- 20012 not active ("ORA-200nn: <code>=<text>")
CREATE OR REPLACE PROCEDURE BUYACCNT_DEACTIVE(p_Ent_Id NUMBER, p_Channel VARCHAR2, p_Accnt_No VARCHAR2,
    o_Outrtn OUT INT, o_Outmsg OUT VARCHAR2) AS
  v_Batch_Id NUMBER(20);
  v_Status VARCHAR2(1);
  v_Balance NUMBER(14,2);
  v_Face NUMBER(14,2);
  v_Cnt INT;
BEGIN
  SELECT COUNT(*), MAX(batch_id), MAX(status), MAX(balance), MAX(face_value) INTO v_Cnt, v_Batch_Id, v_Status, v_Balance, v_Face
    FROM accnt_batch WHERE ent_id = p_Ent_Id AND accnt_no = p_Accnt_No;
  IF v_Cnt = 0 THEN
    o_Outrtn := -1;
    o_Outmsg := 'ORA-20012: 20012=券 [' || p_Accnt_No || '] 未激活';
  ELSIF v_Status = 'X' THEN
    o_Outrtn := -1;
    o_Outmsg := 'ORA-20011: 20011=券 [' || p_Accnt_No || '] 已退回';
  ELSIF v_Status = 'N' OR v_Balance < v_Face THEN
    o_Outrtn := -1;
    o_Outmsg := 'ORA-20010: 20010=券 [' || p_Accnt_No || '] 已使用';
  ELSE
    Accntcharge.Pinit(p_Channel, '18', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL);
    UPDATE accnt_batch SET status = 'X', balance = 0, last_date = sysdate
     WHERE ent_id = p_Ent_Id AND batch_id = v_Batch_Id AND accnt_no = p_Accnt_No;
    Accntcharge.Pwritelog(p_Ent_Id, v_Batch_Id, p_Accnt_No, -v_Balance);
    o_Outrtn := 0;
    o_Outmsg := 'OK';
  END IF;
EXCEPTION WHEN OTHERS THEN
  o_Outrtn := -99;
  o_Outmsg := SQLERRM;
END;
//

DELIMITER ;
