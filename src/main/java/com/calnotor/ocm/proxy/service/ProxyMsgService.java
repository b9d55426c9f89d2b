/*
 * Builds the data behind outbound customer messages and turns queue or HTTP requests into common
 * messages for the translation and delivery services. Operator names, account type names, market
 * names and market WeChat app ids are read through mappers and kept in shared CacheMsgPool caches,
 * filled with a check, lock, recheck pattern. Identity methods load a customer's identity rows,
 * split them by idtype into openid, unionid and mobile rows, and choose openids by matching the
 * market's app id. doSendMsg reads a scene's keyword configuration and sends either given rows or
 * every paged deliver member as SEND tasks through TaskProducer. getMqMessageList expands a topic
 * into configured scenes and hands one JSON per scene and record to the translation bean, while
 * the scene helpers reshape record data and mark it with status "99".
 */
package com.calnotor.ocm.proxy.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.smbus.comm.CacheMsg;
import com.calnotor.ocm.proxy.comm.CacheMsgPool;
import com.calnotor.ocm.proxy.comm.JsonTransUtil;
import com.calnotor.ocm.proxy.dao.ocmaccnt.AccntMapper;
import com.calnotor.ocm.proxy.dao.ocminfo.CustMapper;
import com.calnotor.ocm.proxy.dao.ocmmdm.MdmMapper;
import com.calnotor.ocm.proxy.dao.ocmsmbus.SmbusMapper;
import com.calnotor.ocm.proxy.dao.ompconfig.OmpConfigMapper;
import com.calnotor.ocm.proxy.entity.CommonMessage;
import com.calnotor.ocm.proxy.entity.PreDeliverData;
import com.calnotor.ocm.proxy.intl.ProxyMessageTransDataService;
import com.calnotor.ocm.proxy.intl.ProxyTransMsgService;
import com.calnotor.ocp.common.util.EnvironmentParaUtils;
import com.calnotor.ocp.taskcore.message.Message;
import com.calnotor.ocp.taskcore.service.TaskProducer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Service;

/**
 * Registered under ProxyCommService.MsgServiceName, the same bean name getSendDataByScene uses to
 * fetch this service back from ProxyApplicationContext.
 */
@Service(ProxyCommService.MsgServiceName)
public class ProxyMsgService {

	// 日志记录
	private Logger logger = LoggerFactory.getLogger(ProxyMsgService.class);

	// 帐务数据语句
	@Autowired
	private AccntMapper accntMapper;

	// 客户信息语句
	@Autowired
	private CustMapper custMapper;

	// ompconfig数据语句
	@Autowired
	private OmpConfigMapper ompconfigMapper;

	// mdm数据语句
	@Autowired
	private MdmMapper mdmMapper;
	
	/**
	 * Source of scene keyword configuration, deliver member counts and pages, MQ tasks, message
	 * templates and trace logs.
	 */
	@Autowired
	private SmbusMapper smbusMapper;

	// 静态缓存:操作员名称
	private CacheMsg cacheOptype = CacheMsgPool.get(CacheMsgPool.CACHE_ACCNTOP_ID);
	// 静态缓存:帐户类别名称
	private CacheMsg cacheAccnttype = CacheMsgPool.get(CacheMsgPool.CACHE_ACCNTTYPE_ID);
	// 静态缓存:市场名称
	private CacheMsg cacheMktname = CacheMsgPool.get(CacheMsgPool.CACHE_MKTNAME_ID);
	// 静态缓存:微信应用ID
	private CacheMsg cacheMktwechat = CacheMsgPool.get(CacheMsgPool.CACHE_MKTWECHAT_ID);

	/**
	 * 根据操作员代码获取操作员名称
	 * 
	 * @param ent_id
	 * @param optid
	 * @return
	 */
	public String getOptname(String ent_id, String optid) {

		// 查询缓存数据
		String key = ent_id + optid;
		// The key is a plain concatenation with no separator, e.g. ent_id "1" and optid "23" give
		// "123".
		String optype = (String) cacheOptype.get(key);

		// An empty cached name counts as a miss here, so an operator with no row is queried again
		// on each call; the lookup is repeated inside the lock so only one thread queries for a
		// miss while others wait and then reuse its result.
		if (optype == null || "".equals(optype)) {
			synchronized (cacheOptype) {
				optype = (String) cacheOptype.get(key);

				// 更新缓存数据
				if (optype == null || "".equals(optype)) {

					// CaseInsensitiveMap lets the mapper read the parameters whatever case the
					// statement uses for their names.
					Map<String, String> param = new CaseInsensitiveMap();
					param.put("optid", optid);
					param.put("ent_id", ent_id);

					// Only the first row is used when the query returns several.
					List<Map<String, String>> list = accntMapper.listAccntoptype(param);

					if (!list.isEmpty()) {
						Map<String, String> row = list.get(0);
						optype = StringUtils.trim(row.get("optname"));
					} else {
						optype = "";
					}

					// The empty string is stored too, but the check above treats it as a miss, so
					// it does not stop a later reload.
					cacheOptype.put(key, optype);
				}
			}
		}

		return optype;
	}

	/**
	 * 根据市场代码获取市场所属微信APPID
	 * 
	 * @param ent_id
	 * @param mktid
	 * @return
	 */
	public String getWechatAppid(String ent_id, String mktid) {

		// 查询缓存数据
		String key = ent_id + mktid;
		String appid = (String) cacheMktwechat.get(key);

		logger.info("appid-1:{},{},{}", mktid, appid);
		// Unlike getOptname, only null is a miss, so an empty app id stored after an empty query
		// stays cached and is returned without querying again.
		if (appid == null) {
			synchronized (cacheMktwechat) {

				appid = (String) cacheMktwechat.get(key);

				// 更新缓存数据
				if (appid == null) {

					Map<String, String> param = new CaseInsensitiveMap();
					param.put("mktid", mktid);
					param.put("ent_id", ent_id);

					List<Map> list = ompconfigMapper.getMktconfig(param);

					if (!list.isEmpty()) {
						Map<String, String> row = list.get(0);
						// The appid column wins; when it is empty after trimming, the wechat
						// column is used instead.
						appid = StringUtils.trim(row.get("appid"));
						if ("".equals(appid))
							appid = StringUtils.trim(row.get("wechat"));
					} else {
						appid = "";
					}

					cacheMktwechat.put(key, appid);
				}
			}
		}

		return appid;
	}

