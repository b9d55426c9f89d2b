/*
 * Turns an incoming JSON message into a list of SendMessage copies, one for each template left
 * after filtering. translateMessage(String,String,String) parses the JSON, loads the scene config
 * and definition through caches backed by infoSrv, and fills a SendMessage from the __smbus_*
 * fields. translateMessage(JSONObject,SendMessage) then fills any blank fields from the content
 * JSON and picks templates through getTemplets(SendMessage) and filterPolicy. It skips uuids
 * already delivered, renders each template and records the deliveries. Two static caches are
 * shared by every instance: scene entries keyed entid+scene plus "c" or "d", and template maps
 * keyed entid+scene. getVal and putVal read and write each value under its fixed name and under an
 * alias named in the scene config.
 */
package com.calnotor.ocm.smbus.service;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.smbus.comm.CacheMsg;
import com.calnotor.ocm.smbus.comm.CacheMsgPool;
import com.calnotor.ocm.smbus.comm.SendMessage;
import com.calnotor.ocm.proxy.service.StringUtils;
import com.calnotor.ocm.proxy.service.UUID;
import com.calnotor.ocm.smbus.entity.n.SmbScenedef;
import com.calnotor.ocm.smbus.entity.n.VsmbScenetempletWithBLOBs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("smbus.msg.service")
public class SmbusMsgService {

	private Logger logger = LoggerFactory.getLogger(SmbusMsgService.class);
	
	/**
	 * Per-scene template maps, keyed entid+scene; static, so every instance of this service reads
	 * and fills the same cache.
	 */
	private static CacheMsg cacheSceneTemplet = CacheMsgPool.get(CacheMsgPool.CACHE_SCENETEMPLET_ID);
	/**
	 * Holds two entries per scene: the parsed config JSON under key+"c" and the SmbScenedef under
	 * key+"d"; both loaders write the pair together.
	 */
	private static CacheMsg sceneCache = CacheMsgPool.get(CacheMsgPool.CACHE_SCENEDEF_ID);
	
	@Autowired
	private SmbusInfoService infoSrv;
	@Autowired
	private SmbCommService comSrv;
	
	/**
	 * 获取场景配置信息
	 * @param entid 机构号
	 * @param scene 场景代码
	 * @return 场景配置信息
	 */
	public JSONObject getScenecfg(String entid, String scene) {
		String key = entid + scene;
		// A hit returns at once without locking; only a miss takes the lock and reads through
		// infoSrv.
		JSONObject scKey = (JSONObject)sceneCache.get(key + "c");
		if(scKey == null) {
			synchronized (sceneCache) {
				SmbScenedef sc = infoSrv.getScene(entid,scene);
				// A missing scene is not cached, so each later call for it queries infoSrv again.
				if(sc == null) {
					return null;
				}
				String convert = StringUtils.trim(sc.getZh());
				// A blank getZh() is replaced by "{}" so the cached config is an empty object and
				// callers can still call getString on it.
				if(convert.equals("")) {
					convert = "{}";
				}
				scKey = JSONObject.parseObject(convert);
				sceneCache.put(key + "c", scKey);
				sceneCache.put(key + "d", sc);
			}
		}
		
		return scKey;	
	}
	
	/**
	 * 获取场景定义
	 * @param entid 机构号
	 * @param scene 场景代码
	 * @return 场景定义
	 */
	public SmbScenedef getScenedef(String entid, String scene) {
		String key = entid + scene;
		// translateMessage calls this after getScenecfg, which has already stored the "d" entry,
		// so that path normally hits the cache.
		SmbScenedef scDef = (SmbScenedef)sceneCache.get(key + "d");
		if(scDef == null) {
			synchronized (sceneCache) {
				scDef = infoSrv.getScene(entid,scene);
				String convert = StringUtils.trim(scDef.getZh());
				if(convert.equals("")) {
					convert = "{}";
				}
				JSONObject scKey = JSONObject.parseObject(convert);
				sceneCache.put(key + "c", scKey);
				sceneCache.put(key + "d", scDef);
			}
		}
		
		return scDef;	
	}
	
