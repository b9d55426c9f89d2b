/*
 * Spring service behind message templates and scenes: it imports SMS and WeChat template sheets,
 * keeps scene and template definitions with their link rows, reads or reloads WeChat templates per
 * channel, builds per-member send messages and splits a customer group into queued page tasks.
 * Most public methods take the session for the enterprise id plus JSON params, catch exceptions,
 * and return ServiceResponse.buildSuccess with a result of 1 (done), 0 (exception) or 2 (refused).
 * The only shared state is the injected mappers and services; rows are keyed by mbbh, cjbm or tdbh
 * together with the enterprise id. The template save methods build the content with getTemplate
 * first, then write the definition, then delete and re-insert the child rows for that mbbh.
 */
package com.calnotor.ocm.smbus.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.ocminfo.dao.d.OcminfoExtMapper;
import com.calnotor.ocm.proxy.service.ProxyMsgService;
import com.calnotor.ocm.proxy.service.UUID;
import com.calnotor.ocm.smbus.comm.wechat.WApiUtils;
import com.calnotor.ocm.smbus.dao.d.SmbDeliveryExtMapper;
import com.calnotor.ocm.smbus.dao.d.TemplateclsExtMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliverycntMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliveryctypeMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliverydefMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliverymemMapper;
import com.calnotor.ocm.smbus.dao.n.SmbKeywordsMapper;
import com.calnotor.ocm.smbus.dao.n.SmbScenedefMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTemplet2keysMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTemplet2smstempMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTemplet2wxtempMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTempletclsMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTempletctypeMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTempletdefMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTempletkeysMapper;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverycntCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliveryctype;
import com.calnotor.ocm.smbus.entity.n.SmbDeliveryctypeCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydef;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydefCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverytask;
import com.calnotor.ocm.smbus.entity.n.SmbKeywords;
import com.calnotor.ocm.smbus.entity.n.SmbScenedef;
import com.calnotor.ocm.smbus.entity.n.SmbScenedefCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbScenedefKey;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelWithBLOBs;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2keys;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2keysCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2smstemp;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2smstempCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2wxtemp;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2wxtempCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTempletctype;
import com.calnotor.ocm.smbus.entity.n.SmbTempletctypeCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTempletdef;
import com.calnotor.ocm.smbus.entity.n.SmbTempletdefCriteria;
import com.calnotor.ocp.common.entity.FileImportObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocp.common.util.ExcelUtils;
import com.calnotor.ocm.common.util.PrecisionUtils;
import com.calnotor.ocm.smbus.comm.RestClientUtils;
import com.calnotor.ocp.taskcore.service.TaskProducer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("ocm.smbus.scene")
public class SmbSceneService {

	private Logger logger = LoggerFactory.getLogger(SmbDeliveryService.class);
	private static final String CUST_APPID = "YOUR_WECHAT_APPID";
	/**
	 * Supplies getSelfId, which is passed to UUID.getIds for every key generated here, including
	 * ph_key, bh, taskno and log_seq.
	 */
	@Autowired
	SmbCommService comSrv;
	@Autowired
	private SmbScenedefMapper smbScenedefMapper;
	@Autowired
	private SmbTempletclsMapper smbTemplatetclsMapper;
	@Autowired
	private SmbTempletkeysMapper smbTemplatekeysMapper;
	@Autowired
	private SmbKeywordsMapper smbKeywordsMapper;
	@Autowired
	private TemplateclsExtMapper templateclsExtMapper;
	@Autowired
	private SmbTemplet2wxtempMapper smbTemplet2wxtempMapper;
	@Autowired
	private SmbTempletdefMapper smbTempletdefMapper;
	@Autowired
	private SmbChannelService smbChannelService;
	@Autowired
	private SmbTemplet2keysMapper smbTemplet2keysMapper;
	/**
	 * Runs the hand-written queries used below: template imports, channel token lookup, scene
	 * listing, task rows and delivery member updates.
	 */
	@Autowired
	private SmbDeliveryExtMapper smbDeliveryExtMapper;
	@Autowired
	private SmbTempletctypeMapper smbTempletctypeMapper;
	@Autowired
	private SmbDeliverydefMapper smbDeliverydefMapper;
	@Autowired
	private SmbDeliveryctypeMapper smbDeliveryctypeMapper;
	@Autowired
	private OcminfoExtMapper ocminfoExtMapper;
	@Autowired
	private SmbTemplet2smstempMapper smbTemplet2smstempMapper;

	@Autowired
	private SmbDeliverycntMapper smbDeliverycntMapper;
	@Autowired
	private SmbDeliverymemMapper smbDeliverymemMapper;
	@Autowired
	private ProxyMsgService proxyMsgService;

	/**
	 * Reads every uploaded workbook with the SMS template layout and turns each row into an insert
	 * map for the session enterprise. It then saves all rows in one pass. Validation throws
	 * ServiceException code 10000 on the first row missing template_id, template_name or
	 * template_detail. Saving starts only after all files are read, so such an error stores
	 * nothing. Returns returncode 0, impcount (rows read) and an elapsed text that includes the
	 * saved and skipped counts.
	 */
	public Object getSmsImport(ServiceSession session, String param, List<FileImportObject> list) throws Exception {

		long starttime = System.currentTimeMillis();
		logger.info("import start: " + starttime);

		String billno = null;

		JSONObject json = new JSONObject();
		JSONArray ary = null;

		List<Map<String, Object>> implist = new ArrayList<Map<String, Object>>();

		int count = 0;
		int inscount = 0;

		int total_success = 0;
		int total_failed = 0;

		JSONObject job = null;
		if (!StringUtils.isEmpty(param)) {
			job = JSON.parseObject(param);
		}

		Map<String, Object> impcid = new HashMap<String, Object>();

		for (FileImportObject fio : list) {
			ary = null;
			// Each file is parsed on its own, and rows from all files accumulate in implist.
			ary = ExcelUtils.execltoJSONArray(fio, "10050805", null);
			for (int i = 0; i < ary.size(); i++) {
					String template_id = ary.getJSONObject(i).getString("template_id");
					String template_name = ary.getJSONObject(i).getString("template_name");
					String template_detail = ary.getJSONObject(i).getString("template_detail");
					if(StringUtils.isEmpty(template_id)) {
						throw new ServiceException("10000", "模板编号不能为空!");
					}
					if(StringUtils.isEmpty(template_name)) {
						throw new ServiceException("10000", "模板名称不能为空!");
					}
					if(StringUtils.isEmpty(template_detail)) {
						throw new ServiceException("10000", "模板内容不能为空!");
					}
					// A new map per row is needed because implist keeps references; reusing one
					// map would leave every entry holding the last row's values.
					impcid = new HashMap<String, Object>();
					impcid.put("ent_id", session.getEnt_id());
					impcid.put("sms_template_id", template_id);
					impcid.put("sms_template_name", template_name);
					impcid.put("sms_template_detail", template_detail);
					// ph_key gets a freshly generated id per row, separate from the template id
					// read from the sheet.
					impcid.put("ph_key", UUID.getIds(comSrv.getSelfId()));
					implist.add(impcid);	
					count += 1;
			}
		}
		// xlstime covers reading and validating only, before any database work.
		long xlstime = System.currentTimeMillis() - starttime;
		JSONObject saveTemplateData = new JSONObject();
		// With no rows the save is skipped and saveTemplateData stays an empty object, so the suc
		// and def figures in the message come out as null.
		if (count > 0) {
			 saveTemplateData = saveTemplateData(implist);
		}
		
		// total_success is the number of rows read, not rows saved; the saved and skipped figures
		// in the text come from saveTemplateData.
		total_success = count;
		total_failed = 0;

		logger.info("import end  : " + starttime + " excel: " + xlstime + " ms");
		long endtime = System.currentTimeMillis() - starttime;
		logger.info("import end  : " + starttime + " elapsed: " + endtime + " ms");

		StringBuffer sb = new StringBuffer();
		sb.append("导入数据合计" + (total_success + total_failed) + "条,成功"+saveTemplateData.getInteger("suc")+"条，失败"+saveTemplateData.getInteger("def")+"条,<br>");
		sb.append("主档查询耗时: " + PrecisionUtils.doubleConvert((double) xlstime / 1000, 3) + " s" + "  ");

		sb.append("总耗时: " + PrecisionUtils.doubleConvert((double) endtime / 1000, 3) + " s");

		json = new JSONObject();
		json.put("returncode", "0");
		json.put("elapsed", sb.toString());
		json.put("impcount", String.valueOf(count));
		return json;
	}
	
	
	/**
	 * Same flow as getSmsImport, for WeChat templates. The sheet columns template_id, title,
	 * content and appid are all required. Rows are stored under template_id, title, content and
	 * appid keys, the names saveWxTemplateData and insertWxTemplateData use.
	 */
	public Object getWechatImport(ServiceSession session, String param, List<FileImportObject> list) throws Exception {

		long starttime = System.currentTimeMillis();
		logger.info("import start: " + starttime);

		String billno = null;

		JSONObject json = new JSONObject();
		JSONArray ary = null;

		List<Map<String, Object>> implist = new ArrayList<Map<String, Object>>();

		int count = 0;
		int inscount = 0;

		int total_success = 0;
		int total_failed = 0;

		JSONObject job = null;
		if (!StringUtils.isEmpty(param)) {
			job = JSON.parseObject(param);
		}

		Map<String, Object> impcid = new HashMap<String, Object>();

		for (FileImportObject fio : list) {
			ary = null;
			// Uses a different layout code from the SMS import, so each import expects its own
			// column set.
			ary = ExcelUtils.execltoJSONArray(fio, "10050806", null);
			for (int i = 0; i < ary.size(); i++) {
					String template_id = ary.getJSONObject(i).getString("template_id");
					String template_name = ary.getJSONObject(i).getString("title");
					String template_detail = ary.getJSONObject(i).getString("content");
					String appid = ary.getJSONObject(i).getString("appid");
					if(StringUtils.isEmpty(template_id)) {
						throw new ServiceException("10000", "模板编号不能为空!");
					}
					if(StringUtils.isEmpty(template_name)) {
						throw new ServiceException("10000", "模板名称不能为空!");
					}
					if(StringUtils.isEmpty(template_detail)) {
						throw new ServiceException("10000", "模板内容不能为空!");
					}
					if(StringUtils.isEmpty(appid)) {
						throw new ServiceException("10000", "appid不能为空!");
					}
					impcid = new HashMap<String, Object>();
					impcid.put("ent_id", session.getEnt_id());
					impcid.put("template_id", template_id);
					impcid.put("title", template_name);
					impcid.put("content", template_detail);
					impcid.put("appid",appid);
					impcid.put("ph_key", UUID.getIds(comSrv.getSelfId()));
					implist.add(impcid);	
					count += 1;
			}
		}
		long xlstime = System.currentTimeMillis() - starttime;
		JSONObject saveTemplateData = new JSONObject();
		if (count > 0) {
			saveTemplateData = saveWxTemplateData(implist);
		}
		
		total_success = count;
		total_failed = 0;

		logger.info("import end  : " + starttime + " excel: " + xlstime + " ms");
		long endtime = System.currentTimeMillis() - starttime;
		logger.info("import end  : " + starttime + " elapsed: " + endtime + " ms");

		StringBuffer sb = new StringBuffer();
		sb.append("导入数据合计" + (total_success + total_failed) + "条,成功"+saveTemplateData.getInteger("suc")+"条，失败"+saveTemplateData.getInteger("def")+"条,<br>");
		sb.append("主档查询耗时: " + PrecisionUtils.doubleConvert((double) xlstime / 1000, 3) + " s" + "  ");

		sb.append("总耗时: " + PrecisionUtils.doubleConvert((double) endtime / 1000, 3) + " s");

		json = new JSONObject();
		json.put("returncode", "0");
		json.put("elapsed", sb.toString());
		json.put("impcount", String.valueOf(count));
		return json;
	}
	
