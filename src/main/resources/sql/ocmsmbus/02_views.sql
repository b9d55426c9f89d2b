-- 场景模板 (VsmbScenetemplet): each enabled template of a scene with the send channel it goes through
-- (WeChat and SMS template mappings alike); td* are the channel's columns.
CREATE VIEW vsmb_scenetemplet AS
SELECT d.ent_id, d.cjbm, d.mbbh, d.sfqy, d.mbnr, t.wxmb, t.wxmbmc, c.bh AS tdbh, c.lx AS tdlx, c.sfqy AS tdsfqy,
       c.sn0 AS tdsn0, c.sn1 AS tdsn1, c.mktid AS tdmktid, c.ext0 AS tdext0, c.ext1 AS tdext1
  FROM smb_templetdef d
  JOIN (SELECT ent_id, mbbh, wxmb, wxmbmc, tdbh FROM smb_templet2wxtemp
        UNION ALL
        SELECT ent_id, mbbh, wxmb, wxmbmc, tdbh FROM smb_templet2smstemp) t ON t.ent_id = d.ent_id AND t.mbbh = d.mbbh
  JOIN smb_sendchannel c ON c.ent_id = t.ent_id AND c.bh = t.tdbh;
