-- Rows of the message-bus management tests (enterprise 910), loaded through one connection with the database named
-- on each table.
delete from ocminfo.custmember where ent_id = 910;
delete from ocminfo.custidentity where ent_id = 910;
delete from ocmtags.tags_cust where ent_id = '910';
delete from ocmsmbus.smb_deliverydef where ent_id = '910';
delete from ocmsmbus.smb_deliverycgrp where ent_id = '910';
delete from ocmsmbus.smb_deliverytask where ent_id = '910';
delete from ocmsmbus.smb_deliverymem where ent_id = '910';
delete from ocmsmbus.smb_deliverydetail where ent_id = '910';
delete from ocmsmbus.smb_mqtask where ent_id = '910';
delete from ocmsmbus.smb_msgtracelog where msg_type = 'S910';
delete from ocmsmbus.smb_templetdef where ent_id = '910';
delete from ocmsmbus.smb_templet2wxtemp where ent_id = '910';
delete from ocmsmbus.smb_templet2smstemp where ent_id = '910';
delete from ocmsmbus.smb_templet2keys where ent_id = '910';
delete from ocmsmbus.smb_templetctype where ent_id = '910';
delete from ocmsmbus.smb_templetcls where ent_id = '910';
delete from ocmsmbus.smb_templetkeys where ent_id = '910';
delete from ocmsmbus.smb_keywords where ent_id = '910';
delete from ocmsmbus.smb_scenedef where ent_id = '910';
delete from ocmsmbus.smb_smstemplate where ent_id = '910';
delete from ocmsmbus.smb_wxtemplate where ent_id = '910';
delete from ocmsmbus.smb_sendchannel where ent_id = '910';
delete from ocmsmbus.smb_templetdef where ent_id = '911';
delete from ocmsmbus.smb_templetkeys where ent_id = '911';
delete from ocmsmbus.smb_keywords where ent_id = '911';
delete from ocmsmbus.smb_templetcls where ent_id = '911';
-- members C91001..C91004 and their WeChat identities; tags: TAG910A C91001 C91002, TAG910B C91002 C91003
insert into ocminfo.custmember (ent_id, cid, cmname, cmmkt, cmgrade, cmmobile1) values
  (910, 'C91001', 'Member 1', 'M910', 'G1', '13800910001'), (910, 'C91002', 'Member 2', 'M910', 'G1', '13800910002'),
  (910, 'C91003', 'Member 3', 'M910', 'G2', '13800910003'), (910, 'C91004', 'Member 4', 'M910', 'G2', '13800910004');
insert into ocminfo.custidentity (ent_id, cid, idtype, idcode, nsta)
  select ent_id, cid, '5', concat('wx910#-#o', cid), 2021 from ocminfo.custmember where ent_id = 910;
insert into ocmtags.tags_cust (ent_id, ckey, cid) values
  ('910', 'TAG910A', 'C91001'), ('910', 'TAG910A', 'C91002'), ('910', 'TAG910B', 'C91002'), ('910', 'TAG910B', 'C91003');
-- a scene, its WeChat and SMS templates, and keywords
insert into ocmsmbus.smb_scenedef (ent_id, cjbm, mc, lx) values ('910', 'S910', 'scene 910', '0');
insert into ocmsmbus.smb_templetdef (ent_id, mbbh, mc, mblx, cjbm, sfqy) values
  ('910', 'P910W', 'wechat 910', '0', 'S910', '1'), ('910', 'P910S', 'sms 910', '1', 'S910', '1');
insert into ocmsmbus.smb_keywords (ent_id, zdbm, mc, xxbm, flmc, bm) values
  ('910', 'K910name', 'name', 'cmname', 'hyxx', 'hyxx'), ('910', 'K910points', 'points', 'points', 'zhxx', 'zhxx'),
  ('910', 'K910paid', 'paid', 'ought_pay', 'xfxx', 'xfxx'), ('910', 'K910coupon', 'coupon', 'name', 'yxxx', 'yxxx');
-- enterprise 911 uses the same template number and template class code as 910
insert into ocmsmbus.smb_templetdef (ent_id, mbbh, mc, mblx, cjbm, sfqy, ext_appid) values ('911', 'P910X', 'wechat 911', '0', 'S911', '1', 'wxmini911');
insert into ocmsmbus.smb_keywords (ent_id, zdbm, mc, xxbm, flmc, bm) values ('911', 'K911name', 'name', 'cmname', 'hyxx', 'hyxx');
insert into ocmsmbus.smb_templetkeys (bh, ent_id, flbm, zdbm) values ('K911-1', '911', 'F910', 'K911name');
insert into ocmsmbus.smb_templetcls (flbm, ent_id, mc) values ('F910', '911', 'class 911');