	/**
	 * 获取场景中可使用的模板列表
	 * @param entid 机构号
	 * @param scene 场景代码
	 * @return 模板列表
	 */
	public Map<String,VsmbScenetempletWithBLOBs> getTemplets(String entid, String scene) {
		String skey = entid + scene;
		Map<String,VsmbScenetempletWithBLOBs> templets = (Map<String,VsmbScenetempletWithBLOBs>)cacheSceneTemplet.get(skey);
		if(templets == null) {
			synchronized (cacheSceneTemplet) {
				List<VsmbScenetempletWithBLOBs> list = infoSrv.listScenetempletsUseful(entid,scene);
				// Keys are entid followed by getMbbh(); getTemplets(SendMessage) looks up the
				// entries of StringUtils.split(entId, templet) in this map, so those must be built
				// the same way to match.
				templets = new HashMap<String,VsmbScenetempletWithBLOBs>();
				
				for(VsmbScenetempletWithBLOBs s : list) {
					String key = entid + s.getMbbh();
					templets.put(key,s);
				}
				// An empty result is cached as an empty map, so a scene with no templates is not
				// queried again; the caller treats empty the same as missing.
				cacheSceneTemplet.put(skey, templets);
			}
		}
		
		return templets;
	}

	/**
	 * 获取可使用的模板,比较消息携带的模板编号和系统配置对应场景的模板编号
	 * @param msg 消息
	 */
	public Map<String,VsmbScenetempletWithBLOBs> getTemplets(SendMessage msg) {
		String entId = StringUtils.trim(msg.getEntId());
		String scene = StringUtils.trim(msg.getScene());
		String templet = StringUtils.trim(msg.getTemplet());
		String sn0 = StringUtils.trim(msg.getSn0());
		String sn1 = StringUtils.trim(msg.getSn1());
		String mktid = StringUtils.trim(msg.getMktid());
		String ext0 = StringUtils.trim(msg.getExt0());
		String ext1 = StringUtils.trim(msg.getExt1());

		// Each entry of this list is later used as a key into the template map, so an entry must
		// match the entid+getMbbh() key form to select anything.
		List<String> _templet = StringUtils.split(entId, templet);

		//获取系统配置中可使用的所有模板
		Map<String,VsmbScenetempletWithBLOBs> _templetRs = getTemplets(entId, scene);
				
		if(_templetRs == null || _templetRs.isEmpty()) {
			logger.warn("\u573a\u666f\u6ca1\u6709\u627e\u5230\u6a21\u677f\u5217\u8868:{}, {}", scene, msg);
			return null;
		}
		
		// Works on a copy because every filter below removes entries; removing from the cached map
		// would change the templates for all later messages of this scene.
		Map<String,VsmbScenetempletWithBLOBs> templets = new HashMap<String,VsmbScenetempletWithBLOBs>();
		templets.putAll(_templetRs);

		//1.如果msg携带有模板编号，则需要从系统配置中获取该场景配置的模板才可以使用
		//2.如果模板消息消息不携带模板编号 , 则默认读系统配置对应场景下的所有模板
		if(!_templet.isEmpty()) {
			// Requested templates that the scene does not configure are dropped silently; e.g. a
			// request for A and B where only A is configured keeps {A}, and a request matching
			// nothing leaves an empty map.
			Map<String,VsmbScenetempletWithBLOBs> st = new HashMap<String,VsmbScenetempletWithBLOBs>();
			
			for(String s : _templet) {
				if(templets.containsKey(s)) {
					st.put(s, templets.get(s));
				}
			}

			templets.clear();
			templets.putAll(st);
		}
		
		// Each template is removed at the first rule it fails; the remaining checks are skipped
		// with continue.
		Iterator<Map.Entry<String,VsmbScenetempletWithBLOBs>> iterator = templets.entrySet().iterator();
	    
	    while (iterator.hasNext()) {
	        Map.Entry<String,VsmbScenetempletWithBLOBs>  t = iterator.next();
	        VsmbScenetempletWithBLOBs tc = t.getValue();
	        
	        // 过滤模板内容为空的模板
	        String mbnr = tc.getMbnr();
	        if(mbnr == null || mbnr.equals("") || mbnr.trim().equals("")) {
		        iterator.remove();
	        	continue;
	        }
	        
	        //sn0,sn1过滤
	        String _sn0 = StringUtils.trim(tc.getTdsn0());
	        // A blank template value acts as a wildcard; a non-blank one must equal the message
	        // value exactly, e.g. getTdsn0() "01" with message sn0 "02" removes the template.
	        if(!_sn0.equals("") && !_sn0.equals(sn0)) {
	        	iterator.remove();
	        	continue;
	        }
	        	
	        String _sn1 = StringUtils.trim(tc.getTdsn1());
	        if(!_sn1.equals("") && !_sn1.equals(sn1)) {
	        	iterator.remove();
	        	continue;
	        }
	        	
	        //mktid,ext过滤
	        String _mktid = StringUtils.trim(tc.getTdmktid());
	        String _ext0 = StringUtils.trim(tc.getTdext0());
	        String _ext1 = StringUtils.trim(tc.getTdext1());
	        
	        // Unlike sn0 and sn1, mktid and the ext fields are tested with StringUtils.instr,
	        // passing the message value first and the template value second.
	        if(!_mktid.equals("") && !StringUtils.instr(mktid, _mktid)) {
	        	iterator.remove();
	        	continue;
	        }
	        
	        if(!_ext0.equals("") && !StringUtils.instr(ext0, _ext0)) {	        	
	        	iterator.remove();
	        	continue;
	        }
	        
	        // Last rule in the loop, so no continue is needed after the removal.
	        if(!_ext1.equals("") && !StringUtils.instr(ext1, _ext1)) {	        	
	        	iterator.remove();
	        }
	    }	    

		// The policy is set by translateMessage from the scene definition's getCl().
		String sp = msg.getPolicy(); 
		filterPolicy(sp, templets);
		
		return templets;
	}
	
