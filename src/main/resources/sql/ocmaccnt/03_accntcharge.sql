-- Package Accntcharge: numbers (batch ids, account numbers) and the account movements the procedures share.
-- A movement posts to accnt_batch and writes one accnt_log row per batch touched, in the context set by Pinit.
-- Business refusals are raised with MYSQL_ERRNO 20001 (the callers answer them as item errors).
SET sql_mode=ORACLE;
DELIMITER //

CREATE OR REPLACE PACKAGE Accntcharge AS
  FUNCTION Fgetbatchid RETURN VARCHAR2;
  FUNCTION Fgetaccntno RETURN VARCHAR2;
  FUNCTION Fgetentid(p_Group_Id VARCHAR2, p_Type_Id VARCHAR2) RETURN NUMBER;
  FUNCTION Fbalance(p_Ent_Id NUMBER, p_Cid VARCHAR2, p_Group_Id VARCHAR2, p_Type_Id VARCHAR2) RETURN NUMBER;
  PROCEDURE Pinit(p_Channel VARCHAR2, p_Op VARCHAR2, p_Trans_No VARCHAR2, p_Order_No VARCHAR2, p_Occur_Date VARCHAR2,
                  p_Memo VARCHAR2, p_User_Id VARCHAR2, p_Corp VARCHAR2, p_Mkt VARCHAR2, p_Term VARCHAR2, p_Dealtype VARCHAR2);
  PROCEDURE Pwritelog(p_Ent_Id NUMBER, p_Batch_Id NUMBER, p_Accnt_No VARCHAR2, p_Amount NUMBER);
  PROCEDURE Pposlog(p_Ent_Id NUMBER, p_Log_Seq NUMBER);
  PROCEDURE Pcredit(p_Ent_Id NUMBER, p_Cid VARCHAR2, p_Group_Id VARCHAR2, p_Type_Id VARCHAR2, p_Accnt_No VARCHAR2,
                    p_Face_Value NUMBER, p_Amount NUMBER, p_Eff_Date DATE, p_Exp_Date DATE, o_Accnt_No OUT VARCHAR2);
  PROCEDURE Pdebit(p_Ent_Id NUMBER, p_Cid VARCHAR2, p_Group_Id VARCHAR2, p_Type_Id VARCHAR2, p_Accnt_No VARCHAR2,
                   p_Amount NUMBER, p_Targ_Cid VARCHAR2);
  PROCEDURE Preverselog(p_Log_Seq NUMBER);
  PROCEDURE Praise(p_Msg VARCHAR2(4000));
END;
//

