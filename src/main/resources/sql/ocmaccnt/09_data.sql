-- Reference rows of the default enterprise (ent_id 1): account groups, operation types and log summary codes.
SET sql_mode=ORACLE;
INSERT INTO accnt_group (ent_id, gid, name) VALUES
  (1, '01', '积分'), (1, '02', '优惠券'), (1, '03', '储值'), (1, '04', '返利'), (1, '05', '礼券');
INSERT INTO accnt_optype (ent_id, optid, optname) VALUES
  (1, '01', '消费积分'), (1, '02', '积分消费'), (1, '04', '核销'), (1, '06', '转赠'), (1, '09', '兑换礼品'),
  (1, '16', '激活'), (1, '17', '购买'), (1, '18', '退券');
INSERT INTO accnt_summary (ent_id, sum_id, name, oper, sign, status) VALUES
  (1, '0410', '核销冲正', '04', 1, 'Y'), (1, '0420', '券核销', '04', -1, 'Y'),
  (1, '0610', '转入', '06', 1, 'Y'), (1, '0620', '转出', '06', -1, 'Y'),
  (1, '0920', '兑换礼品', '09', -1, 'Y'), (1, '1610', '券激活', '16', 1, 'Y'),
  (1, '1710', '购买券', '17', 1, 'Y'), (1, '1820', '退券', '18', -1, 'Y');