	/**
	 * 根据发送渠道策略过滤发送渠道
	 * @param sp 策略编号
	 * @param templets 待发送渠道列表
	 */
	public void filterPolicy(String sp, Map<String,VsmbScenetempletWithBLOBs> templets) {
		// A null or empty policy means no channel filtering; the map is left as it is.
		if(sp == null || "".equals(sp)) {
			return;
		}
		
		// A non-numeric policy makes Integer.valueOf throw NumberFormatException; numbers without
		// a case, such as 1, reach default and change nothing.
		int policy = Integer.valueOf(sp);	
		String key = "";
		VsmbScenetempletWithBLOBs val = null;
		
		switch(policy) {
			case 0: { //指定渠道中取第1个
				// Keeps only the first entry in HashMap iteration order, which does not follow
				// insertion order; an empty map stays empty.
				Iterator<Map.Entry<String,VsmbScenetempletWithBLOBs>> iterator = templets.entrySet().iterator();
				
				if(iterator.hasNext()) {
					Map.Entry<String,VsmbScenetempletWithBLOBs> t = iterator.next();
					key = t.getKey();
					val = t.getValue();
				}
				
				templets.clear();
				if(val != null) {
					templets.put(key, val);
				}
				
				break;
			}
			
			case 2: { //公众号
				// Keeps only templates whose getTdlx() ends with "X"; a null getTdlx() counts as
				// no match. Cases 3, 4 and 5 do the same with "S", "F" and "B".
				Iterator<Map.Entry<String,VsmbScenetempletWithBLOBs>> it = templets.entrySet().iterator();
			    while (it.hasNext()) {
					Map.Entry<String,VsmbScenetempletWithBLOBs>  t = it.next();
					VsmbScenetempletWithBLOBs v = t.getValue();

					String tdlx = v.getTdlx();
					if(tdlx!=null && tdlx.endsWith("X")) {
						continue;
					}
					
					it.remove();
				}
			    				
				break;
			}
			
			case 3: { //短信
				Iterator<Map.Entry<String,VsmbScenetempletWithBLOBs>> it = templets.entrySet().iterator();
			    while (it.hasNext()) {
					Map.Entry<String,VsmbScenetempletWithBLOBs>  t = it.next();
					VsmbScenetempletWithBLOBs v = t.getValue();

					String tdlx = v.getTdlx();
					if(tdlx!=null && tdlx.endsWith("S")) {
						continue;
					}
					
					it.remove();
				}
			    				
				break;
			}
	
			case 4: { //FTP
				Iterator<Map.Entry<String,VsmbScenetempletWithBLOBs>> it = templets.entrySet().iterator();
			    while (it.hasNext()) {
					Map.Entry<String,VsmbScenetempletWithBLOBs>  t = it.next();
					VsmbScenetempletWithBLOBs v = t.getValue();

					String tdlx = v.getTdlx();
					if(tdlx!=null && tdlx.endsWith("F")) {
						continue;
					}
					
					it.remove();
				}
			    				
				break;
			}
	
			case 5: { //APP
				Iterator<Map.Entry<String,VsmbScenetempletWithBLOBs>> it = templets.entrySet().iterator();
			    while (it.hasNext()) {
					Map.Entry<String,VsmbScenetempletWithBLOBs>  t = it.next();
					VsmbScenetempletWithBLOBs v = t.getValue();

					String tdlx = v.getTdlx();
					if(tdlx!=null && tdlx.endsWith("B")) {
						continue;
					}
					
					it.remove();
				}
			    				
				break;
			}
	
			case 6: { //公众号优先
				// First pass only records whether at least one "X" template and at least one other
				// template exist.
				boolean isw = false;
				boolean iss = false;
			    
				Iterator<Map.Entry<String,VsmbScenetempletWithBLOBs>> it = templets.entrySet().iterator();
			    while (it.hasNext()) {
					Map.Entry<String,VsmbScenetempletWithBLOBs>  t = it.next();
					VsmbScenetempletWithBLOBs v = t.getValue();

					String tdlx = v.getTdlx();
					if(tdlx!=null && tdlx.endsWith("X")) {
						isw = true;
						continue;
					} 
					
					iss = true;
				}
				
				// Non-"X" templates are removed only when both kinds are present; e.g. {X, S}
				// becomes {X}, while {S, F} or {X} alone is left unchanged.
				if(isw && iss) {
					it = templets.entrySet().iterator();
				    while (it.hasNext()) {
						Map.Entry<String,VsmbScenetempletWithBLOBs>  t = it.next();
						VsmbScenetempletWithBLOBs v = t.getValue();	
						
						String tdlx = v.getTdlx();
						if(tdlx!=null && tdlx.endsWith("X")) {
							continue;
						}
						
						it.remove();
					}					
				}
				
				break;
			}
	
			case 7: { //短信优先
				boolean pis = false;
				boolean pfs = false;
			    
				// Same two-pass rule as case 6 with "S" as the preferred suffix: {S, X} becomes
				// {S}, and a map with no "S" template is kept whole.
				Iterator<Map.Entry<String,VsmbScenetempletWithBLOBs>> it = templets.entrySet().iterator();
			    while (it.hasNext()) {
					Map.Entry<String,VsmbScenetempletWithBLOBs>  t = it.next();
					VsmbScenetempletWithBLOBs v = t.getValue();

					String tdlx = v.getTdlx();
					if(tdlx!=null && tdlx.endsWith("S")) {
						pis = true;
						continue;
					} 
					
					pfs = true;
				}
				
				if(pis && pfs) {
					it = templets.entrySet().iterator();
				    while (it.hasNext()) {
						Map.Entry<String,VsmbScenetempletWithBLOBs>  t = it.next();
						VsmbScenetempletWithBLOBs v = t.getValue();	
						
						String tdlx = v.getTdlx();
						if(tdlx!=null && tdlx.endsWith("S")) {
							continue;
						}
						
						it.remove();
					}					
				}
				
				break;
			}
			
			default:
				break;				
		}
	}
	