CREATE OR REPLACE PACKAGE BODY Accntcharge AS
  g_Channel VARCHAR2(20);
  g_Op VARCHAR2(10);
  g_Trans_No VARCHAR2(20);
  g_Order_No VARCHAR2(40);
  g_Occur_Date DATE;
  g_Memo VARCHAR2(200);
  g_User_Id VARCHAR2(20);
  g_Corp VARCHAR2(20);
  g_Mkt VARCHAR2(20);
  g_Term VARCHAR2(20);
  g_Dealtype VARCHAR2(10);
  g_Last_Log NUMBER(20);

  PROCEDURE Praise(p_Msg VARCHAR2(4000)) AS
  BEGIN
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = p_Msg, MYSQL_ERRNO = 20001;
  END;

  FUNCTION Fgetbatchid RETURN VARCHAR2 AS
  BEGIN
    RETURN CAST(seq_accnt_batchid.nextval AS VARCHAR(20));
  END;

  FUNCTION Fgetaccntno RETURN VARCHAR2 AS
  BEGIN
    RETURN TO_CHAR(sysdate, 'YYMMDD') || LPAD(seq_accnt_accntno.nextval, 8, '0');
  END;

  -- the enterprise that defines this account type (change, reverse and transfer get no ent_id)
  FUNCTION Fgetentid(p_Group_Id VARCHAR2, p_Type_Id VARCHAR2) RETURN NUMBER AS
    v_Ent_Id NUMBER(10);
  BEGIN
    SELECT MIN(ent_id) INTO v_Ent_Id FROM accnt_type
     WHERE group_id = p_Group_Id AND (p_Type_Id IS NULL OR tid = p_Type_Id);
    RETURN v_Ent_Id;
  END;

  -- usable balance of a customer's valid batches
  FUNCTION Fbalance(p_Ent_Id NUMBER, p_Cid VARCHAR2, p_Group_Id VARCHAR2, p_Type_Id VARCHAR2) RETURN NUMBER AS
    v_Balance NUMBER(14,2);
  BEGIN
    SELECT NVL(SUM(balance - NVL(freezeamt, 0)), 0) INTO v_Balance FROM accnt_batch
     WHERE ent_id = p_Ent_Id AND cid = p_Cid AND group_id = p_Group_Id AND (p_Type_Id IS NULL OR type_id = p_Type_Id)
       AND status = 'Y' AND eff_date <= sysdate AND exp_date >= CURDATE();
    RETURN v_Balance;
  END;

  PROCEDURE Pinit(p_Channel VARCHAR2, p_Op VARCHAR2, p_Trans_No VARCHAR2, p_Order_No VARCHAR2, p_Occur_Date VARCHAR2,
                  p_Memo VARCHAR2, p_User_Id VARCHAR2, p_Corp VARCHAR2, p_Mkt VARCHAR2, p_Term VARCHAR2, p_Dealtype VARCHAR2) AS
  BEGIN
    g_Channel := p_Channel;
    g_Op := p_Op;
    g_Trans_No := p_Trans_No;
    g_Order_No := p_Order_No;
    g_Occur_Date := NVL(CAST(NULLIF(p_Occur_Date, '') AS DATETIME), sysdate);
    g_Memo := p_Memo;
    g_User_Id := p_User_Id;
    g_Corp := p_Corp;
    g_Mkt := p_Mkt;
    g_Term := p_Term;
    g_Dealtype := NVL(p_Dealtype, '0');
  END;

  -- a log row for a movement of p_Amount (signed) on a batch, taken after the batch was updated
  PROCEDURE Pwritelog(p_Ent_Id NUMBER, p_Batch_Id NUMBER, p_Accnt_No VARCHAR2, p_Amount NUMBER) AS
    v_Log_Seq NUMBER(20);
    v_Summary VARCHAR2(10);
  BEGIN
    v_Log_Seq := seq_accnt_logseq.nextval;
    SELECT MIN(sum_id) INTO v_Summary FROM accnt_summary
     WHERE ent_id = p_Ent_Id AND oper = g_Op AND sign = SIGN(p_Amount) AND status = 'Y';
    INSERT INTO accnt_log (log_seq, ent_id, group_id, type_id, batch_id, cid, media, summary, accnt_no, face_value,
           amount, balance, eff_date, exp_date, expire_mode, user_id, occur_date, status, get_evt_scd, get_evt_id,
           get_rule_id, evt_scd, evt_id, use_scope, trans_id, src_channel, src_corp, src_buid, occur_channel, occur_corp,
           occur_buid, occur_term, occur_orderno, occur_op, issue_date, delay_days, validity_mode, validity_days,
           logdate, meno, dealtype, transtype, freezeamt, isrollback, src_accntno, occur_cid)
    SELECT v_Log_Seq, ent_id, group_id, type_id, batch_id, cid, media,
           NVL(v_Summary, g_Op || CASE WHEN p_Amount >= 0 THEN '10' ELSE '20' END), accnt_no, face_value,
           p_Amount, balance, eff_date, exp_date, expire_mode, g_User_Id, g_Occur_Date, status, getevtscd, getevtid,
           getruleid, evt_scd, evt_id, use_scope, g_Trans_No, src_channel, src_corp, src_buid, g_Channel, g_Corp,
           g_Mkt, g_Term, g_Order_No, g_Op, issue_date, delay_days, validity_mode, validity_days,
           sysdate, g_Memo, g_Dealtype, CASE WHEN p_Amount >= 0 THEN '01' ELSE '02' END, freezeamt, 0, getevtid, cid
      FROM accnt_batch
     WHERE ent_id = p_Ent_Id AND batch_id = p_Batch_Id AND accnt_no <=> p_Accnt_No
     LIMIT 1;
    Pposlog(p_Ent_Id, v_Log_Seq);
    g_Last_Log := v_Log_Seq;
  END;

  -- fills the customer's group totals after the movement into the log row
  PROCEDURE Pposlog(p_Ent_Id NUMBER, p_Log_Seq NUMBER) AS
  BEGIN
    UPDATE accnt_log l
       SET tot_balance = (SELECT NVL(SUM(b.balance), 0) FROM accnt_batch b
                           WHERE b.ent_id = l.ent_id AND b.cid = l.cid AND b.group_id = l.group_id
                             AND b.status = 'Y' AND b.exp_date >= CURDATE()),
           act_balance = (SELECT NVL(SUM(b.balance - NVL(b.freezeamt, 0)), 0) FROM accnt_batch b
                           WHERE b.ent_id = l.ent_id AND b.cid = l.cid AND b.group_id = l.group_id
                             AND b.status = 'Y' AND b.eff_date <= sysdate AND b.exp_date >= CURDATE())
     WHERE l.ent_id = p_Ent_Id AND l.log_seq = p_Log_Seq;
  END;

  -- earn: adds to the customer's current batch of that type, number and validity, or opens a new batch
  PROCEDURE Pcredit(p_Ent_Id NUMBER, p_Cid VARCHAR2, p_Group_Id VARCHAR2, p_Type_Id VARCHAR2, p_Accnt_No VARCHAR2,
                    p_Face_Value NUMBER, p_Amount NUMBER, p_Eff_Date DATE, p_Exp_Date DATE, o_Accnt_No OUT VARCHAR2) AS
    v_Batch_Id NUMBER(20);
    v_Eff_Date DATE;
    v_Exp_Date DATE;
    v_Days NUMBER(10);
    v_Edate DATE;
  BEGIN
    SELECT MIN(batch_id) INTO v_Batch_Id FROM accnt_batch
     WHERE ent_id = p_Ent_Id AND cid = p_Cid AND group_id = p_Group_Id AND type_id = p_Type_Id
       AND accnt_no <=> p_Accnt_No AND status = 'Y'
       AND ((p_Eff_Date IS NULL AND p_Exp_Date IS NULL AND eff_date <= sysdate AND exp_date >= CURDATE())
         OR (eff_date = p_Eff_Date AND exp_date = p_Exp_Date));
    IF v_Batch_Id IS NOT NULL THEN
      UPDATE accnt_batch SET balance = balance + p_Amount, face_value = face_value + p_Amount, occur_date = sysdate
       WHERE ent_id = p_Ent_Id AND batch_id = v_Batch_Id AND accnt_no <=> p_Accnt_No;
    ELSE
      SELECT MAX(validity_days), MAX(validity_edate) INTO v_Days, v_Edate FROM accnt_type
       WHERE ent_id = p_Ent_Id AND group_id = p_Group_Id AND tid = p_Type_Id;
      v_Eff_Date := NVL(p_Eff_Date, CURDATE());
      v_Exp_Date := NVL(p_Exp_Date, CASE WHEN v_Days > 0 THEN DATE_ADD(CURDATE(), INTERVAL v_Days DAY)
                                         ELSE NVL(v_Edate, CAST('2099-12-31' AS DATE)) END);
      v_Batch_Id := Fgetbatchid();
      INSERT INTO accnt_batch (ent_id, group_id, type_id, batch_id, cid, accnt_no, face_value, balance, freezeamt,
             eff_date, exp_date, status, trans_id, src_channel, src_corp, src_buid, src_op, src_orderno, occur_date, issue_date)
      VALUES (p_Ent_Id, p_Group_Id, p_Type_Id, v_Batch_Id, p_Cid, p_Accnt_No, NVL(p_Face_Value, p_Amount), p_Amount, 0,
             v_Eff_Date, v_Exp_Date, 'Y', g_Trans_No, g_Channel, g_Corp, g_Mkt, g_Op, g_Order_No, sysdate, sysdate);
    END IF;
    Pwritelog(p_Ent_Id, v_Batch_Id, p_Accnt_No, p_Amount);
    o_Accnt_No := p_Accnt_No;
  END;

  -- spend: takes from the valid batches, earliest expiry and smallest balance first; a batch spent to 0 gets N.
  -- With p_Targ_Cid each part taken is credited to that customer with the batch's validity (transfer).
  PROCEDURE Pdebit(p_Ent_Id NUMBER, p_Cid VARCHAR2, p_Group_Id VARCHAR2, p_Type_Id VARCHAR2, p_Accnt_No VARCHAR2,
                   p_Amount NUMBER, p_Targ_Cid VARCHAR2) AS
    v_Usable NUMBER(14,2);
    v_Rest NUMBER(14,2);
    v_Part NUMBER(14,2);
    v_No VARCHAR2(40);
  BEGIN
    SELECT NVL(SUM(balance - NVL(freezeamt, 0)), 0) INTO v_Usable FROM accnt_batch
     WHERE ent_id = p_Ent_Id AND cid = p_Cid AND group_id = p_Group_Id AND (p_Type_Id IS NULL OR type_id = p_Type_Id)
       AND (p_Accnt_No IS NULL OR accnt_no = p_Accnt_No) AND status = 'Y' AND eff_date <= sysdate AND exp_date >= CURDATE();
    IF v_Usable < p_Amount THEN
      Praise('余额不足: 可用 ' || v_Usable || ', 需要 ' || p_Amount);
    END IF;
    v_Rest := p_Amount;
    FOR b IN (SELECT batch_id, accnt_no, type_id, balance - NVL(freezeamt, 0) usable, eff_date, exp_date FROM accnt_batch
               WHERE ent_id = p_Ent_Id AND cid = p_Cid AND group_id = p_Group_Id
                 AND (p_Type_Id IS NULL OR type_id = p_Type_Id) AND (p_Accnt_No IS NULL OR accnt_no = p_Accnt_No)
                 AND status = 'Y' AND eff_date <= sysdate AND exp_date >= CURDATE() AND balance - NVL(freezeamt, 0) > 0
               ORDER BY exp_date, balance, batch_id)
    LOOP
      EXIT WHEN v_Rest <= 0;
      v_Part := LEAST(b.usable, v_Rest);
      UPDATE accnt_batch SET status = CASE WHEN balance - v_Part <= 0 THEN 'N' ELSE status END,
             balance = balance - v_Part, occur_date = sysdate
       WHERE ent_id = p_Ent_Id AND batch_id = b.batch_id AND accnt_no <=> b.accnt_no;
      Pwritelog(p_Ent_Id, b.batch_id, b.accnt_no, -v_Part);
      IF p_Targ_Cid IS NOT NULL THEN
        Pcredit(p_Ent_Id, p_Targ_Cid, p_Group_Id, b.type_id, b.accnt_no, NULL, v_Part, b.eff_date, b.exp_date, v_No);
      END IF;
      v_Rest := v_Rest - v_Part;
    END LOOP;
  END;

  -- undoes one posted movement: the batch gives back (or loses) its amount and a reversal log row is written
  -- under the original's channel, operation, transaction and order; both rows are marked isrollback
  PROCEDURE Preverselog(p_Log_Seq NUMBER) AS
    v_Ent_Id NUMBER(10);
    v_Batch_Id NUMBER(20);
    v_Accnt_No VARCHAR2(40);
    v_Amount NUMBER(14,2);
    v_Balance NUMBER(14,2);
  BEGIN
    SELECT MAX(ent_id), MAX(batch_id), MAX(accnt_no), MAX(amount), MAX(occur_channel), MAX(occur_op), MAX(trans_id),
           MAX(occur_orderno)
      INTO v_Ent_Id, v_Batch_Id, v_Accnt_No, v_Amount, g_Channel, g_Op, g_Trans_No, g_Order_No
      FROM accnt_log WHERE log_seq = p_Log_Seq;
    SELECT MAX(balance) INTO v_Balance FROM accnt_batch
     WHERE ent_id = v_Ent_Id AND batch_id = v_Batch_Id AND accnt_no <=> v_Accnt_No;
    IF v_Balance IS NULL THEN
      Praise('批次[' || v_Batch_Id || ']不存在');
    END IF;
    IF v_Balance - v_Amount < 0 THEN
      Praise('批次[' || v_Batch_Id || ']冲正后余额小于0');
    END IF;
    UPDATE accnt_batch SET status = CASE WHEN balance - v_Amount <= 0 THEN 'N' ELSE 'Y' END,
           balance = balance - v_Amount, occur_date = sysdate
     WHERE ent_id = v_Ent_Id AND batch_id = v_Batch_Id AND accnt_no <=> v_Accnt_No;
    Pwritelog(v_Ent_Id, v_Batch_Id, v_Accnt_No, -v_Amount);
    UPDATE accnt_log SET isrollback = 1 WHERE log_seq IN (p_Log_Seq, g_Last_Log);
  END;
END;
//

DELIMITER ;