	/**
	 * Reduces one identity row to a JSON with appid and openid; a null row gives both as empty
	 * strings, which is how callers with no openid row still get both keys.
	 */
	private JSONObject getOpenIdRow(Map row) {

		JSONObject rs = new JSONObject();

		if (row == null) {
			rs.put("appid", "");
			rs.put("openid", "");
			return rs;
		}

		String openid = StringUtils.trim(row.get("openid"));
		String appid = StringUtils.trim(row.get("appid"));
		String gh_state = StringUtils.trim(row.get("gh_state"));

		String idcode = StringUtils.trim(row.get("idcode"));
		// When the openid column is empty the value comes from idcode, split on the literal "#-#":
		// "A1#-#B2" gives appid A1 and openid B2, while "B2" alone sets only the openid and keeps
		// the appid column.
		if (openid.equals("")) {
			String[] arr = idcode.split("\\#\\-\\#");
			if (arr.length > 1) {
				appid = arr[0].trim();
				openid = arr[1].trim();
			} else {
				openid = arr[0].trim();
			}
		}

		// The gh_state column is the last fallback for the app id.
		if (appid.equals(""))
			appid = gh_state;

		rs.put("appid", appid);
		rs.put("openid", openid);

		return rs;
	}

	/**
	 * 根据客户代码查询客户凭证信息
	 * 
	 * @param ent_id
	 * @param cid
	 * @param mktid
	 * @return
	 */
	public Map<String, String> getIdentity(String ent_id, String cid, String mktid) {

		// Loads every identity row of the customer and returns one flat map of name, mobile(s),
		// chosen appid/openid and unionid.
		Map<String, String> param = new CaseInsensitiveMap();
		param.put("cid", cid);
		param.put("ent_id", ent_id);

		List<Map> list = custMapper.getCustidentity(param);
		// The caller's mktid decides which app id counts as the market's own when several openids
		// exist.
		String mktAppid = getWechatAppid(ent_id, mktid);
		Map<String, String> union = new CaseInsensitiveMap();
		Map<String, String> openid = new CaseInsensitiveMap();
		Map<String, String> mobile = new CaseInsensitiveMap();
		List<Map> openids = new ArrayList();
		List<Map> mobiles = new ArrayList();
		Map row = null;

		Map<String, String> result = new CaseInsensitiveMap();
		boolean first = true;
		for (Map r : list) {
			// Only the first row supplies cmname, cmmobile and cmmktid; later rows contribute only
			// by their idtype.
			if (first) {
				result.put("cmname", StringUtils.trim(r.get("cmname")));
				result.put("cmmobile", StringUtils.trim(r.get("cmmobile1")));
				result.put("cmmktid", StringUtils.trim(r.get("mktid")));
				first = false;
			}

			// String.valueOf lets a numeric idtype column compare as text; a null idtype becomes
			// "null" and matches no branch.
			String idtype = String.valueOf(r.get("idtype"));
			if ("5".equals(idtype)) {
				openids.add(r);
			} else if ("9".equals(idtype)) {
				// With several idtype 9 rows, the last one read wins.
				union.put("unionid", StringUtils.trim(r.get("idcode")));
			} else if ("2".equals(idtype)) {
				mobiles.add(r);
			}
		}

		// 生成多个手机号码,如果只有一个手机号码,则参数为mobile,
		// 否则第一个为mobile,其后依次为mobile0,mobile1...
		if (!mobiles.isEmpty()) {

			if (mobiles.size() == 1) {
				Map r = mobiles.get(0);
				mobile.put("mobile", StringUtils.trim(r.get("idcode")));
			} else {
				String end = "";
				// Trace for three mobile rows: i=0 writes "mobile" and sets end to "0", i=1 writes
				// "mobile0", i=2 writes "mobile1"; the index of a row names the key of the next
				// row.
				for (int i = 0; i < mobiles.size(); i++) {
					Map r = mobiles.get(i);
					mobile.put("mobile" + end, StringUtils.trim(r.get("idcode")));
					end = String.valueOf(i);
				}
			}
		}

		// 选取OpenId:优先市场微信渠道,其次任一有appid的渠道,最后取第一个openid
		if (!openids.isEmpty()) {
			// A customer with exactly one identity row uses it directly. With more rows, the
			// openid whose appid matches the market is preferred, then any openid with an appid,
			// then the first openid.
			if (list.size() == 1) {
				// openids is not empty, so a customer with a single identity row must have that
				// row as its openid row.
				row = list.get(0);
			} else {
				// The market match pass runs only when the market has an app id; appids are
				// compared as resolved by getOpenIdRow, including the idcode and gh_state
				// fallbacks.
				if (!"".equals(mktAppid)) {
					for (Map r : openids) {

						JSONObject ids = getOpenIdRow(r);
						String id = ids.getString("appid");

						if (id.equals(mktAppid)) {
							row = r;
							break;
						}
					}
				}

				if (row == null) {
					for (Map r : openids) {
						JSONObject ids = getOpenIdRow(r);
						String id = ids.getString("appid");

						if (!id.equals("")) {
							row = r;
							break;
						}
					}
				}

				if (row == null) {
					row = openids.get(0);
				}
			}
		}

		// 返回openid信息
		row = getOpenIdRow(row);
		// row now holds appid and openid, both empty when no openid row exists; mobile and union
		// are merged after them, so any same-named key is overwritten by the later map.
		openid.putAll(row);
		result.putAll(openid);
		result.putAll(mobile);
		result.putAll(union);
		return result;
	}