	/**
	 * 根据场景配置得到实际值,处理fkey获取不到option的parameter的信息的情况
	 * @param val 输入的值
	 * @param key 参数名称
	 * @param ckey 场景配置对象
	 * @param param parameter信息集合
	 * @return 参数的值
	 */
	public String getVal(String val, String key, JSONObject ckey, JSONObject param) {
		// Order of precedence: a non-empty val, then param[key], then param[alias] where alias is
		// ckey[key]. Example: val "", no "__smbus_sn0" in param, ckey maps "__smbus_sn0" to
		// "shop", param "shop" is "A1", giving "A1". The result is never null.
		if(val == null || "".equals(val)) {
			val = param.getString(key);
			if(val == null || "".equals(val)) {
				String ck = ckey.getString(key);
				if(ck != null && !"".equals(ck)) {
					val = param.getString(ck);
				}
			}
		}
		
		if(val == null) {
			val = "";
		}
		
		return val;
	}
	
	/**
	 * 根据场景配置得到实际值,处理fkey获取不到option的parameter的信息的情况
	 * @param key 参数名称
	 * @param ckey 场景配置对象
	 * @param param parameter信息集合
	 * @return 参数的值
	 */
	public String getVal(String key, JSONObject ckey, JSONObject param) {
		// Same lookup as the four-argument version without an explicit value: param[key] first,
		// then param under the alias from ckey, and "" if both are missing.
		String v = param.getString(key);
		if(v == null || "".equals(v)) {
			String ck = ckey.getString(key);
			if(ck != null && !"".equals(ck)) {
				v = param.getString(ck);
			}
		}
		if(v == null) {
			v = "";
		}
		
		return v;
	}
		