	/**
	 * Loads every stored WeChat template with an empty filter and flags import rows whose
	 * template_id already exists. It then inserts only the rows without a flag. suc counts
	 * inserts. def adds one for each stored row that matches, so an id stored twice counts twice.
	 * Ids repeated within the same import are not compared with each other, and each new one is
	 * inserted.
	 */
	private JSONObject saveWxTemplateData(List<Map<String, Object>> implist) {
		JSONObject jsonObject = new JSONObject();
		int suc= 0;
		int def = 0;
		Map<String , Object> map = new HashMap<String , Object>();
		List<Map<String, Object>> smsTemplate = smbDeliveryExtMapper.selectWechatTemplate(map);
		for (Map<String, Object> imp : implist) {
			for(Map<String, Object> data:smsTemplate) {
				if(data.get("template_id").equals(imp.get("template_id"))) {
					 // Only the presence of flag is checked later; its value is never read.
					 imp.put("flag", "0");
					 def += 1;
				}
			}
			
		}
		for (Map<String, Object> data : implist) {
			if(data.get("flag") == null){
				smbDeliveryExtMapper.insertWxTemplateData(data);
				suc += 1;
			}
		}
		jsonObject.put("suc", suc);
		jsonObject.put("def", def);
		return jsonObject;
	}

	/**
	 * SMS counterpart of saveWxTemplateData. It matches on sms_template_id against all stored SMS
	 * templates and inserts the rest. Example: importing ids A, B and C with B already stored
	 * flags B and gives suc 2 and def 1.
	 */
	private JSONObject saveTemplateData(List<Map<String, Object>> implist) {
		JSONObject jsonObject = new JSONObject();
		int suc= 0;
		int def = 0;
		Map<String , Object> map = new HashMap<String , Object>();
		List<Map<String, Object>> smsTemplate = smbDeliveryExtMapper.selectSmsTemplate(map);
		
		for (Map<String, Object> imp : implist) {
			for(Map<String, Object> data:smsTemplate) {
				if(data.get("sms_template_id").equals(imp.get("sms_template_id"))) {
					 imp.put("flag", "0");
					 def += 1;
				}
			}
		}
		for (Map<String, Object> data : implist) {
			if(data.get("flag") == null){
				smbDeliveryExtMapper.insertTemplateData(data);
				suc += 1;
			}
		}
		jsonObject.put("suc", suc);
		jsonObject.put("def", def);
		return jsonObject;
	}

	/**
	 * 获取场景编码
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getSceneList(ServiceSession session, JSONObject params) {
		// The criteria carries no conditions, so every scene row is returned, not only the session
		// enterprise's, and the list goes under the deliverydefList key.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		SmbScenedefCriteria scenedefCriteria = new SmbScenedefCriteria();
		List<SmbScenedef> scenedefList = null;
		try {
			scenedefList = smbScenedefMapper.selectByCriteria(scenedefCriteria);
			resultMap.put("result", 1);
			resultMap.put("deliverydefList", scenedefList);
		} catch (Exception e) {
			resultMap.put("result", 0);
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 获取所有场景
	 * 
	 * @return
	 */
	public List<SmbScenedef> listScene() {
		return smbScenedefMapper.selectByCriteria(null);
	}

	/**
	 * 获取单个
	 * 
	 * @param entid
	 * @param scene
	 * @return
	 */
	public SmbScenedef getScene(String entid, String scene) {
		// The key is the enterprise id plus cjbm, so a scene with the same cjbm under another
		// enterprise is not returned.
		SmbScenedefKey key = new SmbScenedefKey();
		key.setEntId(entid);
		key.setCjbm(scene);
		return smbScenedefMapper.selectByPrimaryKey(key);
	}