	/**
	 * 根据客户代码查询客户凭证信息
	 * 
	 * @param ent_id
	 * @param cid
	 * @param cmap
	 * @return
	 */
	public JSONObject getNewIdentity(String ent_id, String cid, Map<String, Object> cmap) {

		// Variant of getIdentity that copies only the member columns configured in cmap and
		// returns every chosen openid row instead of one.
		Map<String, String> param = new CaseInsensitiveMap();
		param.put("cid", cid);
		param.put("ent_id", ent_id);

		List<Map> list = custMapper.getCustidentity(param);

		JSONArray custlist = new JSONArray();

		String mktid = "";
		JSONObject union = new JSONObject();
		JSONObject openid = new JSONObject();
		JSONObject mobile = new JSONObject();
		List<Map> openids = new ArrayList();
		List<Map> mobiles = new ArrayList();
		Map row = null;

		JSONObject result = new JSONObject();
		boolean first = true;
		for (Map r : list) {

			if (first) {
				// 取第一行中配置的会员信息字段
				for (String key : cmap.keySet()) {
					// Values go through String.valueOf, so a configured column missing from the
					// row is returned as the text "null".
					result.put(key, String.valueOf(r.get(key)));
				}

				first = false;
			}

			// mktid is overwritten by each row, so the app id lookup below uses the market of the
			// last identity row read.
			mktid = String.valueOf(r.get("mktid"));

			String idtype = String.valueOf(r.get("idtype"));
			if ("5".equals(idtype)) {
				openids.add(r);
			} else if ("9".equals(idtype)) {
				union.put("unionid", StringUtils.trim(r.get("idcode")));
			} else if ("2".equals(idtype)) {
				mobiles.add(r);
			}
		}

		// Resolved after the loop because the market is not known until the rows have been read.
		String mktAppid = getWechatAppid(ent_id, mktid);

		// 生成多个手机号码,如果只有一个手机号码,则参数为mobile,
		// 否则第一个为mobile,其后依次为mobile0,mobile1...
		if (!mobiles.isEmpty()) {

			if (mobiles.size() == 1) {
				Map r = mobiles.get(0);
				mobile.put("mobile", StringUtils.trim(r.get("idcode")));
			} else {
				String end = "";
				for (int i = 0; i < mobiles.size(); i++) {
					Map r = mobiles.get(i);
					mobile.put("mobile" + end, StringUtils.trim(r.get("idcode")));
					end = String.valueOf(i);
				}
			}
		}

		List<Map<String, String>> rowList = new ArrayList<>();
		JSONArray jsonrow = new JSONArray();

		// 生成多个OpenId
		if (!openids.isEmpty()) {
			// A single identity row is taken as the openid row, as in getIdentity.
			if (list.size() == 1) {
				row = list.get(0);
				rowList.add(row);

			} else {
				// Unlike getIdentity, every openid with the market's app id is collected, not just
				// the first.
				if (!"".equals(mktAppid)) {
					for (Map r : openids) {

						JSONObject ids = getOpenIdRow(r);
						String id = ids.getString("appid");

						if (id.equals(mktAppid)) {

							rowList.add(r);
						}
					}
				}

				// Runs only when no row matched the market; then every openid with any app id is
				// kept.
				if (rowList.size() == 0) {
					for (Map r : openids) {
						JSONObject ids = getOpenIdRow(r);
						String id = ids.getString("appid");

						if (!id.equals("")) {
							rowList.add(r);
						}
					}
				}

				// With no app id on any openid row, only the first openid row is kept.
				if (rowList.size() == 0) {
					rowList.add(openids.get(0));
				}
			}

		}

		// 返回凭证信息
		result.put("row", rowList);
		// Besides the cmap fields, the result carries the raw identity maps under "row".
		return result;
	}

	/**
	 * 查询交易数据
	 * 
	 * @param ent_id
	 * @param tcol
	 * @param cmap
	 * @param tdata
	 * @return
	 */

	public JSONArray getTransactionData(String ent_id, Map<String, String> tcol, Map<String, Object> cmap,
			List<Map<String, Object>> tdata) {

		// Declared outside the loop; when cmap is null it stays null and no identity lookup is
		// made for any row.
		JSONObject newIdentity = null;
		JSONArray jsonArray = new JSONArray();

		for (Map<String, Object> map : tdata) {
			JSONObject cooper = new JSONObject();
			JSONObject data = new JSONObject();

			JSONObject param = new JSONObject();

			if (cmap != null) {
				// One identity query per transaction row, keyed by the row's cid.
				newIdentity = getNewIdentity(ent_id, String.valueOf(map.get("cid")), cmap);
			}

			for (String key : tcol.keySet()) {
				if (map.containsKey(key)) {
					// tcol is the caller's map and is rewritten with each row's values; only keys
					// present in the current row are copied into param.
					tcol.put(key, String.valueOf(map.get(key)));
					param.put(key, map.get(key));
				}
			}
			// 发送信息

			if (newIdentity != null) {
				// Identity fields go in first, so a transaction field with the same name replaces
				// them.
				cooper.putAll(newIdentity);
			}
			if (param != null) {
				cooper.putAll(param);
			}

			cooper.put("data", data);
			cooper.put("cjbm", map.get("scene"));
			cooper.put("from", "handle");
			// A fresh random UUID per row tags the message and makes up the task key below.
			cooper.put("log_seq", java.util.UUID.randomUUID());
			cooper.put("cid", map.get("cid"));
			jsonArray.add(cooper);

			String keyValue = String.valueOf(map.get("scene")) + cooper.getString("log_seq");
			// Each row is produced as its own SEND task; Long.parseLong throws
			// NumberFormatException when ent_id is not numeric.
			TaskProducer.produce(Long.parseLong(ent_id), "SEND", "SEND", keyValue,
					cooper);
		}
		return jsonArray;
	}

	// 公共发送数据
	public JSONObject getCommonData(String scene, String cid) {

		// Builds the same envelope fields the send paths use, without identity or data.
		JSONObject json = new JSONObject();
		json.put("cjbm", scene);
		json.put("from", "handle");
		json.put("log_seq", java.util.UUID.randomUUID());
		json.put("cid", cid);

		return json;
	}