	/**
	 * 向消息put值
	 * @param key 参数名称
	 * @param val 参数的值
	 * @param ckey 场景配置对象
	 * @param cn 配置的消息对象
	 */
	public void putVal(String key, String val, JSONObject ckey, JSONObject cn) {
		// Writing under both the fixed name and its configured alias lets a template refer to the
		// value by either name.
		cn.put(key, val);

		String ck = ckey.getString(key);
		if(ck != null && !"".equals(ck)) {
			cn.put(ck, val);
		}
	}
	
	
	/**
	 * 利用模板将外部消息转化为可以直接发送的消息列表
	 * @param fromChannel 来源渠道
	 * @param ctype  消息类型(纯文本,富文本...)
	 * @param message 消息内容
	 * @return 最终的消息列表
	 */
	public List<SendMessage> translateMessage(String fromChannel,String ctype,String message) {
		JSONObject ctx = JSONObject.parseObject(message);
		
		String scene = ctx.getString("scene");
		String ent_id = ctx.getString("ent_id");
		// A missing or empty ent_id becomes "0", which is then used for the cache keys and all
		// lookups.
		if(ent_id == null || "".equals(ent_id)) {
			ent_id = "0";
		}
		String skey = ent_id + scene;
		
		// 获取场景配置信息  eg:{"metadata_columns[4]":"__smbus_sn2","type":"33","bl":0,"__smbus_uuid":2,"type[0].fkey":"aa","__smbus_sn1":2,"__smbus_sn0":1,"ct":"INS"}
		JSONObject scKey = getScenecfg(ent_id,scene);
		
		// An unknown scene returns null rather than an empty list.
		if(scKey == null) {
			logger.warn("\u5ffd\u7565\u6570\u636e,\u573a\u666f\u4e0d\u5b58\u5728:{},{}",skey, message);
			return null;
		}
		SmbScenedef scDef = getScenedef(ent_id,scene);
		
		// These values come from the top-level message JSON, looked up by fixed name and then by
		// alias; blanks are filled later from the content JSON.
		String sn0 = getVal("__smbus_sn0",scKey,ctx);
		String sn1 = getVal("__smbus_sn1",scKey,ctx);
		String src = getVal("__smbus_src",scKey,ctx);
		String templet = getVal("__smbus_templet",scKey,ctx);
		String msgBody = getVal("__smbus_msgBody",scKey,ctx);
		String uuid = getVal("__smbus_uuid",scKey,ctx);
		String mktid = getVal("__smbus_mktid",scKey,ctx);
		String ext0 = getVal("__smbus_ext0",scKey,ctx);
		String ext1 = getVal("__smbus_ext1",scKey,ctx);
		String cid = getVal("__smbus_cid", scKey, ctx);   //hook占位符
		String task = getVal("__smbus_task",scKey,ctx);
		
		SendMessage send = new SendMessage();
		send.setCid(cid);
		send.setSn0(sn0);
		send.setSn1(sn1);
		send.setSrc(src);
		send.setFromChannel(fromChannel);
		send.setScene(scene);
		
		send.setTemplet(templet);
		send.setContent( msgBody );
		send.setLoadtime( System.currentTimeMillis() );
		send.setCtype(ctype);
		
		// The scene definition's getCl() becomes the policy number that filterPolicy applies.
		send.setPolicy(scDef.getCl());
		
		send.setUuid(uuid);
		send.setMktid(mktid);
		send.setExt0(ext0);
		send.setExt1(ext1);
		
		send.setEntId(ent_id);
		send.setTask(task);
		
		return translateMessage(scKey ,send);
	}

	/**
	 * 转化消息并放入发送队列
	 * @param msgSrv 消息服务
	 * @param queue 发送队列
	 * @param data 消息内容
	 */
	public void doSendCommon(SmbusMsgService msgSrv, BlockingQueue<SendMessage> queue, String data) throws InterruptedException {
		// Calls translateMessage on the msgSrv argument rather than on this, with fromChannel and
		// ctype both fixed to "test".
		for(SendMessage s : msgSrv.translateMessage("test", "test", data)) {
			queue.put(s);
		}
	}

