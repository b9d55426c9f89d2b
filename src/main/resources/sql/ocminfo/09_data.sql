-- Reference rows of the default enterprise (ent_id 1): a member customer type, the channel members register
-- through (channel_id 1: type 01, market 001 the head office) and that market.
INSERT INTO custtype (ent_id, ctcode, ctname, ctprestr, ctnum5) VALUES (1, '01', '普通会员', 'V', '1');
INSERT INTO custchannel (ent_id, channel_id, chname, ctcode, mktid) VALUES (1, '1', '线上渠道', '01', '001');
INSERT INTO market (ent_id, mktid, mktname) VALUES (1, '001', '总部');
