-- Rows of the proxy's tests (enterprise 905), loaded through one connection with the database named on each table.
delete from ocmmdm.market where ent_id = '905';
delete from ocminfo.custmember where ent_id = 905;
delete from ocminfo.custidentity where ent_id = 905;
delete from ocmaccnt.accnt_optype where ent_id = 905;
delete from ocmaccnt.accnt_type where ent_id = 905;
delete from ocmsmbus.smb_templetdef where ent_id = '905';
delete from ocmsmbus.smb_templet2keys where ent_id = '905';
delete from ocmsmbus.smb_keywords where ent_id = '905';
delete from ocmsmbus.smb_deliverymem where ent_id = '905';
delete from ocmsmbus.smb_mqtask where ent_id = '905';
delete from ocmsmbus.smb_msgtracelog where from_key in ('T905A', 'T905B', 'T905D');
insert into ocmmdm.market (ent_id, code, name, jygs) values ('905', 'M905', 'Store 905', 'C905');
-- members C90501..C90515, one per test so each reads back its own messages; C90514 has no market yet
insert into ocminfo.custmember (ent_id, cid, cmname, cmmkt, cmgrade, cmmobile1)
  select 905, concat('C905', lpad(seq, 2, '0')), concat('Member ', seq), 'M905', 'G1', concat('138009050', lpad(seq, 2, '0'))
    from ocminfo.seq_1_to_15;
update ocminfo.custmember set cmmkt = null where ent_id = 905 and cid = 'C90514';
insert into ocminfo.custidentity (ent_id, cid, idtype, idcode, nsta)
  select ent_id, cid, '2', cmmobile1, 2021 from ocminfo.custmember where ent_id = 905;
insert into ocminfo.custidentity (ent_id, cid, idtype, idcode, nsta)
  select ent_id, cid, '5', concat('wx905#-#o', cid), 2021 from ocminfo.custmember where ent_id = 905;
insert into ocmaccnt.accnt_optype (ent_id, optid, optname) values (905, '01', 'Purchase points');
insert into ocmaccnt.accnt_type (ent_id, group_id, tid, name) values (905, '02', 'T02', 'Coupon 10'), (905, '05', 'T05', 'Gift card');
-- one template per scene, with the keywords it fills in
insert into ocmsmbus.smb_templetdef (ent_id, mbbh, mc, mblx, cjbm, sfqy) values
  ('905', 'P905A01', 'points', '0', 'A01', '1'), ('905', 'P905A02', 'sale', '0', 'A02', '1'),
  ('905', 'P905A03', 'coupon used', '0', 'A03', '1'), ('905', 'P905A04', 'coupon arrived', '0', 'A04', '1'),
  ('905', 'P905A05', 'coupon expiring', '0', 'A05', '1'), ('905', 'P905A06', 'member', '0', 'A06', '1');
insert into ocmsmbus.smb_keywords (ent_id, zdbm, mc, xxbm, flmc, bm) values
  ('905', 'P905cmname', 'name', 'cmname', 'hyxx', 'hyxx'), ('905', 'P905optname', 'operation', 'optname', 'zhxx', 'zhxx'),
  ('905', 'P905amount', 'amount', 'amount', 'zhxx', 'zhxx'), ('905', 'P905accnttype', 'account', 'accnttype', 'zhxx', 'zhxx'),
  ('905', 'P905logdate', 'date', 'logdate', 'zhxx', 'zhxx'), ('905', 'P905ought_pay', 'paid', 'ought_pay', 'xfxx', 'xfxx'),
  ('905', 'P905market', 'market', 'market', 'xfxx', 'xfxx'), ('905', 'P905sale_date', 'sale date', 'sale_date', 'xfxx', 'xfxx'),
  ('905', 'P905name', 'coupon', 'name', 'yxxx', 'yxxx'), ('905', 'P905exp_date', 'expires', 'exp_date', 'yxxx', 'yxxx'),
  ('905', 'P905eff_date', 'valid from', 'eff_date', 'yxxx', 'yxxx'), ('905', 'P905points', 'points', 'points', 'zhxx', 'zhxx');
insert into ocmsmbus.smb_templet2keys (bh, ent_id, mbbh, gjz, cz, zdbm, sx) values
  ('P905A01-1', '905', 'P905A01', 'keyword1', '0', 'P905optname', 1), ('P905A01-2', '905', 'P905A01', 'keyword2', '0', 'P905amount', 2),
  ('P905A02-1', '905', 'P905A02', 'keyword1', '0', 'P905ought_pay', 1), ('P905A02-2', '905', 'P905A02', 'keyword2', '0', 'P905market', 2),
  ('P905A02-3', '905', 'P905A02', 'keyword3', '0', 'P905sale_date', 3), ('P905A02-4', '905', 'P905A02', 'first', '0', 'P905cmname', 4),
  ('P905A03-1', '905', 'P905A03', 'keyword1', '0', 'P905accnttype', 1), ('P905A03-2', '905', 'P905A03', 'keyword2', '0', 'P905logdate', 2),
  ('P905A04-1', '905', 'P905A04', 'keyword1', '0', 'P905accnttype', 1), ('P905A04-2', '905', 'P905A04', 'keyword2', '0', 'P905amount', 2),
  ('P905A05-1', '905', 'P905A05', 'keyword1', '0', 'P905name', 1), ('P905A05-2', '905', 'P905A05', 'keyword2', '0', 'P905exp_date', 2),
  ('P905A05-3', '905', 'P905A05', 'keyword3', '0', 'P905eff_date', 3),
  ('P905A06-1', '905', 'P905A06', 'first', '0', 'P905cmname', 1), ('P905A06-2', '905', 'P905A06', 'keyword1', '0', 'P905points', 2);
-- deliveries: T905A is sent through /rest/, T905B and T905D are scheduled (smb_mqtask)
insert into ocmsmbus.smb_deliverymem (ent_id, tdbh, cid, mktid, mktname) values
  ('905', 'T905A', 'C90506', 'M905', 'Store 905'), ('905', 'T905B', 'C90509', 'M905', 'Store 905'),
  ('905', 'T905D', 'C90515', 'M905', 'Store 905');