	/**
	 * 获取所有模板
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getTemplateList(ServiceSession session, JSONObject params) {
		// Loads templates whose sfqy is "1" and returns three views. defList holds code, name and
		// label entries. templateList holds the rows as loaded. wxTemplateList holds copies with
		// only mc and mbbh. Both mc and label get one type suffix for mblx "0", another for "1",
		// and none otherwise. Example: mbbh T01, mc Welcome and mblx "1" give label [T01]Welcome
		// followed by the mblx-1 suffix. A row with null mblx throws inside the loop, and the
		// whole call returns result 0.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<Map<String, Object>> defList = new ArrayList<Map<String, Object>>();
		SmbTempletdefCriteria smbTempletdef = new SmbTempletdefCriteria();
		smbTempletdef.createCriteria().andSfqyEqualTo("1");
		List<SmbTempletdef> templateList = null;
		List<SmbTempletdef> wxTemplateList = new ArrayList<SmbTempletdef>();
		try {
			templateList = smbTempletdefMapper.selectByCriteria(smbTempletdef);
			for (SmbTempletdef def : templateList) {
				// A new object is built instead of editing def, so templateList keeps the names
				// without suffixes.
				SmbTempletdef smbTem = new SmbTempletdef();
				if (def.getMblx().equals("0")) {
					smbTem.setMc(def.getMc() + "---微信");
				} else if (def.getMblx().equals("1")) {
					smbTem.setMc(def.getMc() + "---短信");
				} else {
					smbTem.setMc(def.getMc());
				}
				smbTem.setMbbh(def.getMbbh());
				wxTemplateList.add(smbTem);
				String label = "";
				if (def.getMblx().equals("0")) {
					label = "[" + def.getMbbh() + "]" + def.getMc() + "---微信";
				} else if (def.getMblx().equals("1")) {
					label = "[" + def.getMbbh() + "]" + def.getMc() + "---短信";
				} else {
					label = "[" + def.getMbbh() + "]" + def.getMc();
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("code", def.getMbbh());
				map.put("name", def.getMc());
				map.put("label", label);
				defList.add(map);
			}
			resultMap.put("result", 1);
			resultMap.put("defList", defList);
			resultMap.put("templateList", templateList);
			resultMap.put("wxTemplateList", wxTemplateList);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 保存场景
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse saveScene(ServiceSession session, JSONObject params) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// A JSON object mapping each __smbus_ key to a field name (appid, openid, data, cid,
		// log_seq, from, template_id); it is stored unchanged as zh on every saved scene.
		String gjz = "{\"__smbus_sn0\":\"appid\",\"__smbus_sn1\":\"openid\",\"__smbus_msgBody\":\"data\",\"__smbus_cid\":\"cid\",\"__smbus_uuid\":\"log_seq\",\"__smbus_src\":\"from\","
				+ "\"__smbus_templetid\":\"template_id\"}";
		SmbScenedef scenedef = JSONObject.parseObject(params.toJSONString(), SmbScenedef.class);
		// The enterprise always comes from the session, so any ent_id sent in params is
		// overwritten.
		scenedef.setEntId(String.valueOf(session.getEnt_id()));
		scenedef.setLx("0");
		scenedef.setZh(gjz);
		try {
			if (params.getString("flag").equals("I")) {
				SmbScenedefCriteria smbScenedefCriteria = new SmbScenedefCriteria();
				smbScenedefCriteria.createCriteria().andCjbmEqualTo(scenedef.getCjbm())
				.andEntIdEqualTo(scenedef.getEntId());
				List<SmbScenedef> smbScenedefs = smbScenedefMapper.selectByCriteria(smbScenedefCriteria);
				if (smbScenedefs.size() > 0) {
					resultMap.put("result", 2);
					return ServiceResponse.buildSuccess(resultMap);
				}else {
					smbScenedefMapper.insert(scenedef);
				}
			} else if (params.getString("flag").equals("U")) {
				// No existence check is made for U; the update affects whichever row matches the
				// key, and result 1 is returned even when none does.
				smbScenedefMapper.updateByPrimaryKey(scenedef);
			}
			resultMap.put("result", 1);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 删除场景
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse deleteScene(ServiceSession session, JSONObject params) {
		// Builds the key from params and the session enterprise; deleting a key that matches
		// nothing still reports result 1, since only an exception sets 0.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		SmbScenedef scenedef = JSONObject.parseObject(params.toJSONString(), SmbScenedef.class);
		scenedef.setEntId(String.valueOf(session.getEnt_id()));
		try {
			smbScenedefMapper.deleteByPrimaryKey(scenedef);
			resultMap.put("result", 1);
		} catch (Exception e) {
			resultMap.put("result", 0);
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 获取微信模板
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getWechatTemplate(ServiceSession session, JSONObject params) {
		// The criteria is empty, so every stored WeChat link row is returned, not only those of
		// the session enterprise.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		SmbTemplet2wxtempCriteria smbTemplet2wxtempCriteria = new SmbTemplet2wxtempCriteria();
		List<SmbTemplet2wxtemp> wechatTemList = null;
		try {
			wechatTemList = smbTemplet2wxtempMapper.selectByCriteria(smbTemplet2wxtempCriteria);
			resultMap.put("result", 1);
			resultMap.put("wechatTemList", wechatTemList);
		} catch (Exception e) {
			resultMap.put("result", 0);
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 获取微信渠道
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getChanel(ServiceSession session, JSONObject params) {
		// Lists send channels of the WeChat channel type constant defined in SmbCommService.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<SmbSendchannelWithBLOBs> listSendChannel = null;
		try {
			listSendChannel = smbChannelService.listSendChannel(SmbCommService.SENDCHANNEL_WECHAT);
			resultMap.put("result", 1);
			resultMap.put("listSendChannel", listSendChannel);
		} catch (Exception e) {
			resultMap.put("result", 0);
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 获取微信场景列表
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getWxSceneList(ServiceSession session, JSONObject params) {
		// Turns the 1-based page_no into a row offset and writes it back into params, which is
		// also the query argument. Example: page_no 3 with page_size 20 becomes 40. A missing
		// page_no or page_size throws here, before the try, so the caller gets the exception
		// rather than result 0.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		List<Map<String, Object>> wxSceneList = new ArrayList<Map<String, Object>>();
		Integer page_no = params.getInteger("page_no");
		Integer page_size = params.getInteger("page_size");
		page_no = (page_no - 1) * page_size;
		params.put("page_no", page_no);
		try {
			List<Map<String, Object>> wxsceneList = smbDeliveryExtMapper.getWxSceneList(params);

			for (Map<String, Object> map : wxsceneList) {
				// Each row's display fields are replaced in place with the form [code]name.
				// Example: cjbm S1 and cjbmmc Login become [S1]Login.
				map.put("cjbmmc", "[" + map.get("cjbm") + "]" + map.get("cjbmmc"));
				map.put("mbflmc", "[" + map.get("flbm") + "]" + map.get("flmc"));
				map.put("mblxmc", "[" + map.get("mblx") + "]" + map.get("mblx_text"));
				wxSceneList.add(map);
			}
			// The total comes from rerunning the same query from offset 0 with page size 99999 and
			// counting rows, so total_results is at most 99999. The caller's params object is left
			// holding these values.
			params.put("page_no", 0);
			params.put("page_size", 99999);
			List<Map<String, Object>> count = smbDeliveryExtMapper.getWxSceneList(params);
			resultMap.put("result", 1);
			resultMap.put("total_results", count.size());
			resultMap.put("wxSceneList", wxSceneList);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 根据渠道获取微信模板
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getWechatTemplateByChanel(ServiceSession session, JSONObject params) {
		// For each channel code in params.channel, looks up the channel's token row. It then
		// reloads that channel's WeChat templates from the WeChat API (type load) or reads the
		// stored ones, tags each entry with channel fields, and collects them in wechatTem. After
		// the loop it returns sList, the stored link rows for the given mbbh in the session
		// enterprise. An empty channel array goes straight to that lookup; a missing one throws
		// and gives result 0.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		JSONArray temAll = new JSONArray();
		String accessToken = "";
		try {
			JSONArray jsonArray = params.getJSONArray("channel");
			if (!jsonArray.isEmpty()) {
				for (int i = 0; i < jsonArray.size(); i++) {
					String channel = jsonArray.getString(i);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("channel", channel);
					jsonObject.put("ent_id", session.getEnt_id());
					jsonObject.put("cmd", "token");
					jsonObject.put("method", "wechat");
					// The lookup keys are channel, ent_id, cmd token and method wechat; the row's
					// CS0 column is read as the access token and SN0 as the appid.
					Map<String, Object> selectChannel = smbDeliveryExtMapper.selectChannel(jsonObject);
					String appid = "";
					accessToken = "";
					if (selectChannel != null) {
						accessToken = (String) selectChannel.get("CS0");
						appid = String.valueOf(selectChannel.get("SN0"));
					}
					// Returns result 2 immediately, dropping channels already collected, when this
					// channel has no row or no token.
					if (accessToken == null || accessToken.equals("")) {
						resultMap.put("result", 2);
						return ServiceResponse.buildSuccess(resultMap);
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("channel", channel);
					// The stored templates are read before any reload, so with type load this is
					// the same list that saveDisTempalte then deletes.
					List<Map<String, Object>> selectWxtemplate = smbDeliveryExtMapper.selectWxtemplate(map);
					JSONArray parseArray = new JSONArray();
					if (params.getString("type").equals("load")) {
						// Calls the WeChat template list API with the channel token and parses its
						// template_list array.
						Map<String, Object> obj = WApiUtils.template_get_all(accessToken);
						parseArray = JSONObject.parseArray(String.valueOf(obj.get("template_list")));
						if (parseArray != null) { // an error reply carries no template_list
							saveDisTempalte(selectWxtemplate, parseArray, String.valueOf(session.getEnt_id()), appid);
						}
					} else {
						parseArray = this.getWxMsgTemplate(selectWxtemplate, channel);
					}
					if (!parseArray.isEmpty()) {
						for (int j = 0; j < parseArray.size(); j++) {
							// Adds tdbh, and tdmc from the channel row's MC column. It copies
							// template_id to wxmb and title to wxmbmc, the field names the link
							// rows use (getWxmb is read in sendDeleveryTask).
							parseArray.getJSONObject(j).put("tdbh", channel);
							parseArray.getJSONObject(j).put("tdmc", selectChannel.get("MC"));
							parseArray.getJSONObject(j).put("wxmb", parseArray.getJSONObject(j).getString("template_id"));
							parseArray.getJSONObject(j).put("wxmbmc", parseArray.getJSONObject(j).getString("title"));
						}
					}
					temAll.addAll(parseArray);
				}
			}
			String mbbh = "";
			SmbTemplet2wxtempCriteria smbTemplet2wxtempCriteria = new SmbTemplet2wxtempCriteria();
			// A blank or missing mbbh becomes an empty string that is still used as a filter
			// value; the condition is not dropped.
			if (params.getString("mbbh") != null && !params.getString("mbbh").equals("")) {
				mbbh = params.getString("mbbh");
			}
			smbTemplet2wxtempCriteria.createCriteria().andMbbhEqualTo(mbbh)
					.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
			List<SmbTemplet2wxtemp> sList = smbTemplet2wxtempMapper.selectByCriteria(smbTemplet2wxtempCriteria);
			resultMap.put("result", 1);
			resultMap.put("wechatTem", temAll);
			resultMap.put("sList", sList);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 获取已经保存的微信模板并组装
	 * 
	 * @param list
	 * @return
	 */
	private JSONArray getWxMsgTemplate(List<Map<String, Object>> list, String channel) {
		// Null rows are skipped, and each remaining map becomes one JSONObject entry, in list
		// order.
		JSONArray array = new JSONArray();
		for (Map<String, Object> wx : list) {
			if (wx != null) {
				JSONObject jsonObject = new JSONObject(wx);
				array.add(jsonObject);
			}
		}
		return array;
	}

