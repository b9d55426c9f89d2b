/*
 * Turns raw JSON message strings into outgoing notification messages and builds send tasks from
 * them. Each translate method parses its input and reads member identity fields from a
 * ProxyMsgService fetched from the application context. It wraps them in a body under "data", next
 * to a scene code and a source tag, and returns null when the message should not be pushed. A
 * second flow works on PreDeliverData: getCommonMsgData creates it, getKey seeds an empty field
 * template for the scene, trans fills it from the message, and putNesData queues a SENDMSG task.
 * getKey must run before trans, because trans only fills keys that already exist.
 */
package com.calnotor.ocm.proxy.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.comm.UUIDUtils;
import com.calnotor.ocm.proxy.entity.CommonMessage;
import com.calnotor.ocm.proxy.entity.PreDeliverData;
import com.calnotor.ocp.taskcore.service.TaskProducer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslateMsg {

	private static Logger logger = LoggerFactory.getLogger(TranslateMsg.class);

	/**
	 * Scene is chosen from group_id, occur_op, transtype and dealtype. Group "01" gives A01. Group
	 * "02" or "05" gives A03 when occur_op is "04", or A04 when transtype is "01" and dealtype is
	 * "0". Every other 02/05 combination with transtype "01" or "02" returns null. Any remaining
	 * input is logged and returns null.
	 */
	public static JSONObject transAccntLog(String data) {
		ProxyMsgService msgSrv = (ProxyMsgService) ProxyApplicationContext.getInstance()
				.getBean(ProxyCommService.MsgServiceName);

		JSONObject dataJson = JSONObject.parseObject(data);
		
		String ent_id = StringUtils.trim(dataJson.getString("ent_id"));
		String cid = StringUtils.trim(dataJson.getString("cid"));
		String group_id = dataJson.getString("group_id");
		String occur_op = dataJson.getString("occur_op");
		String occur_buid = dataJson.getString("occur_buid");
		String src_buid = dataJson.getString("src_buid");
		/**获取消息生成时日志编号**/
		String log_seq = dataJson.getString("log_seq");
		String src = "accnt_log";// 消息源

		String transtype = dataJson.getString("transtype");
		String dealtype = dataJson.getString("dealtype");

		if ("01".equals(group_id)) {
			// The operator name is looked up only for the A01 scene.
			String optname = msgSrv.getOptname(ent_id, occur_op);
			String amount = StringUtils.trim(dataJson.getString("amount"));
			String tot_balance = StringUtils.trim(dataJson.getString("tot_balance"));
			Map<String, String> custIds = msgSrv.getIdentity(ent_id, cid, occur_buid);
			String openid = custIds.get("openid");
			// Only an empty-string openid triggers the retry with src_buid, not a null one. The
			// retry's result is used even if its openid is also empty.
			if ("".equals(openid)) {
				logger.warn("会员openid 没有找到:{},occur_buid={}", cid, occur_buid);
				custIds = msgSrv.getIdentity(ent_id, cid, src_buid);
			}
			logger.info("会员身份信息,{}, occur_buid={} ,src_buid={}", custIds.toString(), occur_buid, src_buid);
			JSONObject body = new JSONObject();
			// Identity entries go in first, so cid and the later keys overwrite any identity entry
			// with the same name.
			body.putAll(custIds);
			body.put("cid", cid);
			body.put("amount", amount);
			body.put("tot_balance", tot_balance);
            body.put("optname", optname);
			
			JSONObject sendMsg = new JSONObject();
			sendMsg.put("scene", "A01");
			sendMsg.put("from", src);
			/**放置日志编号**/
			sendMsg.put("log_seq", log_seq);
			sendMsg.put("data", body);
			logger.info("收到积分变更消息:{}", sendMsg.toJSONString());
			return sendMsg;
		} else if (("02".equals(group_id) || "05".equals(group_id)) && "04".equals(occur_op)) {
			String type_id = dataJson.getString("type_id");
			String logdate = dataJson.getString("logdate");
			String accnt_no = dataJson.getString("accnt_no");
			String accnttype = msgSrv.getAccntType(ent_id, group_id, type_id);
			Map<String, String> custIds = msgSrv.getIdentity(ent_id, cid, occur_buid);
			String openid = custIds.get("openid");
			if ("".equals(openid)) {
				logger.warn("会员openid 没有找到:{},occur_buid={}", cid, occur_buid);
				custIds = msgSrv.getIdentity(ent_id, cid, src_buid);
			}
			JSONObject body = new JSONObject();
			body.putAll(custIds);
			body.put("cid", cid);
			// logdate may arrive as epoch milliseconds or as already formatted text; longTodate
			// handles both.
			body.put("logdate", longTodate(logdate));
			body.put("accnt_no", accnt_no);
			body.put("accnttype", accnttype);

			JSONObject sendMsg = new JSONObject();
			sendMsg.put("scene", "A03");
			sendMsg.put("from", src);
			/**放置日志编号**/
			sendMsg.put("log_seq", log_seq);
			sendMsg.put("data", body);
			logger.info("收到卡券核销消息:{}", sendMsg.toJSONString());
			return sendMsg;
		} else if (("02".equals(group_id) || "05".equals(group_id)) && ("01".equals(transtype) || "02".equals(transtype))) {
			if ("01".equals(transtype) && "0".equals(dealtype)) {
				String type_id = dataJson.getString("type_id");
				String logdate = dataJson.getString("logdate");
				String accnt_no = dataJson.getString("accnt_no");
				String exp_date = dataJson.getString("exp_date");
				String amount = StringUtils.trim(dataJson.getString("amount"));
				String accnttype = msgSrv.getAccntType(ent_id, group_id, type_id);
				Map<String, String> custIds = msgSrv.getIdentity(ent_id, cid, occur_buid);
				String openid = custIds.get("openid");
				if ("".equals(openid)) {
					logger.warn("会员openid 没有找到:{},occur_buid={}", cid, occur_buid);
					custIds = msgSrv.getIdentity(ent_id, cid, src_buid);
				}
				JSONObject body = new JSONObject();
				body.putAll(custIds);
				body.put("cid", cid);
				body.put("logdate", longTodate(logdate));
				body.put("accnt_no", accnt_no);
				body.put("accnttype", accnttype);
				body.put("amount", amount);
				// Only the date part of exp_date is kept, unlike logdate, which keeps the time.
				body.put("exp_date", longToday(exp_date));

				JSONObject sendMsg = new JSONObject();
				sendMsg.put("scene", "A04");
				sendMsg.put("from", src);
				/**放置日志编号**/
				sendMsg.put("log_seq", log_seq);
				sendMsg.put("data", body);
				logger.info("收到卡券到账消息:{}", sendMsg.toJSONString());
				return sendMsg;
			} else if (("01".equals(transtype) && "1".equals(dealtype))
					|| ("02".equals(transtype) && "0".equals(dealtype))) {
			} else if ("02".equals(transtype) && "1".equals(dealtype)) {
			}
			return null;
		}
		logger.warn("忽略消息推送处理:{}", data);
		return null;
	}

	/**
	 * 消费订单信息
	 */
	public static JSONObject translateSaleOrder(String data) {
		JSONObject dataJson = JSONObject.parseObject(data);
		JSONArray ords = dataJson.getJSONArray("saleorders");
		if (ords.isEmpty()) {
			return null;
		}
		JSONObject row = ords.getJSONObject(0);
		String cid = StringUtils.trim(row.getString("consumers_id"));
		String billno = StringUtils.trim(row.getString("billno"));
		// An empty consumers_id marks a sale with no member, which is not pushed.
		if ("".equals(cid)) {
			logger.warn("非会员消费,忽略消息推送:billno={}", billno);
			return null;
		}

		ProxyMsgService msgSrv = (ProxyMsgService) ProxyApplicationContext.getInstance()
				.getBean(ProxyCommService.MsgServiceName);

		String src = "saleorder";// 消息源

		String ent_id = StringUtils.trim(row.getString("ent_id"));
		String ought_pay = StringUtils.trim(row.getString("ought_pay"));
		String sale_date = StringUtils.trim(row.getString("sale_date"));
		String mana_unit = StringUtils.trim(row.getString("mana_unit"));
		String market = row.getString("market");
		String mktname = msgSrv.getMktname(ent_id, mana_unit, market);
		// Identity is first looked up by the order's market. If openid is empty and the first
		// result has a non-empty cmmktid, the lookup is repeated with that cmmktid.
		Map<String, String> custIds = msgSrv.getIdentity(ent_id, cid, market);
		String openid = custIds.get("openid");
		if ("".equals(openid)) {
			logger.warn("会员openid 没有找到:{},market={}", cid, market);
			String mktid = StringUtils.trim(custIds.get("cmmktid"));
			if (!"".equals(mktid)) {
				logger.warn("会员openid 没有找到:{},mktid={}", cid, mktid);
				custIds = msgSrv.getIdentity(ent_id, cid, mktid);
			}
		}
		logger.info("会员身份信息,{}, market={}", custIds.toString(), market);
		JSONObject body = new JSONObject();
		body.putAll(custIds);
		body.put("cid", cid);
		body.put("sale_date", longTodate(sale_date));
		// mktid always carries the order's market, even when the identity came from the cmmktid
		// fallback.
		body.put("mktid", market);
		body.put("mktname", mktname);
		body.put("ought_pay", ought_pay);

		JSONObject sendMsg = new JSONObject();
		sendMsg.put("scene", "A02");
		sendMsg.put("from", src);
		// Sale orders carry billno instead of log_seq to identify the message.
		sendMsg.put("billno", billno);

		sendMsg.put("data", body);

		logger.info("收到消费订单消息:{}", sendMsg.toJSONString());
		return sendMsg;
	}

	/**
	 * 卡券到期
	 */
	public static JSONObject translateCouponExpired(String data) {

		JSONObject dataJson = JSONObject.parseObject(data);

		String ent_id = StringUtils.trim(dataJson.getString("ent_id"));
		String cid = StringUtils.trim(dataJson.getString("cid"));
		String occur_buid = dataJson.getString("occur_buid");
		String src_buid = dataJson.getString("src_buid");
		String batch_id = dataJson.getString("batch_id");
		String src = "coupon_expired";// 消息源

		ProxyMsgService msgSrv = (ProxyMsgService) ProxyApplicationContext.getInstance()
				.getBean(ProxyCommService.MsgServiceName);
		Map<String, String> custIds = msgSrv.getIdentity(ent_id, cid, occur_buid);
		String openid = custIds.get("openid");
		if ("".equals(openid)) {
			logger.warn("会员openid 没有找到:{},occur_buid={}", cid, occur_buid);
			custIds = msgSrv.getIdentity(ent_id, cid, src_buid);
		}
		logger.info("会员身份信息,{}, occur_buid={} ,src_buid={}", custIds.toString(), occur_buid, src_buid);
		// Both dates are cut to yyyy-MM-dd; epoch-millisecond inputs are converted first.
		String exp_date = longToday(dataJson.getString("exp_date"));
		String name = StringUtils.trim(dataJson.getString("name"));
		String eff_date = longToday(dataJson.getString("eff_date"));
		String day_nums = StringUtils.trim(dataJson.getString("day_nums"));
		JSONObject body = new JSONObject();
		body.putAll(custIds);
		body.put("cid", cid);
		body.put("exp_date", exp_date);
		body.put("name", name);
		body.put("eff_date", eff_date);
		body.put("day_nums", day_nums);
		
		/** 给batch_id数据加上天数标识 **/
		batch_id = batch_id+day_nums;

		JSONObject sendMsg = new JSONObject();
		sendMsg.put("scene", "A05");
		sendMsg.put("from", src);
		sendMsg.put("batch_id", batch_id);

		sendMsg.put("data", body);

		logger.info("收到卡券到期提醒消息:{}", sendMsg.toJSONString());
		return sendMsg;
	}

	/**
	 * Null or empty input gives "". Any value containing '-' is taken as already formatted and
	 * returned unchanged. Otherwise the value is parsed as epoch milliseconds and formatted in the
	 * JVM default time zone; non-numeric text throws NumberFormatException. For example, "0" gives
	 * "1970-01-01 00:00:00" under UTC.
	 */
	public static String longTodate(String v) {
		if (v == null || "".equals(v)) {
			return "";
		}
		if (v.indexOf("-") != -1) {
			return v;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 要转换的时间格式
		Date date = new Date(Long.valueOf(v));
		return sdf.format(date);
	}

	/**
	 * Same rules as longTodate, but the output has no time part. For example, "0" gives
	 * "1970-01-01" under UTC.
	 */
	public static String longToday(String v) {
		if (v == null || "".equals(v)) {
			return "";
		}
		if (v.indexOf("-") != -1) {
			return v;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // 要转换的时间格式
		Date date = new Date(Long.valueOf(v));
		return sdf.format(date);
	}
	
	public static PreDeliverData getCommonMsgData(CommonMessage commonMessage) {
		PreDeliverData preDeliverData= new PreDeliverData();
		preDeliverData.setCid(commonMessage.getCid());
		preDeliverData.setEnt_id(commonMessage.getEnt_id());
		preDeliverData.setFrom(commonMessage.getFrom());
		// log_seq is newly generated here, not copied from the incoming message. data stays unset
		// until getKey runs.
		preDeliverData.setLog_seq(UUIDUtils.getUUIDInOrderId());
		preDeliverData.setScene(commonMessage.getScene());
		preDeliverData.setBusinessKey(commonMessage.getBusinessKey());
		preDeliverData.setMktid(commonMessage.getMktid());
		preDeliverData.setMktname(commonMessage.getMktname());
		return preDeliverData;
	}
	
	/*
	 *  查询关键字段,并设置需要插入的数据结构最大限度数据
	 */
	public static PreDeliverData getKey(PreDeliverData preDeliverData) {
		JSONObject transData = new JSONObject();
		ProxyMsgService msgSrv = (ProxyMsgService) ProxyApplicationContext.getInstance()
				.getBean(ProxyCommService.MsgServiceName);
		List<Map<String, Object>> keyWords = msgSrv.getKeyWords(preDeliverData.getScene());
		for (Map<String, Object> kmap : keyWords) {
			if (kmap.get("xxbm") != null) {
				transData.put(String.valueOf(kmap.get("xxbm")), "");
			}
		}
		preDeliverData.setData(transData.toJSONString());
		return preDeliverData;
	}
	
	/*
	 *  填充数据
	 */
	public static PreDeliverData trans(PreDeliverData preDeliverData,String msgdata) {
		JSONObject data=JSONObject.parseObject(msgdata);
		JSONObject transData=JSONObject.parseObject(preDeliverData.getData());
		for( String key : transData.keySet()){
			if(data.containsKey(key)) {
				transData.put(key, data.get(key));
			}
		}
	    preDeliverData.setData(transData.toJSONString());
		return preDeliverData;
	}
	
	/*
	 * 保存数据
	 */
	public static void putNesData(PreDeliverData preDeliverData) {
		String keyValue = "";
		if(preDeliverData.getScene() != null) {
			// The task key is scene followed by log_seq, for example "A02" and "X1" give "A02X1".
			keyValue = preDeliverData.getScene()+preDeliverData.getLog_seq();
		}else {
			keyValue = preDeliverData.getLog_seq();
		}
		preDeliverData.setKeyValue(keyValue);
		// The payload snapshot is taken before ent_id defaults to "0". So the task payload keeps
		// the original, possibly null, ent_id, while the task itself is filed under 0.
		JSONObject parseObject = JSONObject.parseObject(JSONObject.toJSON(preDeliverData).toString());
		if(preDeliverData.getEnt_id() == null) {
			preDeliverData.setEnt_id("0");
		}
		// Only a non-empty scene produces a task, and ent_id must parse as an int.
		if(!(preDeliverData.getScene() == null || preDeliverData.getScene().equals(""))) {
			TaskProducer.produce(
					Integer.parseInt(preDeliverData.getEnt_id()),
					"SENDMSG", "SENDMSG",
					keyValue,
					parseObject);
		}
		
	}
	
	/*
	 *  获取用户信息
	 */
	public static PreDeliverData getCustMember(PreDeliverData preDeliverData,CommonMessage commonMessage) {
		ProxyMsgService msgSrv = (ProxyMsgService) ProxyApplicationContext.getInstance()
				.getBean(ProxyCommService.MsgServiceName);
		// Member details are filled by the message service from the common message.
		return msgSrv.getCustmember(preDeliverData,commonMessage);
	}
}