	/**
	 * 获取最终可用的数据列表
	 * @param sckey 场景变量配置
	 * @param msg 待处理的数据
	 * @return 消息列表
	 */
	public List<SendMessage> translateMessage(JSONObject sckey, SendMessage msg) {
		
		//获取消息内容
		String content = msg.getContent();
		// The content is parsed as JSON; a null parse result is replaced by an empty object so the
		// lookups and putVal calls below can still run.
		JSONObject params = JSONObject.parseObject(content);
		if(params == null) {
			params = new JSONObject();
		}
		if(sckey == null) {
			sckey = new JSONObject();
		}
		
		// Fields that already hold a value are kept; only blank ones are filled from the content
		// JSON, directly or through the config alias.
		msg.setSn0(getVal(msg.getSn0(),"__smbus_sn0",sckey,params));
		msg.setSn1(getVal(msg.getSn1(),"__smbus_sn1",sckey,params));
		msg.setSrc(getVal(msg.getSrc(),"__smbus_src",sckey,params));
		msg.setTemplet(getVal(msg.getTemplet(),"__smbus_templet",sckey,params));
		msg.setUuid(getVal(msg.getUuid(),"__smbus_uuid",sckey,params));
		msg.setMktid(getVal(msg.getMktid(),"__smbus_mktid",sckey,params));
		msg.setExt0(getVal(msg.getExt0(),"__smbus_ext0",sckey,params));
		msg.setExt1(getVal(msg.getExt1(),"__smbus_ext1",sckey,params));
		msg.setCid(getVal(msg.getCid(),"__smbus_cid",sckey,params));        //获取hook函数接收占位符
		msg.setTask(getVal(msg.getTask(),"__smbus_task",sckey,params));
		
		//获取可以直接使用的模板列表
		Map<String,VsmbScenetempletWithBLOBs> templets = getTemplets(msg);	
		List<SendMessage> sends = new ArrayList<SendMessage>();
		
		// Returns an empty list rather than null, so callers can iterate the result without a
		// check.
		if(templets == null || templets.isEmpty()) {
			logger.error("\u6d88\u606f\u6ca1\u6709\u627e\u5230\u53d1\u9001\u6a21\u677f:{}", msg.toString() );
			return sends;
		}
		
		
		//写入模板系统变量
		putVal("__smbus_sn0", msg.getSn0(), sckey, params);
		putVal("__smbus_sn1", msg.getSn1(), sckey, params);
		putVal("__smbus_src", msg.getSrc(), sckey, params);
		
		putVal("__smbus_uuid", msg.getUuid(), sckey, params);
		putVal("__smbus_mktid", msg.getMktid(), sckey, params);
		putVal("__smbus_ext0", msg.getExt0(), sckey, params);
		putVal("__smbus_ext1", msg.getExt1(), sckey, params);
		putVal("__smbus_cid", msg.getCid(), sckey, params);
		
		//尝试将消息内容和模板结合,产生最终消息
		msg.setSuid(msg.getUuid());
		// If any delivery is already recorded for this ent/src/uuid, the whole message yields
		// nothing; insertDelivery at the end records it, so a second arrival of the same uuid is
		// skipped.
		if( infoSrv.countDelivery(msg.getEntId(), msg.getSrc(), msg.getUuid()) > 0 ) {			
			logger.warn("\u6d88\u606f\u5c5e\u4e8e\u91cd\u590d\u5904\u7406:{}", msg.toString());
			return sends;
		}

		for(Map.Entry<String, VsmbScenetempletWithBLOBs> t : templets.entrySet()) {
			VsmbScenetempletWithBLOBs templet = t.getValue();

			// These two values are overwritten in the shared params on each pass, so each template
			// is rendered with its own id and name.
			putVal("__smbus_templetid", templet.getWxmb(), sckey, params);
			putVal("__smbus_templetname", templet.getWxmbmc(), sckey, params);
			
			String sc = StringUtils.processTemplate(templet.getMbnr(),params);
			// Each template gets its own copy of the message, so setting content, type, channel
			// and uuid on it leaves msg unchanged for the next pass.
			SendMessage sendMessage = msg.clone();
			sendMessage.setContent(sc);
			
			//渠道绑定模板
			sendMessage.setCtype(templet.getTdlx());
			sendMessage.setLoadtime( System.currentTimeMillis() );
			sendMessage.setSendChannel(templet.getTdbh());
			// Each output message receives a new id built from comSrv.getSelfId(), separate from
			// the suid set above.
			sendMessage.setUuid(UUID.getIds(comSrv.getSelfId()));
			
			sends.add(sendMessage);
		}
		
		//记录投递信息
		infoSrv.insertDelivery(sends);
    	
		return sends;
	}
	
}
