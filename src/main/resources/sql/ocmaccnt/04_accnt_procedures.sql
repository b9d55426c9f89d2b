-- Account procedures called by AccountImpl (mybatis.sql.CALL_ACCNT_CHANGE, CALL_ACCNT_REVERSE, call_reversebyorder,
-- CALL_ACCNT_TRANSFER). o_Outrtn: 0 done, -1 refused (o_Outmsg says why), -99 failed.
SET sql_mode=ORACLE;
DELIMITER //

-- one account movement: trans_type 01 earns p_Amount, 02 spends it; a trans_no is taken once per channel and operation
CREATE OR REPLACE PROCEDURE ACCNT_CHANGE(p_Cid VARCHAR2, p_Channel VARCHAR2, p_Transtype VARCHAR2, p_Op VARCHAR2,
    p_Trans_No VARCHAR2, p_Group_Id VARCHAR2, p_Type_Id VARCHAR2, p_Accnt_No VARCHAR2, p_Face_Value VARCHAR2,
    p_Amount VARCHAR2, p_Min_Date VARCHAR2, p_Max_Date VARCHAR2, p_Order_No VARCHAR2, p_Occur_Date VARCHAR2,
    p_Memo VARCHAR2, o_Outrtn OUT INT, o_Outmsg OUT VARCHAR2, o_Trans_No OUT VARCHAR2, o_Accnt_No OUT VARCHAR2,
    o_Balance OUT VARCHAR2) AS
  v_Ent_Id NUMBER(10);
  v_Amount NUMBER(14,2);
  v_Cnt INT;
BEGIN
  v_Amount := CAST(p_Amount AS DECIMAL(14,2));
  IF p_Cid IS NULL OR p_Group_Id IS NULL OR p_Type_Id IS NULL THEN
    Accntcharge.Praise('cid, group_id, type_id 不能为空');
  END IF;
  IF NVL(p_Transtype, '-') NOT IN ('01', '02') THEN
    Accntcharge.Praise('trans_type [' || p_Transtype || '] 不被识别');
  END IF;
  IF v_Amount IS NULL OR v_Amount <= 0 THEN
    Accntcharge.Praise('amount 必须大于0');
  END IF;
  v_Ent_Id := Accntcharge.Fgetentid(p_Group_Id, p_Type_Id);
  IF v_Ent_Id IS NULL THEN
    Accntcharge.Praise('账类 [' || p_Group_Id || '/' || p_Type_Id || '] 不存在');
  END IF;
  IF p_Trans_No IS NOT NULL THEN
    SELECT COUNT(*) INTO v_Cnt FROM accnt_log
     WHERE ent_id = v_Ent_Id AND trans_id = p_Trans_No AND occur_channel <=> p_Channel AND occur_op <=> p_Op
       AND transtype = p_Transtype AND isrollback = 0;
    IF v_Cnt > 0 THEN
      Accntcharge.Praise('交易 [' || p_Trans_No || '] 重复提交');
    END IF;
  END IF;
  Accntcharge.Pinit(p_Channel, p_Op, p_Trans_No, p_Order_No, p_Occur_Date, p_Memo, NULL, NULL, NULL, NULL, NULL);
  IF p_Transtype = '01' THEN
    Accntcharge.Pcredit(v_Ent_Id, p_Cid, p_Group_Id, p_Type_Id, p_Accnt_No, CAST(p_Face_Value AS DECIMAL(14,2)), v_Amount,
                        CAST(NULLIF(p_Min_Date, '') AS DATE), CAST(NULLIF(p_Max_Date, '') AS DATE), o_Accnt_No);
  ELSE
    Accntcharge.Pdebit(v_Ent_Id, p_Cid, p_Group_Id, p_Type_Id, p_Accnt_No, v_Amount, NULL);
    o_Accnt_No := p_Accnt_No;
  END IF;
  o_Trans_No := p_Trans_No;
  o_Balance := Accntcharge.Fbalance(v_Ent_Id, p_Cid, p_Group_Id, p_Type_Id);
  o_Outrtn := 0;
  o_Outmsg := 'OK';
EXCEPTION WHEN OTHERS THEN
  o_Outrtn := CASE WHEN SQLCODE = 20001 THEN -1 ELSE -99 END;
  o_Outmsg := SQLERRM;
END;
//

-- undoes the customer's movements of a transaction (trans_no on that channel, or else order_no)
CREATE OR REPLACE PROCEDURE ACCNT_REVERSE(p_Cid VARCHAR2, p_Channel VARCHAR2, p_Transtype VARCHAR2, p_Op VARCHAR2,
    p_Trans_No VARCHAR2, p_Group_Id VARCHAR2, p_Type_Id VARCHAR2, p_Accnt_No VARCHAR2, p_Face_Value VARCHAR2,
    p_Amount VARCHAR2, p_Min_Date VARCHAR2, p_Max_Date VARCHAR2, p_Order_No VARCHAR2, p_Occur_Date VARCHAR2,
    p_Memo VARCHAR2, o_Outrtn OUT INT, o_Outmsg OUT VARCHAR2) AS
  v_Cnt INT := 0;