	/**
	 * 根据客户代码和市场代码获取与市场对应的Openid
	 * 
	 * @param ent_id
	 * @param cid
	 * @param mktid
	 * @return
	 */
	public JSONObject getOpenId_bak(String ent_id, String cid, String mktid) {

		Map<String, String> param = new CaseInsensitiveMap();
		param.put("cid", cid);
		param.put("ent_id", ent_id);
		// Asks the mapper only for openid rows, so the selection below mirrors getIdentity without
		// its idtype split.
		param.put("idtype", "5"); // openid

		List<Map> list = custMapper.getCustidentity(param);
		String mktAppid = getWechatAppid(ent_id, mktid);
		Map row = null;

		if (!list.isEmpty()) {
			// Same three-step choice as getIdentity: single row, market app id match, any app id,
			// then the first row.
			if (list.size() == 1) {
				row = list.get(0);
			} else {
				if (!"".equals(mktAppid)) {
					for (Map r : list) {
						JSONObject ids = getOpenIdRow(r);
						String id = ids.getString("appid");

						if (id.equals(mktAppid)) {
							row = r;
							break;
						}
					}
				}

				if (row == null) {
					for (Map r : list) {
						JSONObject ids = getOpenIdRow(r);
						String id = ids.getString("appid");

						if (!id.equals("")) {
							row = r;
							break;
						}
					}
				}

				if (row == null) {
					row = list.get(0);
				}
			}
		}

		// An empty list leaves row null, giving empty appid and openid.
		return getOpenIdRow(row);
	}

	/**
	 * 根据市场代码查询市场名称
	 * 
	 * @param ent_id
	 * @param corp
	 * @param mktid
	 * @return
	 */
	public String getMktname(String ent_id, String corp, String mktid) {

		// Nulls are normalised so the key is stable, e.g. null corp and null ent_id with mktid
		// "M1" give "0M1".
		if (corp == null)
			corp = "";
		if (ent_id == null)
			ent_id = "0";

		// 查询缓存数据
		String key = ent_id + corp + mktid;
		Map row = (Map) cacheMktname.get(key);

		// A miss reloads all markets of the ent_id in one query rather than only the requested
		// one.
		if (row == null) {
			synchronized (cacheMktname) {
				row = (Map) cacheMktname.get(key);

				// 更新缓存数据
				if (row == null) {

					Map<String, String> param = new CaseInsensitiveMap();
					param.put("ent_id", ent_id);

					List<Map> mkts = mdmMapper.listMkt(param);
					// Clearing drops every cached market, including those of other ent_ids, before
					// this ent_id's markets are stored under ent_id + jygs + code.
					cacheMktname.clear();
					for (Map r : mkts) {
						String k = ent_id + StringUtils.trim(r.get("jygs")) + StringUtils.trim(r.get("code"));
						cacheMktname.put(k, r);
					}
					// A market not found after the reload is not cached, so the next call for it
					// reloads the whole list again and returns "".
					row = (Map) cacheMktname.get(key);
				}
			}
		}

		if (row != null) {
			return StringUtils.trim(row.get("name"));
		} else {
			return "";
		}
	}

	/**
	 * 查询帐户类别中文名称
	 * 
	 * @param ent_id
	 * @param groupid
	 * @param tid
	 * @return
	 */
	public String getAccntType(String ent_id, String groupid, String tid) {

		// 查询缓存数据
		String key = ent_id + groupid + tid;
		// Key is ent_id + groupid + tid concatenated; tid is sent to the mapper as "tid" and
		// groupid as "gid".
		String cname = (String) cacheAccnttype.get(key);

		// Only null is a miss; an empty name cached after an empty query is reused.
		if (cname == null) {
			synchronized (cacheAccnttype) {
				cname = (String) cacheAccnttype.get(key);

				// 更新缓存数据
				if (cname == null) {

					Map<String, String> param = new CaseInsensitiveMap();
					param.put("tid", tid);
					param.put("gid", groupid);
					param.put("ent_id", ent_id);

					List<Map> list = accntMapper.getAccnttype(param);

					if (!list.isEmpty()) {
						Map<String, String> row = list.get(0);
						cname = StringUtils.trim(row.get("name"));
					} else {
						cname = "";
					}

					cacheAccnttype.put(key, cname);
				}
			}
		}

		return cname;
	}
	