	/**
	 * 删除已保存的微信模板，并保存其中不存在的微信模板
	 * 
	 * @param jsonArray
	 */
	private void saveDisTempalte(List<Map<String, Object>> list, JSONArray jsonArray, String ent_id, String appid) {
		// Each stored row is passed to deleteMqWxtempate, then every fetched template is inserted,
		// so the stored list becomes the live one.
		List<String> arrayList = new ArrayList<String>();
		for (Map<String, Object> map : list) {
			smbDeliveryExtMapper.deleteMqWxtempate(map);
		}
		for (int i = 0; i < jsonArray.size(); i++) {
			if (!arrayList.contains(jsonArray.getJSONObject(i).getString("template_id"))) {
				JSONObject obj = jsonArray.getJSONObject(i);
				Map<String, Object> imp = new HashMap<String, Object>();
				// Each insert uses the caller's enterprise, the channel's appid and a fresh
				// ph_key; only template_id, title and content are taken from each API entry.
				imp.put("ent_id", ent_id);
				imp.put("template_id", obj.get("template_id"));
				imp.put("title", obj.get("title"));
				imp.put("content", obj.get("content"));
				imp.put("appid", appid);
				imp.put("ph_key", UUID.getIds(comSrv.getSelfId()));
				smbDeliveryExtMapper.insertWxTemplateData(imp);
			}
		}
	}

	/**
	 * 获取短信模板
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getSmsTemplate(ServiceSession session, JSONObject params) {
		// resultMap is passed as the query filter while still empty, so all stored SMS templates
		// come back.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			List<Map<String, Object>> smsTemplate = smbDeliveryExtMapper.selectSmsTemplate(resultMap);
			resultMap.put("result", 1);
			resultMap.put("smsTemplate", smsTemplate);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 保存微信模板关联数据
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse saveWechatTemplate(ServiceSession session, JSONObject params) {
		// Saves a WeChat template definition with mblx "0" and replaces its link rows. The content
		// is built first by getTemplate. The definition is then inserted (flag I, result 2 if the
		// mbbh already exists for the enterprise) or updated (flag U). After that the appid is
		// updated, and the wx link, key and ctype rows for the mbbh are deleted and re-inserted
		// from tempateWx, tempateWxKeys and ctype. tempateWx and tempateWxKeys must be present
		// because their size is read; ctype may be absent.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		JSONObject templateDef = params.getJSONObject("templateDef");
		JSONArray tempateWx = params.getJSONArray("tempateWx");
		JSONArray tempateWxKeys = params.getJSONArray("tempateWxKeys");
		JSONArray ctype = params.getJSONArray("ctype");

		SimpleDateFormat format = new SimpleDateFormat("HH:ss");

		Date stime = null;
		Date etime = null;
		try {
			SmbTempletdef smbTempletdef = templateDef.toJavaObject(SmbTempletdef.class);
			smbTempletdef.setEntId(String.valueOf(session.getEnt_id()));
			smbTempletdef.setTjr(params.getString("tjr"));
			smbTempletdef.setMblx("0");
			smbTempletdef.setTjsj(new Date());
			smbTempletdef.setXgsj(new Date());
			smbTempletdef.setXgr(params.getString("tjr"));
			String template = "";
			// With no keys the content stays an empty string instead of template JSON.
			if (tempateWxKeys.size() != 0) {
				template = this.getTemplate(tempateWxKeys, smbTempletdef, "0", templateDef);
			}
			smbTempletdef.setMbnr(template);
			if (templateDef.getString("flag").equals("I")) {
				SmbTempletdefCriteria smbTempletdefCriteria = new SmbTempletdefCriteria();
				smbTempletdefCriteria.createCriteria().andMbbhEqualTo(smbTempletdef.getMbbh())
						.andEntIdEqualTo(smbTempletdef.getEntId());
				List<SmbTempletdef> smbTempletdefs = smbTempletdefMapper.selectByCriteria(smbTempletdefCriteria);
				if (smbTempletdefs.size() > 0) {
					resultMap.put("result", 2);
					return ServiceResponse.buildSuccess(resultMap);
				}else {
					smbTempletdefMapper.insert(smbTempletdef);
				}
			} else if (templateDef.getString("flag").equals("U")) {
				// On update the modifier is reset to tjr and the modification time to now.
				smbTempletdef.setXgr(smbTempletdef.getTjr());
				smbTempletdef.setXgsj(new Date());
				smbTempletdefMapper.updateByPrimaryKey(smbTempletdef);
			}
			// 更新模板的小程序appid
			this.updateAppid(smbTempletdef.getMbbh(), templateDef.getString("ext_appid"), smbTempletdef.getEntId());

			SmbTemplet2wxtempCriteria smbTemplet2wxtempCriteria = new SmbTemplet2wxtempCriteria();
			smbTemplet2wxtempCriteria.createCriteria().andMbbhEqualTo(templateDef.getString("mbbh"))
					.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
			// Old link rows are removed by the mbbh in templateDef before the new ones are
			// inserted, so a save replaces them rather than merging.
			smbTemplet2wxtempMapper.deleteByCriteria(smbTemplet2wxtempCriteria);
			SmbTemplet2keysCriteria smbTemplet2keysCriteria = new SmbTemplet2keysCriteria();
			smbTemplet2keysCriteria.createCriteria().andMbbhEqualTo(templateDef.getString("mbbh"))
					.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
			smbTemplet2keysMapper.deleteByCriteria(smbTemplet2keysCriteria);
			SmbTempletctypeCriteria smbTempletctypeCriteria = new SmbTempletctypeCriteria();
			smbTempletctypeCriteria.createCriteria().andMbbhEqualTo(templateDef.getString("mbbh"))
					.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
			smbTempletctypeMapper.deleteByCriteria(smbTempletctypeCriteria);
			if (tempateWx.size() > 0) {
				for (int i = 0; i < tempateWx.size(); i++) {
					SmbTemplet2wxtemp smbTemplet2wxtemp = tempateWx.getJSONObject(i)
							.toJavaObject(SmbTemplet2wxtemp.class);
					smbTemplet2wxtemp.setEntId(String.valueOf(session.getEnt_id()));
					smbTemplet2wxtemp.setBh(UUID.getIds(comSrv.getSelfId()));
					// sx is the current time in milliseconds, so rows inserted in this loop get
					// non-decreasing sx values in input order.
					smbTemplet2wxtemp.setSx(BigDecimal.valueOf(new Date().getTime()));
					smbTemplet2wxtempMapper.insert(smbTemplet2wxtemp);
				}
			}
			if (tempateWxKeys.size() > 0) {
				for (int i = 0; i < tempateWxKeys.size(); i++) {
					// Key rows keep whatever mbbh each key object carries; unlike saveMsgTemplate,
					// it is not set from the definition.
					SmbTemplet2keys smbTemplet2keys = tempateWxKeys.getJSONObject(i)
							.toJavaObject(SmbTemplet2keys.class);
					smbTemplet2keys.setBh(UUID.getIds(comSrv.getSelfId()));
					smbTemplet2keys.setEntId(String.valueOf(session.getEnt_id()));
					smbTemplet2keys.setSx(BigDecimal.valueOf(new Date().getTime()));

					smbTemplet2keysMapper.insert(smbTemplet2keys);
				}

			}
			if (ctype != null) {
				for (int i = 0; i < ctype.size(); i++) {
					SmbTempletctype smbTempletctype = new SmbTempletctype();
					smbTempletctype.setBh(UUID.getIds(comSrv.getSelfId()));
					smbTempletctype.setEntId(String.valueOf(session.getEnt_id()));
					// Each ctype entry contributes its code as lx and its name as mc, tied to the
					// definition's mbbh.
					smbTempletctype.setLx(ctype.getJSONObject(i).getString("code"));
					smbTempletctype.setMc(ctype.getJSONObject(i).getString("name"));
					smbTempletctype.setMbbh(smbTempletdef.getMbbh());
					smbTempletctypeMapper.insert(smbTempletctype);
				}
			}
			resultMap.put("result", 1);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * The update is keyed on mbbh and the enterprise.
	 */
	private void updateAppid(String mbbh, String ext_appid, String ent_id) {
		Map map = new HashMap();
		map.put("mbbh", mbbh);
		map.put("ent_id", ent_id);
		map.put("ext_appid", ext_appid);
		smbDeliveryExtMapper.updateAppid(map);
	}

