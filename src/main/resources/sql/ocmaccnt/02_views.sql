-- ocmaccnt views: the per-group account logs (AccountLogG01Bean..G05Bean), one row per batch with its
-- names (AccountBatchSumBean) and the gifts on offer (CurredeemPointRuleBean).
SET sql_mode=ORACLE;

CREATE VIEW accnt_log_gall AS
SELECT l.log_seq, l.ent_id, l.group_id, g.name group_name, l.type_id, t.name type_name, l.batch_id, l.cid, l.media,
       l.summary, s.name summaryname, l.face_value, l.amount, l.balance, l.user_id, l.occur_date, l.status, l.trans_id,
       l.src_channel, l.src_corp, l.src_buid, CAST(NULL AS VARCHAR(60)) src_corpname, CAST(NULL AS VARCHAR(60)) src_buidname,
       l.occur_term, l.occur_invno, l.occur_orderno, l.occur_consseq occur_transseq, l.occur_workno, l.meno memo
  FROM accnt_log l
  LEFT JOIN accnt_group g ON g.ent_id = l.ent_id AND g.gid = l.group_id
  LEFT JOIN accnt_type t ON t.ent_id = l.ent_id AND t.group_id = l.group_id AND t.tid = l.type_id
  LEFT JOIN accnt_summary s ON s.ent_id = l.ent_id AND s.sum_id = l.summary;

CREATE VIEW accnt_log_g01 AS SELECT * FROM accnt_log_gall WHERE group_id = '01';
CREATE VIEW accnt_log_g02 AS SELECT * FROM accnt_log_gall WHERE group_id = '02';
CREATE VIEW accnt_log_g03 AS SELECT * FROM accnt_log_gall WHERE group_id = '03';
CREATE VIEW accnt_log_g04 AS SELECT * FROM accnt_log_gall WHERE group_id = '04';
CREATE VIEW accnt_log_g05 AS SELECT * FROM accnt_log_gall WHERE group_id = '05';

-- roe: the type's rate of exchange (return_rate)
CREATE VIEW accnt_batch_sum AS
SELECT b.ent_id, b.batch_id, b.group_id, g.name group_name, b.type_id, t.name type_name, b.cid, b.media, b.accnt_no,
       b.face_value, b.balance, b.freezeamt, t.return_rate roe, b.eff_date, b.exp_date, b.status, b.evt_scd, b.evt_id,
       b.use_scope, b.src_buid, b.src_orderno
  FROM accnt_batch b
  LEFT JOIN accnt_group g ON g.ent_id = b.ent_id AND g.gid = b.group_id
  LEFT JOIN accnt_type t ON t.ent_id = b.ent_id AND t.group_id = b.group_id AND t.tid = b.type_id;

CREATE VIEW view_curredeempointrule_online AS
SELECT ent_id, custtype, gift_id, gift_name, gift_type, gift_desc, gift_value, gift_points, gift_brand, gift_spec,
       gift_origin, stock_cnt
  FROM redeempointrule
 WHERE status = 'Y' AND stock_cnt > 0
   AND NVL(start_date, sysdate) <= sysdate AND (end_date IS NULL OR end_date >= CURDATE());