	/**
	 * 获取相关的消息数据
	 * @param scene
	 * @param ent_id
	 * @param tdata
	 */
	public void doSendMsg(String scene, String ent_id, List<Map<String, Object>> tdata) {

		Map<String, Object> map = new HashMap<>();
		map.put("cjbm", scene);
		// Keyword rows for the scene decide which member and transaction fields are sent.
		List<Map<String, Object>> keyWords = smbusMapper.selectKeywordByScene(map);

		// 会员信息配置
		Map<String, Object> cmap = new HashMap<>();
		// 交易信息配置
		Map<String, String> tmap = new HashMap<>();

		for (Map<String, Object> kmap : keyWords) {
			// Rows with bm "hyxx" name member fields and are kept only when xxbm is set; every
			// other row names a transaction field, even with a null xxbm, which becomes the key
			// "null".
			if (kmap.get("bm").equals("hyxx")) {
				if (kmap.get("xxbm") != null) {
					cmap.put(String.valueOf(kmap.get("xxbm")), "");
				}
			} else {
				tmap.put(String.valueOf(kmap.get("xxbm")), "");
			}
		}
		try {
			// Without given rows every deliver member is paged and sent; otherwise only the given
			// rows are.
			if (tdata == null) {
				getMaxResult(ent_id, cmap);
			} else {
				getTransactionData(ent_id, tmap, cmap, tdata);

			}

		} catch (InterruptedException e) {
			// Failures of the paged send are printed and not passed to the caller.
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 多线程切割数据
	 */
	public List<Map<String, Object>> getMaxResult(String ent_id, Map<String, Object> cmap)
			throws InterruptedException, ExecutionException {
		long start = System.currentTimeMillis();

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// 查询数据总数
		int count = smbusMapper.selectCountDeliverMember();
		int num = 100;
		int times = count / num;
		if (count % num != 0) {
			times++;
		}
		// 从1开始计数
		int pageNo = 1;
		// 线程取值
		List<Callable<List>> tasks = new ArrayList<Callable<List>>();

		for (int i = 0; i < times; i++) {
			// Each task gets its 1-based page number and the page size 100.
			Callable<List> task = new ThredQuery(pageNo, num);
			// 将查询机加入到线程中
			tasks.add(task);
			pageNo++;

		}
		// 创建
		ExecutorService executorService = Executors.newFixedThreadPool(15);
		// invokeAll blocks until every task finishes and returns futures in task order, so pages
		// are processed in order.
		List<Future<List>> futures = executorService.invokeAll(tasks);
		// 线程取出处理

		if (futures != null && futures.size() > 0) {
			for (Future<List> future : futures) {

				JSONArray jsonArray = new JSONArray();

				// A failed task's exception is rethrown wrapped in ExecutionException and ends the
				// loop.
				List<Map<String, Object>> list = future.get();

				for (Map<String, Object> map : list) {
					JSONObject jsonObject = new JSONObject();
					// Unlike getTransactionData, the identity is nested under "data" instead of
					// merged at the top level.
					JSONObject newIdentity = getNewIdentity(ent_id, StringUtils.trim(map.get("cid")), cmap);
					jsonObject.put("data", newIdentity);
					jsonObject.put("cjbm", map.get("scene"));
					jsonObject.put("from", "handle");
					jsonObject.put("log_seq", java.util.UUID.randomUUID());
					jsonObject.put("cid", map.get("cid"));
					jsonArray.add(jsonObject);

					String keyValue = String.valueOf(map.get("scene")) + jsonObject.getString("log_seq");
					TaskProducer.produce(Long.parseLong(ent_id), "SEND", "SEND",
							keyValue, jsonObject);
				}
			}
		}
		// Called after all futures are consumed so no queued page is abandoned.
		executorService.shutdown();

		long end = System.currentTimeMillis();
		System.out.println("线程查询数据用时:" + (end - start) + "ms");
		return result;
	}

	
	/**
	 * Delivers the members for the filter keys the caller puts in map.
	 */
	public List<Map<String, Object>> getDeliverData(Map<String, Object> map) {
		
		// 获取全场景
		return smbusMapper.selectDeliverMember(map);

	}
	
	/**
	 * 将接收到的队列消息按配置的场景转换为通用消息
	 * @return
	 */
	public List<CommonMessage> getMqMessageList(String topic, JSONObject ctx){
		
		List<CommonMessage> commonMessages = new ArrayList<CommonMessage>();  
		
		List<String> arrayList = new ArrayList<String>();
		StringBuilder  sb = new StringBuilder();
		sb.append("calnotor.mq.topic.");
		sb.append(topic);
		sb.append(".scene");
		// The scenes for a topic come from the comma-separated property
		// calnotor.mq.topic.<topic>.scene. A non-empty scene in ctx is appended after them.
		String envPra = EnvironmentParaUtils.getEnvPra(sb.toString(), "");
		// Splitting "A01,A02" gives two scenes, in configured order.
		String[] sceneArray = null;
		if (envPra != null) {
			sceneArray = envPra.split(",");
		}	
		for (String scene : sceneArray) {
			arrayList.add(scene);
		}
		
		// A non-null, non-empty ctx scene is added as one more scene after the configured ones.
		if (ctx.containsKey("scene") && ctx.get("scene") != null
					&& !ctx.get("scene").equals("")) {

				   arrayList.add(ctx.getString("scene"));
		}
		
		String keyvalue = ctx.getString("keyvalue");
		
		// The translation bean is fetched from the application context on each call.
		ProxyTransMsgService transSrv = (ProxyTransMsgService) ProxyApplicationContext.getInstance().
	    		getBean(ProxyCommService.MsgTransServiceName);
		
		List<JSONObject> datalist = new ArrayList<JSONObject>();
		// Account log messages are first regrouped by getAccountDataList, and each resulting
		// record makes one message with no scene key set.
		if (topic.equals("PACKACCNTLOGMSG")) {
			
			datalist = getAccountDataList(ctx, datalist);
			for (JSONObject data : datalist) {
				CommonMessage messages = new CommonMessage();
				JSONObject sceneObj = null;
				if(sceneArray != null) {
					sceneObj = new JSONObject();
					if (data.containsKey("cid")) {
						sceneObj.put("cid", data.getString("cid"));
					}	
					if (data.containsKey("ent_id")) {
						sceneObj.put("ent_id", data.getString("ent_id"));
					}
					if (data.containsKey("marker")) {
						sceneObj.put("marker", data.getString("marker"));
					}
					sceneObj.put("topic", topic);
					sceneObj.put("data", data);
					messages = transSrv.getTransData(sceneObj);
					commonMessages.add(messages);
				}
			}
		}else {
			
			// For any other topic ctx.data is the single record.
			JSONObject dataJson = ctx.getJSONObject("data");
			datalist.add(dataJson);
			
			
			CommonMessage messages = new CommonMessage();
			for (JSONObject data : datalist) {
				
				if(sceneArray != null) {
					// One message per scene: property "A01,A02" plus ctx scene "B1" produce three
					// messages for the record.
					for(int i=0;i<arrayList.size();i++) {
						 
						JSONObject sceneObj = new JSONObject();
						if (data.containsKey("cid")) {
							sceneObj.put("cid", data.getString("cid"));
						}	
						if (data.containsKey("ent_id")) {
							sceneObj.put("ent_id", data.getString("ent_id"));
						}
						if (data.containsKey("marker")) {
							sceneObj.put("marker", data.getString("marker"));
						}
						sceneObj.put("scene", arrayList.get(i));
						sceneObj.put("topic", topic);
						// each scene translates its own copy: the translation rewrites the data in place
						sceneObj.put("data", JSONObject.parseObject(data.toJSONString()));
						messages = transSrv.getTransData(sceneObj);
						commonMessages.add(messages);
					}					
				}
			}
		}
		
		return commonMessages;
	}
	
	/**
	 * Splits the account log rows in ctx.data by group_id: "04" rows are skipped, "01" rows are
	 * merged into one, all others are appended unchanged.
	 */
	private List<JSONObject> getAccountDataList(JSONObject dataJson, List<JSONObject> datalist) {
		
		//group_id为01的分组
		JSONArray groupScode = new JSONArray();
		JSONArray jsonArray = dataJson.getJSONArray("data");
		for (int i=0;i<jsonArray.size();i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			if (jsonObject.getString("group_id").equals("04")) {
				//异常数据,暂时不处理
			}else if(jsonObject.getString("group_id").equals("01")){
				
				groupScode.add(jsonObject);
			}else {
				
				datalist.add(jsonObject);
			}
		}
		double amount = 0.0;
		// After sorting, the first group "01" row becomes the one that carries the total.
		JSONArray jsonArraySort = JsonTransUtil.jsonArraySort(groupScode);
		for(int i=0;i<jsonArraySort.size();i++) {
			JSONObject sgObject = jsonArraySort.getJSONObject(i);
			amount += sgObject.getDoubleValue("amount");
		}
		DecimalFormat df = new DecimalFormat("#.00");    
		// Rounds the total to two decimals through text: 0.1 + 0.2 sums to 0.30000000000000004,
		// formats as ".30" and parses back as 0.3.
		amount = Double.parseDouble(df.format(amount));
		
		//个人积分数据汇总发送
		if (jsonArraySort.size()>0) {
			// The summed row is appended after the other groups, so all group "01" rows reach
			// translation as a single record.
			JSONObject groupObj = jsonArraySort.getJSONObject(0);
			groupObj.put("amount", amount);
			datalist.add(groupObj);
		}
		return datalist;
	}

	public JSONObject getScoreByGroup(JSONObject sceneObj) {

		JSONObject dataJson = sceneObj.getJSONObject("data");
		sceneObj.put("data", dataJson);
		//判断是积分中的那个场景A01-A04
		sceneObj = getScene(dataJson, sceneObj);
		sceneObj.put("status", "99");
		return sceneObj;
	}

	/**
	 * Reshapes a sale order record: the first order becomes the data and the customer and market
	 * ids move to the top level.
	 */
	public JSONObject getSalesOrder(JSONObject sceneObj) {

		JSONObject dataJson = sceneObj.getJSONObject("data");
		JSONArray jsonArray = dataJson.getJSONArray("saleorders");	
		JSONObject jsonObject = new JSONObject();
		// With no orders the empty object is used, so ent_id, market and cid are all null.
		if (jsonArray.size()>0) {
			jsonObject = jsonArray.getJSONObject(0);
		} 
		
		Map<String, Object> map = new HashMap<>();
		map.put("ent_id", jsonObject.getString("ent_id"));
		map.put("market", jsonObject.getString("market"));
		Map<String, Object> selectMktByCode = mdmMapper.selectMktByCode(map);
		// The order's consumers_id is used as the customer id.
		sceneObj.put("cid", jsonObject.getString("consumers_id"));
		sceneObj.put("ent_id", jsonObject.getString("ent_id"));
		sceneObj.put("target", 2);
		sceneObj.put("mktid", jsonObject.getString("market"));
		sceneObj.put("status", "99");
		
		//数据处理
		jsonObject.put("sale_date", longTodate(jsonObject.getString("sale_date")));
		// The market code in the data is replaced by its name only when the market is found.
		if (selectMktByCode != null) {
			jsonObject.put("market", selectMktByCode.get("name"));
			sceneObj.put("mktname", selectMktByCode.get("name"));
		}
		//处理销售退货时金额
		if ("4".equals(jsonObject.getString("invoice_type"))) {
			
			// Invoice type "4" amounts are rounded to a whole number and negated as text: 100.4
			// gives "-100", 100.5 gives "-101".
			jsonObject.put("ought_pay", "-"+Math.round(jsonObject.getDoubleValue("ought_pay")));
		}
		
		sceneObj.put("data", jsonObject);
	
		return sceneObj;
	}

	public JSONObject getCouponExpired(JSONObject sceneObj) {

		JSONObject dataJson = sceneObj.getJSONObject("data");
		String occur_buid = dataJson.getString("occur_buid");
		String src_buid = dataJson.getString("src_buid");
		String batch_id =dataJson.getString("batch_id");
		
		// Dates given as epoch milliseconds become yyyy-MM-dd; values already containing "-" pass
		// unchanged.
		String exp_date = longToday(String.valueOf(dataJson.get("exp_date")));
		String name =StringUtils.trim(dataJson.getString("name"));
		String eff_date = longToday(String.valueOf(dataJson.get("eff_date")));
		String day_nums =StringUtils.trim(dataJson.getString("day_nums"));
		
		//数据处理
		dataJson.put("exp_date", exp_date);
		dataJson.put("name", name);
		dataJson.put("eff_date", eff_date);
		dataJson.put("day_nums", day_nums);
				
		sceneObj.put("data", dataJson);
		// The coupon ids are copied to the top level next to the data.
		sceneObj.put("occur_buid", occur_buid);
		sceneObj.put("src_buid", src_buid);
		sceneObj.put("batch_id", batch_id);
		sceneObj.put("status", "99");
		
		return sceneObj;
	}

	
	/**
	 * Copies only the keys present; data is stored as its JSON text, and the key value is read
	 * from "keyValue" with a capital V.
	 */
	public CommonMessage getTransCommonMessage(JSONObject jsonObject) {
		
		CommonMessage commonMessage = new CommonMessage();
		if (jsonObject.containsKey("cid")) {
			commonMessage.setCid(jsonObject.getString("cid"));
		}
		if (jsonObject.containsKey("scene")) {
			commonMessage.setScene(jsonObject.getString("scene"));
		}
		if (jsonObject.containsKey("data")) {
			commonMessage.setData(jsonObject.getString("data"));
		}
		if (jsonObject.containsKey("ent_id")) {
			commonMessage.setEnt_id(jsonObject.getString("ent_id"));
		}
		if (jsonObject.containsKey("keyValue")) {
			commonMessage.setKeyvalue(jsonObject.getString("keyValue"));
		}
		if (jsonObject.containsKey("marker")) {
			commonMessage.setMarker(jsonObject.getString("marker"));
		}
		if (jsonObject.containsKey("mktid")) {
			commonMessage.setMktid(jsonObject.getString("mktid"));
		}
		if (jsonObject.containsKey("mktname")) {
			commonMessage.setMktname(jsonObject.getString("mktname"));
		}
		if (jsonObject.containsKey("from")) {
			commonMessage.setFrom(jsonObject.getString("from"));
		}
		return commonMessage;
	}
	
	/*
	 * 积分场景初始化
	 */
	private JSONObject getScene(JSONObject dataJson, JSONObject sceneObject) {
		
		String group_id = dataJson.getString("group_id");
		String occur_op = dataJson.getString("occur_op");
		String type_id = dataJson.getString("type_id");
		String ent_id = dataJson.getString("ent_id");
		String occur_buid = dataJson.getString("occur_buid");
		
		String scene = "";
		// Group "01" is scene A01 and gains the operator's name, looked up through the operator
		// cache.
		if ("01".equals(dataJson.getString("group_id"))) {
			
			//获取A01场景积分发送
			sceneObject.put("scene", "A01");

			String optname = getOptname(ent_id, occur_op);
			dataJson.put("optname", optname);
		}else if(("02".equals(group_id) || "05".equals(group_id)) && "04".equals(occur_op)){
			
			//A03 标识---
			String accnt_no = dataJson.getString("accnt_no");
			// Groups "02" and "05" with occur_op "04" are scene A03, with logdate formatted and
			// the account type name added.
			String accnttype = getAccntType(ent_id, group_id, type_id);
			dataJson.put("logdate", longTodate(String.valueOf(dataJson.get("logdate"))));
			dataJson.put("accnt_no", accnt_no);
			dataJson.put("accnttype", accnttype);
			sceneObject.put("scene", "A03");
			
		}else if(("02".equals(group_id) || "05".equals(group_id))){
			
			// Other "02"/"05" rows become A04 only when transtype is "01" and dealtype is "0"; any
			// other row, and any other group, gets no scene.
			if (("01".equals(dataJson.getString("transtype")) || "02".equals(dataJson.getString("transtype"))) 
					&& "01".equals(dataJson.getString("transtype")) && "0".equals(dataJson.getString("dealtype"))) {
				//获取A04场景积分发送
				String accnttype = getAccntType(ent_id, group_id, type_id);
				dataJson.put("logdate", longTodate(String.valueOf(dataJson.get("logdate"))));
				dataJson.put("accnt_no", dataJson.getString("accnt_no"));
				dataJson.put("accnttype", accnttype);
				sceneObject.put("scene", "A04");
			}
		}
		// Every group takes its market from occur_buid, and the market name is added only when the
		// market is found.
		sceneObject.put("mktid", dataJson.getString("occur_buid"));
		
		Map<String, Object> mktParam = new HashMap<String, Object>();
		
		mktParam.put("ent_id", ent_id);
		mktParam.put("market", occur_buid);
		Map<String, Object> selectMktByCode = mdmMapper.selectMktByCode(mktParam);
		if (selectMktByCode != null) {
			sceneObject.put("mktname", selectMktByCode.get("name").toString());
		}
		return sceneObject;
	}
	
	/**
	 * Wraps the scene in a single Message with status "0" and data {"scene": scene}.
	 */
	public List<Message> getHttpMessageList(String scene, String cid) {
		
		List<Message> messages = new ArrayList<Message>();		
		Message message = new Message();
		JSONObject sobj = new JSONObject();
		sobj.put("scene", scene);
		message.setStatus("0");
		message.setData(sobj.toJSONString());
		messages.add(message);
		
		return messages;
	}
	
	/**
	 * Reads application.properties from the classpath on each call; a missing key returns null and
	 * a read failure returns "".
	 */
	public static String getProperties(String keyWord) {
		
		Resource resource = new ClassPathResource("/application.properties");
		String property = "";
		try {
			Properties props = PropertiesLoaderUtils.loadProperties(resource);
			property = props.getProperty(keyWord);
			// 获得环境属性
			System.out.println(props.getProperty(keyWord));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return property;
	}

	/**
	 * Same keyword query as doSendMsg, returned without splitting.
	 */
	public List<Map<String, Object>> getKeyWords(String scene) {

		Map<String, Object> map = new HashMap<>();
		map.put("cjbm", scene);
		return smbusMapper.selectKeywordByScene(map);
	}
	
	public PreDeliverData getCustmember(PreDeliverData preDeliverData, CommonMessage commonMessage) {
		
		String predata = preDeliverData.getData();
		JSONObject pjdata = JSONObject.parseObject(predata);
		
		Map<String, Object> map = new HashMap<>();
		map.put("ent_id", preDeliverData.getEnt_id());
		map.put("cid", preDeliverData.getCid());
		// All identity rows of the customer, with no idtype filter.
		List<Map> custidentity = custMapper.getCustidentity(map);
		
		//保存凭证信息
		JSONArray WechatAppid = new JSONArray();
		String smktid = null;
		for (Map cust : custidentity) {
			
			// The raw column is compared with the String "5", so only a String value of "5" counts
			// as an openid row.
			if (cust.get("idtype").equals("5")) {
				JSONObject appidAndOpenid = getAppidAndOpenid(cust.get("idcode").toString());
				WechatAppid.add(appidAndOpenid);
			}
			
			// Market, phone and grade are overwritten row by row, so the last row carrying each
			// value wins.
			smktid = cust.get("mktid").toString();
			
			if (cust.get("cmmobile1") != null) {
				preDeliverData.setPhone(String.valueOf(cust.get("cmmobile1")));
			}
			if (cust.get("cmgrade") != null) {
				preDeliverData.setCustgrp(String.valueOf(cust.get("cmgrade")));
			}
		}
		preDeliverData.setSmktid(smktid);
		
		Map<String, Object> mktParam = new HashMap<String, Object>();
		mktParam.put("ent_id", preDeliverData.getEnt_id());
		mktParam.put("market", smktid);
		Map<String, Object> selectMktByCode = mdmMapper.selectMktByCode(mktParam);
		if (selectMktByCode != null) {
			preDeliverData.setSmktname(selectMktByCode.get("name").toString());
		}
		
		// When the message already has data, only the WeChat identities are added and the stored
		// data is left as it was.
		if (commonMessage.getData() != null) {
			
			preDeliverData.setWechatIdentify(WechatAppid);
			return preDeliverData;
		}
		
		//判断凭证信息
		boolean first = false;
		// Only the first identity row fills the data: each key already in the stored JSON takes
		// that row's value, e.g. {"cmname":""} gains the row's cmname.
		for (Map cust : custidentity) {
			
			if (!first) {
				for (Map.Entry<String, Object> entry : pjdata.entrySet()) {
					if (cust.containsKey(entry.getKey())) {
						pjdata.put(entry.getKey(),  cust.get(entry.getKey()));
					}
				}
				first = true;
			}
		}				
		
		preDeliverData.setWechatIdentify(WechatAppid);
		preDeliverData.setData(pjdata.toJSONString());
		return preDeliverData;
	}

	/**
	 * Same "#-#" split as getOpenIdRow without column fallbacks: "A1#-#B2" gives A1 and B2, "B2"
	 * gives an empty appid; parts after the second are ignored.
	 */
	public JSONObject getAppidAndOpenid(String idcode) {
		
		JSONObject jsonObject = new JSONObject();
		String appid = "";
		String openid = "";
		
		String[] arr = idcode.split("\\#\\-\\#");
		if (arr.length > 1) {
			appid = arr[0].trim();
			openid = arr[1].trim();
		} else {
			openid = arr[0].trim();
		}
		jsonObject.put("appid", appid);
		jsonObject.put("openid", openid);
		return jsonObject;
	}

	public List<Map<String, Object>> getMqTask(Map<String, Object> map) {

		return smbusMapper.selectMqTask(map);
	}

	/**
	 * For each deliver member of the scene, translates one message, saves it as pre-delivery data
	 * and writes a trace log row.
	 */
	public JSONObject getSendDataByScene(JSONObject params) {
		
		JSONObject jsonObject = new JSONObject();
		
		JSONObject json = new JSONObject();
		String scene = params.getString("scene");
		String ent_id = params.getString("ent_id");
		String tdbh = params.getString("tdbh");
		String marker = params.getString("marker");
		json.put("tdbh", tdbh);
		json.put("ent_id", ent_id);
		json.put("scene", scene);
		json.put("from", "http");

		ProxyMsgService msgSrv = (ProxyMsgService) ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgServiceName);
		ProxyTransMsgService transSrv = (ProxyTransMsgService) ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgTransServiceName);
		ProxyMessageTransDataService transData = (ProxyMessageTransDataService) ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgDataServiceName);

		// The deliver query is filtered by tdbh, ent_id, scene and from.
		Map<String, Object> deliverParam = JSONObject.toJavaObject(json, Map.class);
		try {
			List<Map<String, Object>> deliverData = msgSrv.getDeliverData(deliverParam);
			
			// json is reused across members, so cid, mktid and mktname are overwritten for each
			// one.
			for (Map<String, Object> cmap : deliverData) {
				json.put("cid", cmap.get("cid"));
				json.put("mktid", cmap.get("mktid"));
				json.put("mktname", cmap.get("mktname"));
				
				CommonMessage commonMessage = transSrv.getTransData(json);
				commonMessage.setBusinessKey(json.getString("tdbh"));
				commonMessage.setScene(json.getString("scene"));
				commonMessage.setMarker(marker);
				transData.savePreDeleveryData(commonMessage);
				
				Map logParam = new HashMap<>();
				// A random UUID without dashes, 32 hex characters, keys each trace log row.
				logParam.put("ph_key", java.util.UUID.randomUUID().toString().replace("-", ""));
				logParam.put("from_key", json.getString("tdbh"));
				logParam.put("msg_key", "SENDMSG-" + commonMessage.getKeyvalue());
				logParam.put("msg_type", json.getString("scene"));
				logParam.put("create_time", new Date());
				logParam.put("cid", commonMessage.getCid());
				msgSrv.insertMsgTracelog(logParam);
			}
			// returncode "0" is set only if every member was processed; an exception stops the
			// loop, leaves earlier saves in place and returns an object without returncode.
			jsonObject.put("returncode", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return jsonObject;
	}

	public JSONObject getSWSendDataByScene(JSONObject params) {
		
		JSONObject jsonObject = new JSONObject();
		JSONObject json = new JSONObject();
		
		// All request parameters pass through to translation, with from forced to "http".
		json.putAll(params);
		json.put("from", "http");

		ProxyTransMsgService transSrv = (ProxyTransMsgService) ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgTransServiceName);
		ProxyMessageTransDataService transData = (ProxyMessageTransDataService) ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgDataServiceName);

		try {
			
			CommonMessage commonMessage = transSrv.getTransData(json);
			commonMessage.setScene(json.getString("scene"));
			commonMessage.setMarker(json.getString("marker"));
			//写入数据库供HTTP接口提取
			jsonObject = transData.savePreDeleveryData(commonMessage);
			
			// Success adds returncode to the object returned by the save; on an exception the
			// returned object is empty.
			jsonObject.put("returncode", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return jsonObject;
	
	}
	
	public int deleteMqTask(Map<String, Object> map) {
		
		return smbusMapper.deleteMqTask(map);
	}
	
	public int insertMsgTem(Map<String, Object> map) {

		return smbusMapper.insertMsgTem(map);
	}
	
	public int insertMsgTracelog(Map<String, Object> map) {

		return smbusMapper.insertMsgTracelog(map);
	}

	public List<Map<String, Object>> selectSmbMsgBykey(Map<String, Object> map) {	
		
		return smbusMapper.selectSmbMsgBykey(map);
	}
	
	// 长整型转日期时间格式字符串
	public static String longTodate(String v) {
		// Null or empty gives ""; any value containing "-", such as a formatted date, is returned
		// as is.
		if (v == null || "".equals(v)) return "";
		if (v.indexOf("-") != -1) return v;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Non-numeric text makes Long.valueOf throw NumberFormatException; the result uses the JVM
		// default time zone, e.g. "0" is "1970-01-01 00:00:00" under UTC.
		Date date = new Date(Long.valueOf(v));
		return sdf.format(date);
	}
	
	// 长整型转日期格式字符串
	public static String longToday(String v) {
		// Same rules as longTodate but keeps only the date, e.g. "0" is "1970-01-01" under UTC.
		if (v == null || "".equals(v)) return "";
		if (v.indexOf("-") != -1) return v;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(Long.valueOf(v));
		return sdf.format(date);
	}

	public static void main(String[] args) {
	
	JSONObject order = new JSONObject();
	order.put("invoice_type", "4");
	order.put("ought_pay", 100.00);
	if (order.getString("invoice_type").equals("4")) {
		
		// Shows the return amount rule: 100.00 with invoice type "4" prints as "-100".
		order.put("ought_pay", "-"+Math.round(order.getDoubleValue("ought_pay")));
	}
	
	System.out.println(order);
	}
}