	/**
	 * 保存短信模板关联数据
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse saveMsgTemplate(ServiceSession session, JSONObject params) {
		// SMS counterpart of saveWechatTemplate, with mblx "1". It follows the same
		// insert-or-update rule and duplicate result 2. It then deletes and re-inserts the SMS
		// link, key and ctype rows for the mbbh. templateKeys must be present because its size is
		// read first; templateSms and ctype may be absent. No appid update is made here.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		JSONObject templateDef = params.getJSONObject("templateDef");
		JSONArray templateKeys = params.getJSONArray("templateKeys");
		JSONArray templateSms = params.getJSONArray("templateSms");
		JSONArray ctype = params.getJSONArray("ctype");
		try {
			SmbTempletdef smbTempletdef = templateDef.toJavaObject(SmbTempletdef.class);
			smbTempletdef.setEntId(String.valueOf(session.getEnt_id()));
			smbTempletdef.setTjr(params.getString("tjr"));
			smbTempletdef.setMblx("1");
			smbTempletdef.setTjsj(new Date());
			smbTempletdef.setXgsj(new Date());
			smbTempletdef.setXgr(params.getString("tjr"));
			String template = "";
			if (templateKeys.size() != 0) {
				template = this.getTemplate(templateKeys, smbTempletdef, "1", templateDef);
			}
			smbTempletdef.setMbnr(template);
			if (templateDef.getString("flag").equals("I")) {
				SmbTempletdefCriteria smbTempletdefCriteria = new SmbTempletdefCriteria();
				smbTempletdefCriteria.createCriteria().andMbbhEqualTo(smbTempletdef.getMbbh())
						.andEntIdEqualTo(smbTempletdef.getEntId());
				List<SmbTempletdef> smbTempletdefs = smbTempletdefMapper.selectByCriteria(smbTempletdefCriteria);
				if (smbTempletdefs.size() > 0) {
					resultMap.put("result", 2);
					return ServiceResponse.buildSuccess(resultMap);
				}else {
					smbTempletdefMapper.insert(smbTempletdef);
				}
			} else if (templateDef.getString("flag").equals("U")) {
				smbTempletdef.setXgr(smbTempletdef.getTjr());
				smbTempletdef.setXgsj(new Date());
				smbTempletdefMapper.updateByPrimaryKey(smbTempletdef);
			}
			SmbTemplet2smstempCriteria smbTemplet2smstempCriteria = new SmbTemplet2smstempCriteria();
			smbTemplet2smstempCriteria.createCriteria().andMbbhEqualTo(templateDef.getString("mbbh"))
					.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
			smbTemplet2smstempMapper.deleteByCriteria(smbTemplet2smstempCriteria);
			SmbTemplet2keysCriteria smbTemplet2keysCriteria = new SmbTemplet2keysCriteria();
			smbTemplet2keysCriteria.createCriteria().andMbbhEqualTo(templateDef.getString("mbbh"))
					.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
			smbTemplet2keysMapper.deleteByCriteria(smbTemplet2keysCriteria);
			SmbTempletctypeCriteria smbTempletctypeCriteria = new SmbTempletctypeCriteria();
			smbTempletctypeCriteria.createCriteria().andMbbhEqualTo(templateDef.getString("mbbh"))
					.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
			smbTempletctypeMapper.deleteByCriteria(smbTempletctypeCriteria);
			if (templateSms != null) {
				for (int i = 0; i < templateSms.size(); i++) {
					SmbTemplet2smstemp smbTemplet2smstemp = templateSms.getJSONObject(i)
							.toJavaObject(SmbTemplet2smstemp.class);
					smbTemplet2smstemp.setBh(UUID.getIds(comSrv.getSelfId()));
					smbTemplet2smstemp.setEntId(String.valueOf(session.getEnt_id()));
					// mbbh comes from the saved definition, and the channel number is set to gfts
					// on every SMS link row.
					smbTemplet2smstemp.setMbbh(smbTempletdef.getMbbh());
					smbTemplet2smstemp.setWxmb(templateSms.getJSONObject(i).getString("wxmb"));
					smbTemplet2smstemp.setWxmbmc(templateSms.getJSONObject(i).getString("wxmbmc"));
					smbTemplet2smstemp.setSx(BigDecimal.valueOf(new Date().getTime()));
					smbTemplet2smstemp.setTdbh("gfts");
					smbTemplet2smstempMapper.insert(smbTemplet2smstemp);
				}
			}
			if (templateKeys != null) {
				for (int i = 0; i < templateKeys.size(); i++) {
					SmbTemplet2keys smbTemplet2keys = templateKeys.getJSONObject(i)
							.toJavaObject(SmbTemplet2keys.class);
					smbTemplet2keys.setBh(UUID.getIds(comSrv.getSelfId()));
					smbTemplet2keys.setEntId(String.valueOf(session.getEnt_id()));
					smbTemplet2keys.setSx(BigDecimal.valueOf(new Date().getTime()));
					smbTemplet2keys.setMbbh(smbTempletdef.getMbbh());
					smbTemplet2keysMapper.insert(smbTemplet2keys);
				}
			}
			if (ctype != null) {
				for (int i = 0; i < ctype.size(); i++) {
					SmbTempletctype smbTempletctype = new SmbTempletctype();
					smbTempletctype.setBh(UUID.getIds(comSrv.getSelfId()));
					smbTempletctype.setEntId(String.valueOf(session.getEnt_id()));
					smbTempletctype.setLx(ctype.getJSONObject(i).getString("code"));
					smbTempletctype.setMc(ctype.getJSONObject(i).getString("name"));
					smbTempletctype.setMbbh(smbTempletdef.getMbbh());
					smbTempletctypeMapper.insert(smbTempletctype);
				}
			}
			resultMap.put("result", 1);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 通过模版编号获取关键字数据
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getWxMsgTemplate(ServiceSession session, JSONObject params) {
		// Loads, for one mbbh in the session enterprise, the WeChat link rows, the key rows and
		// the ctype rows. ctype rows are reduced to code and name pairs, the shape
		// saveWechatTemplate reads from ctype.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String mbbh = params.getString("mbbh");
		List<Map<String, Object>> ctypeList = new ArrayList<Map<String, Object>>();
		SmbTemplet2wxtempCriteria smbTemplet2wxtempCriteria = new SmbTemplet2wxtempCriteria();
		smbTemplet2wxtempCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		SmbTemplet2keysCriteria smbTemplet2keysCriteria = new SmbTemplet2keysCriteria();
		smbTemplet2keysCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));

		SmbTempletctypeCriteria smbTempletctypeCriteria = new SmbTempletctypeCriteria();
		smbTempletctypeCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		try {
			List<SmbTemplet2wxtemp> wxTemplate = smbTemplet2wxtempMapper.selectByCriteria(smbTemplet2wxtempCriteria);
			List<SmbTemplet2keys> loadWxTemplate = smbTemplet2keysMapper.selectByCriteria(smbTemplet2keysCriteria);
			List<SmbTempletctype> ctype = smbTempletctypeMapper.selectByCriteria(smbTempletctypeCriteria);
			for (SmbTempletctype smbTempletctype : ctype) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("code", smbTempletctype.getLx());
				map.put("name", smbTempletctype.getMc());
				ctypeList.add(map);
			}
			resultMap.put("result", 1);
			resultMap.put("wxTemplate", wxTemplate);
			resultMap.put("loadWxTemplate", loadWxTemplate);
			resultMap.put("ctypeList", ctypeList);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 通过模版编号获取短信模板关键字数据
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getSmsMsgTemplate(ServiceSession session, JSONObject params) {
		// resultMap starts with mbbh and is passed as the argument of the SMS link lookup, so the
		// response also echoes mbbh. sMaps holds every stored SMS template, fetched with an empty
		// filter.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Map<String, Object> mapobj = new HashMap<String, Object>();
		List<Map<String, Object>> ctypeList = new ArrayList<Map<String, Object>>();
		String mbbh = params.getString("mbbh");
		resultMap.put("mbbh", mbbh);
		SmbTemplet2smstempCriteria smbTemplet2smstempCriteria = new SmbTemplet2smstempCriteria();
		smbTemplet2smstempCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		SmbTemplet2keysCriteria smbTemplet2keysCriteria = new SmbTemplet2keysCriteria();
		smbTemplet2keysCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));

		SmbTempletctypeCriteria smbTempletctypeCriteria = new SmbTempletctypeCriteria();
		smbTempletctypeCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		try {
			List<Map<String, Object>> smsTemplate = smbDeliveryExtMapper.selectSmsMsgTemplateByMbbh(resultMap);
			List<SmbTemplet2keys> loadSmsTemplate = smbTemplet2keysMapper.selectByCriteria(smbTemplet2keysCriteria);
			List<Map<String, Object>> sMaps = smbDeliveryExtMapper.selectSmsTemplate(mapobj);
			List<SmbTempletctype> ctype = smbTempletctypeMapper.selectByCriteria(smbTempletctypeCriteria);
			for (SmbTempletctype smbTempletctype : ctype) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("code", smbTempletctype.getLx());
				map.put("name", smbTempletctype.getMc());
				ctypeList.add(map);
			}
			resultMap.put("result", 1);
			resultMap.put("smsTemplate", smsTemplate);
			resultMap.put("loadSmsTemplate", loadSmsTemplate);
			resultMap.put("ctypeList", ctypeList);
			resultMap.put("sMaps", sMaps);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 删除模板
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse deleteWxScene(ServiceSession session, JSONObject params) {
		// Refuses with result 2 while any delivery definition of the enterprise uses the mbbh.
		// This check runs outside the try, so a query error reaches the caller. Otherwise it
		// deletes the key, ctype, WeChat link and SMS link rows, and then the definition, whatever
		// the template type.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String mbbh = params.getString("mbbh");
		SmbDeliverydefCriteria smbDeliverydefCriteria = new SmbDeliverydefCriteria();
		smbDeliverydefCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		List<SmbDeliverydef> selectByCriteria = smbDeliverydefMapper.selectByCriteria(smbDeliverydefCriteria);
		if(selectByCriteria.size() > 0) {
			resultMap.put("result", 2);
			return ServiceResponse.buildSuccess(resultMap);
		}
		SmbTemplet2keysCriteria smbTemplet2keysCriteria = new SmbTemplet2keysCriteria();
		smbTemplet2keysCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));

		SmbTempletctypeCriteria smbTempletctypeCriteria = new SmbTempletctypeCriteria();
		smbTempletctypeCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		SmbTemplet2wxtempCriteria smbTemplet2wxtempCriteria = new SmbTemplet2wxtempCriteria();
		smbTemplet2wxtempCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		SmbTempletdefCriteria smbTempletdefCriteria = new SmbTempletdefCriteria();
		smbTempletdefCriteria.createCriteria().andMbbhEqualTo(mbbh).andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		SmbTemplet2smstempCriteria smbTemplet2smstempCriteria = new SmbTemplet2smstempCriteria();
		smbTemplet2smstempCriteria.createCriteria().andMbbhEqualTo(mbbh)
				.andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		try {
			smbTemplet2keysMapper.deleteByCriteria(smbTemplet2keysCriteria);
			smbTempletctypeMapper.deleteByCriteria(smbTempletctypeCriteria);
			smbTemplet2wxtempMapper.deleteByCriteria(smbTemplet2wxtempCriteria);
			smbTemplet2smstempMapper.deleteByCriteria(smbTemplet2smstempCriteria);
			smbTempletdefMapper.deleteByCriteria(smbTempletdefCriteria);
			resultMap.put("result", 1);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 预览信息
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse preview(ServiceSession session, JSONObject params) {
		// Returns the first matching definition, or an empty SmbTempletdef when none matches;
		// result is 1 in both cases, and a query error is not caught.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String entId = String.valueOf(session.getEnt_id());

		SmbTempletdef smbTempletdef = new SmbTempletdef();
		SmbTempletdefCriteria smbTempletdefCriteria = new SmbTempletdefCriteria();
		smbTempletdefCriteria.createCriteria().andMbbhEqualTo(params.getString("mbbh")).andEntIdEqualTo(entId);
		List<SmbTempletdef> smbTempletdefs = smbTempletdefMapper.selectByCriteria(smbTempletdefCriteria);
		if (smbTempletdefs.size() > 0) {
			smbTempletdef = smbTempletdefs.get(0);
		}
		resultMap.put("result", 1);
		resultMap.put("smbTempletdef", smbTempletdef);
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 根据模板类型获取关键字
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getKeywordByTemplateclass(ServiceSession session, JSONObject params) {
		// Passes params unchanged as the query argument; on success only keywordList is set, with
		// no result key.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			List<Map<String, Object>> keywordList = smbDeliveryExtMapper.getKeywordByTemplateclass(params);
			resultMap.put("keywordList", keywordList);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 发送任务
	 * 
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse sendDeleveryTask(ServiceSession session, JSONObject params) {
		// Loads the delivery definition for tdbh, its WeChat link rows and its template definition
		// to get the scene cjbm. It then asks ProxyMsgService for send data for that tdbh,
		// enterprise and scene, and merges the data into the response.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			String tdbh = params.getString("tdbh");
			String entId = String.valueOf(session.getEnt_id());

			// 获取配送
			SmbDeliverydef smbDeliverydef = new SmbDeliverydef();
			smbDeliverydef.setTdbh(tdbh);
			smbDeliverydef.setEntId(entId);
			// The definition is found by tdbh and enterprise; a null result makes the following
			// getMbbh call throw, giving result 0.
			smbDeliverydef = smbDeliverydefMapper.selectByPrimaryKey(smbDeliverydef);

			// 获取微信模板编号
			String __smbus_template_id = null;
			SmbTemplet2wxtempCriteria smbTemplet2wxtempCriteria = new SmbTemplet2wxtempCriteria();
			// Only the first link row's wxmb is taken; with no rows the id stays null.
			smbTemplet2wxtempCriteria.createCriteria().andMbbhEqualTo(smbDeliverydef.getMbbh()).andEntIdEqualTo(entId);
			List<SmbTemplet2wxtemp> smbTemplet2wxtemps = smbTemplet2wxtempMapper
					.selectByCriteria(smbTemplet2wxtempCriteria);
			if (!smbTemplet2wxtemps.isEmpty()) {
				__smbus_template_id = smbTemplet2wxtemps.get(0).getWxmb();
			}

			SmbTempletdef smbTempletdef = new SmbTempletdef();
			smbTempletdef.setEntId(entId);
			smbTempletdef.setMbbh(smbDeliverydef.getMbbh());
			smbTempletdef = smbTempletdefMapper.selectByPrimaryKey(smbTempletdef);
			// A missing template definition makes getCjbm throw, which ends in result 0.
			String cjbm = smbTempletdef.getCjbm();

			// 获取会员等级
			SmbDeliveryctypeCriteria smbDeliveryctypeCriteria = new SmbDeliveryctypeCriteria();
			smbDeliveryctypeCriteria.createCriteria().andTdbhEqualTo(tdbh).andEntIdEqualTo(entId);
			List<SmbDeliveryctype> smbDeliveryctypes = smbDeliveryctypeMapper
					.selectByCriteria(smbDeliveryctypeCriteria);

			// 获取发送名单

			String __smbus_uuid = UUID.getIds(comSrv.getSelfId());

			for (SmbDeliveryctype smbDeliveryctype : smbDeliveryctypes) {
				String lx = smbDeliveryctype.getLx();
				// resultMap doubles as the query argument, so the response keeps the cmgrade of
				// the last delivery ctype row.
				resultMap.put("cmgrade", lx);
				ocminfoExtMapper.getCustmember(resultMap);

			}

			// 按场景发送给配送名单
			JSONObject send = new JSONObject();
			send.put("tdbh", tdbh);
			send.put("ent_id", entId);
			send.put("scene", cjbm);
			// putAll overwrites any key already in resultMap, such as cmgrade, when the proxy
			// result uses the same name.
			resultMap.putAll(proxyMsgService.getSendDataByScene(send));
			resultMap.put("result", 1);

		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * Page size depends on the group's number of members (its total). Above 100000 it is 5000, from 20001 to
	 * 100000 it is 2000, and otherwise it is 500. For example, 45000 members at 2000 each gives 23
	 * pages. An empty list creates no task rows, but the queue step still runs. Exceptions are
	 * only printed.
	 */
	public void getGrupList(ServiceSession session, String grp) {
		JSONObject jsonparam = new JSONObject();
		jsonparam.put("cgid", grp);
		jsonparam.put("pageSize", 10);
		jsonparam.put("pageIndex", 0);
		int pageSize = 0;
		int pageIndex = 0;
		try {
			// This first call uses page size 10; only total from its reply drives the paging
			// below.
			ServiceResponse sendRequest = RestClientUtils.getRestUtils().sendRequest(session,
					"custgrp.catalog.data.listCustgrpMember", jsonparam.toJSONString());
			Object data = sendRequest.getData();
			JSONObject parseObject = JSON.parseObject(data.toString());
			JSONArray cidList = parseObject.getJSONArray("data");
			int total = parseObject.getIntValue("total");
			if (total > 100000) {
				pageSize = 5000;
			} else if (total > 20000 && total <= 100000) {
				pageSize = 2000;
			} else {
				pageSize = 500;
			}
			// Rounding up adds a final partial page, and a total of 0 gives 0 pages.
			int page = (int) Math.ceil((double) total / pageSize);
			jsonparam.put("pageSize", pageSize);
			//插入到队列发送记录管理表中
			for (int i = 0; i < page; i++) {
				// Each page becomes one task row with status N, a new taskno, a 0-based page_no
				// and the chosen size.
				Map<String, Object> taskMap = new HashMap<String, Object>();
				taskMap.put("taskno", UUID.getIds(comSrv.getSelfId()));
				taskMap.put("page_no", i);
				taskMap.put("page_size", pageSize);
				taskMap.put("status", "N");
				smbDeliveryExtMapper.insertTaskManage(taskMap);
			}
			//MQ队列生成器
			List<Map<String, Object>> mqdata = smbDeliveryExtMapper.selectTaskManage(new HashMap<String, Object>());
			// selectTaskManage gets an empty filter, so every row it returns is queued, not only
			// the rows inserted above. The message key is taskno followed by page_no; taskno X
			// with page 3 gives X3.
			for (Map<String, Object> map : mqdata) {
				String keyValue = String.valueOf(map.get("taskno")) + String.valueOf(map.get("page_no"));
				JSONObject cobj = JSONObject.parseObject(JSON.toJSONString(map));
				TaskProducer.produce(session.getEnt_id(), "CGRP", "CGRP", keyValue, cobj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据关键字组装模板内容
	private String getTemplate(JSONArray tempateWxKeys, SmbTempletdef smbTempletdef, String flag,
			JSONObject templateDef) {
		// Builds the stored template content as JSON; the true argument makes fastjson keep
		// insertion order. For flag "0" it adds touser ${openid}, url from xqurl and, when ext is
		// non-empty, a miniprogram block holding ext_appid from the request and ext as pagepath.
		// For every flag it adds template_id ${template_id} and a data object with one entry per
		// key row.
		JSONObject wxtemp = new JSONObject(true);
		JSONObject wxdetail = new JSONObject(true);
		if (flag.equals("0")) {
			wxtemp.put("touser", "${openid}");
			wxtemp.put("url", smbTempletdef.getXqurl());
			if (smbTempletdef.getExt() != null && !smbTempletdef.getExt().equals("")) {
				JSONObject miniprogram = new JSONObject(true);
				miniprogram.put("appid", templateDef.get("ext_appid"));
				miniprogram.put("pagepath", smbTempletdef.getExt());
				wxtemp.put("miniprogram", miniprogram);
			}
		}
		wxtemp.put("template_id", "${template_id}");
		// Each key row becomes data[gjz] = {value}. With cz "1" the value is zdbm as typed;
		// otherwise it is ${xxbm} from getKeywordByBm, or an empty string when no keyword matches.
		// Example: gjz first, cz "0" and a zdbm that resolves to xxbm name give data.first.value
		// ${name}.
		for (int i = 0; i < tempateWxKeys.size(); i++) {
			JSONObject wxValue = new JSONObject(true);
			// equals is called on the cz value, so a key object without cz throws, and the calling
			// save returns result 0.
			if (tempateWxKeys.getJSONObject(i).getString("cz").equals("1")) {
				wxValue.put("value", tempateWxKeys.getJSONObject(i).getString("zdbm"));
			} else {
				wxValue.put("value", getKeywordByBm(tempateWxKeys.getJSONObject(i).getString("zdbm"), smbTempletdef.getEntId()));
			}
			wxdetail.put(tempateWxKeys.getJSONObject(i).getString("gjz"), wxValue);
		}
		wxtemp.put("data", wxdetail);
		return wxtemp.toJSONString();
	}

	/**
	 * 查询所有小程序appid
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getMiniproAppid(ServiceSession session, JSONObject params) {
		// On success the appid list itself is stored under result, while a failure stores 0 there.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			List<Map<String, Object>> miniproAppid = smbDeliveryExtMapper.getMiniproAppid();
			resultMap.put("result",miniproAppid);
		} catch (Exception e) {
			resultMap.put("result", 0);
			e.printStackTrace();
		}
		return ServiceResponse.buildSuccess(resultMap);
	}


	// 查询关键字名字
	private String getKeywordByBm(String bm ,String entId) {
		// Finds the keyword by enterprise and zdbm and returns its xxbm wrapped as ${xxbm}, or an
		// empty string when none exists.
		String keyword = "";
		SmbKeywords smbKeywords = new SmbKeywords();
		smbKeywords.setEntId(entId);
		smbKeywords.setZdbm(bm);
		SmbKeywords smbKeywords2 = smbKeywordsMapper.selectByPrimaryKey(smbKeywords);
		if (smbKeywords2 != null) {
			keyword = "${" + smbKeywords2.getXxbm() + "}";
		}
		return keyword;
	}
	
	/**
	 * Fills impcid for one member with cid, sfxt 1, copenid, cmobile and appid, then updates the
	 * delivery member row with it. Openid and mobile are taken from custmember only when some
	 * tempList row with the same CID has an empty or null copenid or cmobile; otherwise they stay
	 * empty strings.
	 */
	public Map<String, Object> getcust(Map<String, Object> custmember, Map<String, Object> impcid, List<Map<String, Object>> tempList) {
		impcid.put("cid", custmember.get("cid"));
		impcid.put("sfxt", 1);
		String copenid = "";
		String cmobile = "";
		String appid = "";
		for (Map<String, Object> tem : tempList) {
			// String.valueOf turns null into the text "null", which is not empty, so the separate
			// null test is what catches missing values.
			if (StringUtils.isEmpty(String.valueOf(tem.get("copenid")))|| tem.get("copenid") == null) {
				if(custmember.get("cid").equals(tem.get("CID"))) {
                	if(!StringUtils.isEmpty(custmember.get("copenid"))) {
                		// copenid may hold appid and openid joined by #-#. For example, A#-#B
                		// gives appid A and openid B, while a plain B gives openid B and leaves
                		// appid empty. Parts after the second are ignored.
                		String[] arr = String.valueOf(custmember.get("copenid")).split("\\#\\-\\#");
                		if(arr.length > 1) {
                			copenid = arr[1].trim();
                			appid = arr[0].trim();
                		}else {
                			copenid = arr[0].trim();
                		}
                	} 
                }
         }
		  if(StringUtils.isEmpty(String.valueOf(tem.get("cmobile")))|| tem.get("cmobile") == null) {
         	 if(custmember.get("cid").equals(tem.get("CID"))) {
         		 if(!StringUtils.isEmpty(custmember.get("cmmobile1"))) {
                 	 cmobile = String.valueOf(custmember.get("cmmobile1"));
         		 }  
         	 }
          }
		}
         impcid.put("copenid", copenid);
         impcid.put("cmobile", cmobile);
         impcid.put("appid", appid);
        //更新消息发送名单中的值
		smbDeliveryExtMapper.updateDeliverymemByTdbh(impcid);
		return impcid;
	}

	/**
	 * Runs on the taskExecutor pool when invoked through the Spring proxy, so the caller returns
	 * before it finishes. It clears count rows for the task's tdbh and loads key rows by the
	 * definition's mbbh, passed under the cjbm key. It builds a comma list such as {cb.a},{cb.b}
	 * from rows with a non-empty bm. Finally it sets zt Y on the delivery definition and writes it
	 * back.
	 */
	@Async("taskExecutor")
	public void saveDeliveryCnt(SmbDeliverytask smbDeliverytask, SmbDeliverydef smbDeliverydef, ServiceSession session,
			List<SmbTempletdef> smbTempletdefs) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tdbh", smbDeliverytask.getTdbh());
		map.put("cjbm", smbDeliverydef.getMbbh());
		this.deleteCntByMbbh(smbDeliverytask.getTdbh());
		List<String> paramCol = new ArrayList<String>();
		List<Map<String, Object>> gjzList = smbDeliveryExtMapper.selectGjzAndXxbmByMbbh(map);
		for (Map<String, Object> gjz : gjzList) {
			if (gjz.get("bm") != null && !gjz.get("bm").equals("")) {
				String col = "{cb." + String.valueOf(gjz.get("bm")) + "}";
				paramCol.add(col);
			}
		}
		// String.join on an empty list gives an empty string.
		String paramColValue = String.join(",", paramCol);
		map.put("paramCol", paramColValue);
		// The whole definition object passed in is written back, so any other values it carries
		// are saved along with zt.
		smbDeliverydef.setZt("Y");
		smbDeliverydefMapper.updateByPrimaryKey(smbDeliverydef);
	}

	/**
	 * Despite the method name, the value is matched against tdbh.
	 */
	public void deleteCntByMbbh(String tdbh) {
		// The criteria holds only tdbh, so count rows with this tdbh are removed for every
		// enterprise.
		SmbDeliverycntCriteria smbDeliverycntCriteria = new SmbDeliverycntCriteria();
		smbDeliverycntCriteria.createCriteria().andTdbhEqualTo(tdbh);
		smbDeliverycntMapper.deleteByCriteria(smbDeliverycntCriteria);

	}

	/**
	 * Builds one send message for a member from the key rows, choosing the format by the first
	 * row's mblx. For "0", the WeChat type, data maps each xxbm to the member's value plus
	 * template_id (the first row's mbbh) and the openid and appid from getcust, and scene is the
	 * cjbm of the last row. For "1", the SMS type, param joins one value per row with ##, and
	 * phone, templateId and log_seq are set. Any other mblx, or an empty list, returns an empty
	 * object.
	 */
	public JSONObject getKeyList(List<Map<String, Object>> gjzList, Map<String, Object> member,
			Map<String, Object> delmember, List<Map<String, Object>> temList, String templateId, Map<String, Object> getcust) {
		JSONObject sendMsg = new JSONObject();
		JSONObject data = new JSONObject();
		String mblx = "";
		String mbbh = "";
		if (gjzList.size() > 0) {
			mblx = String.valueOf(gjzList.get(0).get("mblx"));
			mbbh = String.valueOf(gjzList.get(0).get("mbbh"));
		}
		if (mblx.equals("0")) {
			for (Map<String, Object> gjz : gjzList) {
				// The member value is looked up by the xxbm object itself, so a missing value puts
				// null under that key.
				data.put(String.valueOf(gjz.get("xxbm")), member.get(gjz.get("xxbm")));
				sendMsg.put("scene", gjz.get("cjbm"));
			}
			data.put("template_id", mbbh);
			data.put("openid", getcust.get("copenid"));
			data.put("appid", getcust.get("appid"));
			sendMsg.put("from", "handle");
			sendMsg.put("log_seq", UUID.getIds(comSrv.getSelfId()));
			sendMsg.put("data", data);
		} else if (mblx.equals("1")) {
			List<String> skeyList = new ArrayList<String>();
			// Per row, an empty bm adds zdbm as literal text, bm hyxx adds the member's xxbm value
			// or - when it is null, and any other bm adds -. Example: rows (no bm, zdbm Hi) and
			// (bm hyxx, member value 100) give param Hi##100.
			for (Map<String, Object> gjz : gjzList) {
				if (gjz.get("bm") != null && !gjz.get("bm").equals("")) {
					if (gjz.get("bm").equals("hyxx")) {
						String val = "-";
						if (member.get(gjz.get("xxbm")) == null) {
							val = "-";
						} else {
							val = String.valueOf(member.get(gjz.get("xxbm")));
						}
						skeyList.add(val);
					}else {
						skeyList.add("-");
					}
				} else {
					skeyList.add(String.valueOf(gjz.get("zdbm")));
				}
			}
			String param = String.join("##", skeyList);
			sendMsg.put("param", param);
			sendMsg.put("phone", getcust.get("cmobile"));
			sendMsg.put("templateId", templateId);
			sendMsg.put("log_seq", UUID.getIds(comSrv.getSelfId()));
		}

		return sendMsg;
	}

	/**
	 * Same message shapes as getKeyList without member data. WeChat data fields get empty strings,
	 * skipping rows with no xxbm. Each SMS row with a bm becomes -, and rows without bm keep zdbm.
	 * The phone comes from delmember's CMOBILE key, and templateId is passed through.
	 */
	public JSONObject getNullKeyList(List<Map<String, Object>> gjzList, Map<String, Object> delmember,
			String templateId) {
		JSONObject sendMsg = new JSONObject();
		JSONObject data = new JSONObject();
		String mblx = "";
		String mbbh = "";
		if (gjzList.size() > 0) {
			mblx = String.valueOf(gjzList.get(0).get("mblx"));
			mbbh = String.valueOf(gjzList.get(0).get("mbbh"));
		}
		if (mblx.equals("0")) {
			for (Map<String, Object> gjz : gjzList) {
				if (gjz.get("xxbm") != null && !gjz.get("xxbm").equals("")) {
					data.put(String.valueOf(gjz.get("xxbm")), "");
				}
				sendMsg.put("scene", gjz.get("cjbm"));
			}
			data.put("template_id", mbbh);
			data.put("openid", "");
			data.put("appid", "");
			sendMsg.put("from", "handle");
			sendMsg.put("log_seq", UUID.getIds(comSrv.getSelfId()));
			sendMsg.put("data", data);
		} else if (mblx.equals("1")) {
			List<String> skeyList = new ArrayList<String>();
			for (Map<String, Object> gjz : gjzList) {
				if (gjz.get("bm") != null && !gjz.get("bm").equals("")) {
					skeyList.add("-");
				} else {
					skeyList.add(String.valueOf(gjz.get("zdbm")));
				}
			}
			String param = String.join("##", skeyList);
			sendMsg.put("param", param);
			sendMsg.put("phone", delmember.get("CMOBILE"));
			sendMsg.put("templateId", templateId);
			sendMsg.put("log_seq", UUID.getIds(comSrv.getSelfId()));
		}

		return sendMsg;
	}

}