BEGIN
  IF p_Cid IS NULL OR (p_Trans_No IS NULL AND p_Order_No IS NULL) THEN
    Accntcharge.Praise('cid 和 trans_no 或 order_no 不能为空');
  END IF;
  Accntcharge.Pinit(p_Channel, p_Op, p_Trans_No, p_Order_No, p_Occur_Date, p_Memo, NULL, NULL, NULL, NULL, NULL);
  FOR l IN (SELECT log_seq FROM accnt_log
             WHERE cid = p_Cid AND isrollback = 0
               AND ((p_Trans_No IS NOT NULL AND trans_id = p_Trans_No AND occur_channel <=> p_Channel)
                 OR (p_Trans_No IS NULL AND occur_orderno = p_Order_No))
               AND (p_Group_Id IS NULL OR group_id = p_Group_Id) AND (p_Type_Id IS NULL OR type_id = p_Type_Id)
               AND (p_Transtype IS NULL OR transtype = p_Transtype) AND (p_Op IS NULL OR occur_op = p_Op)
             ORDER BY log_seq DESC)
  LOOP
    Accntcharge.Preverselog(l.log_seq);
    v_Cnt := v_Cnt + 1;
  END LOOP;
  IF v_Cnt = 0 THEN
    Accntcharge.Praise('交易 [' || NVL(p_Trans_No, p_Order_No) || '] 不存在或已冲正');
  END IF;
  o_Outrtn := 0;
  o_Outmsg := 'OK';
EXCEPTION WHEN OTHERS THEN
  o_Outrtn := CASE WHEN SQLCODE = 20001 THEN -1 ELSE -99 END;
  o_Outmsg := SQLERRM;
END;
//

-- refund of an order: undoes every movement posted with that order number (raises when there is none)
CREATE OR REPLACE PROCEDURE ACCNT_REVERSEBYORDER(p_Ent_Id NUMBER, p_Channel VARCHAR2, p_Op VARCHAR2,
    p_Occur_Date VARCHAR2, p_Order_No VARCHAR2, p_Group_Id VARCHAR2, p_User_Id VARCHAR2) AS
  v_Cnt INT := 0;
BEGIN
  Accntcharge.Pinit(p_Channel, p_Op, NULL, p_Order_No, p_Occur_Date, NULL, p_User_Id, NULL, NULL, NULL, NULL);
  FOR l IN (SELECT log_seq FROM accnt_log
             WHERE ent_id = p_Ent_Id AND occur_orderno = p_Order_No AND isrollback = 0
               AND (p_Group_Id IS NULL OR group_id = p_Group_Id) AND (p_Op IS NULL OR occur_op = p_Op)
             ORDER BY log_seq DESC)
  LOOP
    Accntcharge.Preverselog(l.log_seq);
    v_Cnt := v_Cnt + 1;
  END LOOP;
  IF v_Cnt = 0 THEN
    Accntcharge.Praise('订单 [' || p_Order_No || '] 没有可退的交易');
  END IF;
END;
//

-- moves p_Amount of a group/type from p_Cid to p_Targ_Cid (each part keeps its validity)
CREATE OR REPLACE PROCEDURE ACCNT_TRANSFER(p_Cid VARCHAR2, p_Targ_Cid VARCHAR2, p_Channel VARCHAR2, p_Trans_No VARCHAR2,
    p_Group_Id VARCHAR2, p_Type_Id VARCHAR2, p_Accnt_No VARCHAR2, p_Amount VARCHAR2, p_Occur_Date VARCHAR2,
    p_Memo VARCHAR2, o_Outrtn OUT INT, o_Outmsg OUT VARCHAR2, o_Trans_No OUT VARCHAR2, o_Cid OUT VARCHAR2,
    o_Balance OUT VARCHAR2, o_TargCid OUT VARCHAR2, o_TargName OUT VARCHAR2, o_Amount OUT VARCHAR2) AS
  v_Ent_Id NUMBER(10);
  v_Amount NUMBER(14,2);
  v_Cnt INT;
BEGIN
  v_Amount := CAST(p_Amount AS DECIMAL(14,2));
  IF v_Amount IS NULL OR v_Amount <= 0 THEN
    Accntcharge.Praise('amount 必须大于0');
  END IF;
  IF p_Cid = p_Targ_Cid THEN
    Accntcharge.Praise('转出和转入客户相同');
  END IF;
  v_Ent_Id := Accntcharge.Fgetentid(p_Group_Id, p_Type_Id);
  IF v_Ent_Id IS NULL THEN
    Accntcharge.Praise('账类 [' || p_Group_Id || '/' || p_Type_Id || '] 不存在');
  END IF;
  SELECT COUNT(*) INTO v_Cnt FROM accnt_log
   WHERE ent_id = v_Ent_Id AND trans_id = p_Trans_No AND occur_channel <=> p_Channel AND occur_op = '06' AND isrollback = 0;
  IF v_Cnt > 0 THEN
    Accntcharge.Praise('交易 [' || p_Trans_No || '] 重复提交');
  END IF;
  Accntcharge.Pinit(p_Channel, '06', p_Trans_No, NULL, p_Occur_Date, p_Memo, NULL, NULL, NULL, NULL, NULL);
  Accntcharge.Pdebit(v_Ent_Id, p_Cid, p_Group_Id, p_Type_Id, p_Accnt_No, v_Amount, p_Targ_Cid);
  o_Trans_No := p_Trans_No;
  o_Cid := p_Cid;
  o_Balance := Accntcharge.Fbalance(v_Ent_Id, p_Cid, p_Group_Id, p_Type_Id);
  o_TargCid := p_Targ_Cid;
  o_Amount := v_Amount;
  BEGIN
    SELECT MAX(cmname) INTO o_TargName FROM ocminfo.custmember WHERE ent_id = v_Ent_Id AND cid = p_Targ_Cid;
  EXCEPTION WHEN OTHERS THEN
    o_TargName := NULL;
  END;
  o_Outrtn := 0;
  o_Outmsg := 'OK';
EXCEPTION WHEN OTHERS THEN
  o_Outrtn := CASE WHEN SQLCODE = 20001 THEN -1 ELSE -99 END;
  o_Outmsg := SQLERRM;
END;
//

DELIMITER ;
