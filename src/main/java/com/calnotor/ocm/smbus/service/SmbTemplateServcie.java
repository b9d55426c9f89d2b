/*
 * Manages message template categories and the keyword codes attached to each. Categories and their
 * detail rows are read and written per enterprise id taken from the session, and a category is
 * identified by its code (flbm) plus that enterprise id. savecls writes the category row, then
 * replaces its details wholesale: it deletes every detail row and reinserts one per code found in
 * the request's vip, consume, account and sale arrays, which operTemKeys builds. getTemKeysByFlbm
 * returns those codes grouped under the same four names, so saved details read back in the shape
 * savecls accepts. getKeys lists the available keywords grouped in the same way.
 */
package com.calnotor.ocm.smbus.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.service.UUID;
import com.calnotor.ocm.smbus.dao.d.TemplateclsExtMapper;
import com.calnotor.ocm.smbus.dao.n.SmbKeywordsMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTempletclsMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTempletkeysMapper;
import com.calnotor.ocm.smbus.entity.n.SmbKeywords;
import com.calnotor.ocm.smbus.entity.n.SmbKeywordsCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTempletcls;
import com.calnotor.ocm.smbus.entity.n.SmbTempletclsCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTempletkeys;
import com.calnotor.ocm.smbus.entity.n.SmbTempletkeysCriteria;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模板处理
 */
@Service("ocm.smbus.template")
public class SmbTemplateServcie {

	@Autowired
	private SmbTempletclsMapper smbTemplatetclsMapper;
	@Autowired
	private SmbTempletkeysMapper smbTemplatekeysMapper;
	@Autowired
	private SmbKeywordsMapper smbKeywordsMapper;
	/**
	 * Supplies detail rows as column maps carrying FLMC and ZDBM for getTemKeysByFlbm.
	 */
	@Autowired
	private TemplateclsExtMapper templateclsExtMapper;
	/**
	 * Supplies the node id used to generate detail row ids in operTemKeys.
	 */
	@Autowired
	SmbCommService comSrv;

	/**
	 * 根据关键字获取列表
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getClsList(ServiceSession session, JSONObject params){
		Map<String, Object> resultMap = new HashMap<>();
		String entid = String.valueOf(session.getEnt_id());
		String searchParam = params.getString("searchParam");
		SmbTempletclsCriteria smbTempletclsCriteria = new SmbTempletclsCriteria();
		// A non-empty search term is matched as a substring against either the code or the name.
		// Each of the two OR'ed branches repeats the enterprise filter, because OR would otherwise
		// widen the result beyond it. For example, searchParam ab gives (flbm like %ab% and ent)
		// or (mc like %ab% and ent).
		if(searchParam!=null&&!searchParam.equals("")){
			smbTempletclsCriteria.createCriteria().andFlbmLike("%"+searchParam+"%").andEntIdEqualTo(entid);
			smbTempletclsCriteria.or().andMcLike("%"+searchParam+"%").andEntIdEqualTo(entid);
		}
		smbTempletclsCriteria.createCriteria().andEntIdEqualTo(entid);
		// The list is ordered newest first by creation time. The count and the list use the same
		// criteria, so total_results counts every match, and no paging is applied here.
		smbTempletclsCriteria.setOrderByClause("tjsj desc");
		Integer total = smbTemplatetclsMapper.countByCriteria(smbTempletclsCriteria);
		List<SmbTempletcls> list = smbTemplatetclsMapper.selectByCriteria(smbTempletclsCriteria);
		resultMap.put("total_results", total);
		resultMap.put("templatecls",list);
		return ServiceResponse.buildSuccess(resultMap);
	}
	
	/**
	 * 获取关键字信息
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getKeys(ServiceSession session, JSONObject params){
		Map<String, Object> resultMap = new HashMap<>();
		JSONObject mdmData = new JSONObject();
		// An empty criteria selects every keyword row, with no enterprise filter.
		SmbKeywordsCriteria smbKeywordsCriteria = new SmbKeywordsCriteria();
		List<SmbKeywords> keywords = smbKeywordsMapper.selectByCriteria(smbKeywordsCriteria);
		// With no keywords at all, mdmData stays an empty object without the four keys, while
		// result is still 1.
		if(!keywords.isEmpty()){
        	JSONArray vip = new JSONArray(); 
        	JSONArray consume = new JSONArray(); 
        	JSONArray account = new JSONArray(); 
        	JSONArray sale = new JSONArray(); 
        	for(SmbKeywords smbKeywords:keywords){
        		// Under vip, consume, account and sale, the request supplies the category name
        		// (flmc) each bucket should collect. A keyword lands in the first bucket whose
        		// name it equals and is dropped if none match. A missing request key yields null,
        		// which never equals a name, so that bucket stays empty.
        		if(smbKeywords.getFlmc().equals(params.getString("vip"))){
        			vip.add(smbKeywords);
        		}else if(smbKeywords.getFlmc().equals(params.getString("consume"))){
        			consume.add(smbKeywords);
        		}else if(smbKeywords.getFlmc().equals(params.getString("account"))){
        			account.add(smbKeywords);
        		}else if(smbKeywords.getFlmc().equals(params.getString("sale"))){
        			sale.add(smbKeywords);
        		}
        	}
	        mdmData.put("vip",vip);
	        mdmData.put("consume",consume);
	        mdmData.put("account",account);
	        mdmData.put("sale",sale);
		}
		resultMap.put("result",1);
		resultMap.put("mdmData",mdmData);
		return ServiceResponse.buildSuccess(resultMap);
	}
	
	/**
	 * 删除分类
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse deletecls(ServiceSession session, JSONObject params){
		Map<String, Object> resultMap = new HashMap<>();
		
		SmbTempletcls smbTempletcls = new SmbTempletcls();
		smbTempletcls.setFlbm(params.getString("flbm"));
		smbTempletcls.setEntId(String.valueOf(session.getEnt_id()));
		
		SmbTempletkeysCriteria smbTempletkeysCriteria = new SmbTempletkeysCriteria();
		// Details are deleted first, matched by the same code and enterprise as the category row,
		// so no detail row outlives its category. The counts of deleted rows are not checked, and
		// result is 1 either way.
		smbTempletkeysCriteria.createCriteria().andFlbmEqualTo(params.getString("flbm")).andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		//删除该所有的明细
		smbTemplatekeysMapper.deleteByCriteria(smbTempletkeysCriteria);
		//删除主表
		smbTemplatetclsMapper.deleteByPrimaryKey(smbTempletcls);
		
		resultMap.put("result", 1);

		return ServiceResponse.buildSuccess(resultMap);
	}
	
	/**
	 * 保存或者修改分类
	 * @param session
	 * @param params
	 * @return
	 * @throws Exception 
	 */
	public ServiceResponse savecls(ServiceSession session, JSONObject params) throws Exception{
		Map<String, Object> resultMap = new HashMap<>();
		

		// Here the category code is read from the code parameter, while deletecls and
		// getTemKeysByFlbm read it from flbm.
		String flbm = params.getString("code");
		SmbTempletcls smbTemplatecls = new SmbTempletcls();
		smbTemplatecls.setFlbm(flbm);
		smbTemplatecls.setMc(params.getString("name"));
		smbTemplatecls.setEntId(String.valueOf(session.getEnt_id()));
		// The creation time and creator set here are kept only by the insert branch.
		smbTemplatecls.setTjsj(new Date());
		smbTemplatecls.setTjr(params.getString("tjr"));
		// Only "I" inserts. Any other flag updates the row by its key, keeping its creator and
		// creation time.
		if(params.getString("flag").equals("I")){
			//添加判断新分类编号是否允许插入
			SmbTempletclsCriteria smbTempletclsCriteria = new SmbTempletclsCriteria();
			// The duplicate check filters on code and enterprise. A duplicate returns result
			// 2 with a message inside a success response and writes nothing.
			smbTempletclsCriteria.createCriteria().andFlbmEqualTo(flbm).andEntIdEqualTo(smbTemplatecls.getEntId());
			List<SmbTempletcls> smbTempletcls = smbTemplatetclsMapper.selectByCriteria(smbTempletclsCriteria);
			if(smbTempletcls.size()>0){
				resultMap.put("result", 2);
				resultMap.put("errorMsg", "当前编号已经存在，请不要重复输入");
				return ServiceResponse.buildSuccess(resultMap);
			}
			smbTemplatetclsMapper.insert(smbTemplatecls);
		}
		else{
			// The editor is taken from the same tjr parameter as the creator.
			smbTemplatecls.setXgr(params.getString("tjr"));
			smbTemplatecls.setXgsj(new Date());
			SmbTempletclsCriteria smbTempletclsCriteria = new SmbTempletclsCriteria();
			smbTempletclsCriteria.createCriteria().andFlbmEqualTo(flbm).andEntIdEqualTo(smbTemplatecls.getEntId());
			// If no stored row matches, the update keeps the new time and the request's tjr as
			// creation data.
			for (SmbTempletcls old : smbTemplatetclsMapper.selectByCriteria(smbTempletclsCriteria)) {
				smbTemplatecls.setTjsj(old.getTjsj());
				smbTemplatecls.setTjr(old.getTjr());
			}
			smbTemplatetclsMapper.updateByPrimaryKey(smbTemplatecls);//如果已经存在了就执行修改的方法
			};


        //删除该分类下的所有模板明细
		SmbTempletkeysCriteria smbTempletkeysCriteria = new SmbTempletkeysCriteria();
		// This runs after both insert and update. Because the old details are deleted before the
		// request's codes are inserted, any code left out of the request is removed from the
		// category.
		smbTempletkeysCriteria.createCriteria().andFlbmEqualTo(params.getString("code")).andEntIdEqualTo(String.valueOf(session.getEnt_id()));
		smbTemplatekeysMapper.deleteByCriteria(smbTempletkeysCriteria);
		List<SmbTempletkeys> keyList = new ArrayList<>();
		// The detail object needs all four arrays (vip, consume, account, sale), each a list of
		// keyword codes (zdbm). operTemKeys reads every one of them.
		JSONObject jsonObject = params.getJSONObject("detail");
        JSONArray vipArray = jsonObject.getJSONArray("vip");
        // operTemKeys appends to the list it is given and returns it, so keyList gathers rows from
        // all four arrays in order.
        keyList = operTemKeys(keyList,vipArray,session,flbm);
        JSONArray consumeArray = jsonObject.getJSONArray("consume");
        keyList = operTemKeys(keyList,consumeArray,session,flbm);
        JSONArray accountArray = jsonObject.getJSONArray("account");
        keyList = operTemKeys(keyList,accountArray,session,flbm);
        JSONArray saleArray = jsonObject.getJSONArray("sale");
        keyList = operTemKeys(keyList,saleArray,session,flbm);
        // insertBatch runs only when at least one code was sent. An all-empty detail leaves the
        // category with no details.
        if(!keyList.isEmpty()){
        	smbTemplatekeysMapper.insertBatch(keyList);
        }
        resultMap.put("result", 1);
		return ServiceResponse.buildSuccess(resultMap);
	}
	
	/**
	 * 依据templatecls的flbm查询所有关键字信息
	 * @param session
	 * @param params
	 * @return
	 */
	public ServiceResponse getTemKeysByFlbm(ServiceSession session, JSONObject params){
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Map<String, Object> objMap = new HashMap<String, Object>();
		JSONObject mdmData = new JSONObject();
		objMap.put("flbm", params.getString("flbm"));
		objMap.put("ent_id", String.valueOf(session.getEnt_id()));
		List<Map<String, Object>> temKeysByFlbm =templateclsExtMapper.getTemKeysByFlbm(objMap);
		// With no rows, mdmData is an empty object without the four keys.
		if(!temKeysByFlbm.isEmpty()){
        	List<String> vip = new ArrayList<>(); 
        	List<String> consume = new ArrayList<>(); 
        	List<String> account = new ArrayList<>(); 
        	List<String> sale = new ArrayList<>(); 
        	for(Map<String, Object> smbKeywords:temKeysByFlbm){
        		// Fixed FLMC values choose the bucket: hyxx goes to vip, xfxx to consume, zhxx to
        		// account and yxxx to sale. Rows with any other FLMC, including a missing one
        		// (which becomes the string null), are skipped. Only the ZDBM code is kept, which
        		// matches what savecls expects in its detail arrays.
        		if(String.valueOf(smbKeywords.get("FLMC")).equals("hyxx")){
        			vip.add(String.valueOf(smbKeywords.get("ZDBM")));
        		}else if(String.valueOf(smbKeywords.get("FLMC")).equals("xfxx")){
        			consume.add(String.valueOf(smbKeywords.get("ZDBM")));
        		}else if(String.valueOf(smbKeywords.get("FLMC")).equals("zhxx")){
        			account.add(String.valueOf(smbKeywords.get("ZDBM")));
        		}else if(String.valueOf(smbKeywords.get("FLMC")).equals("yxxx")){
        			sale.add(String.valueOf(smbKeywords.get("ZDBM")));
        		}
        	}
	        mdmData.put("vip",vip);
	        mdmData.put("consume",consume);
	        mdmData.put("account",account);
	        mdmData.put("sale",sale);
		}
		resultMap.put("result",1);
		resultMap.put("mdmData",mdmData);
		return ServiceResponse.buildSuccess(resultMap);
	}

	/**
	 * 处理对应方法的关键字
	 * @param keyList
	 * @param array
	 * @param session
	 * @param flbm
	 * @return
	 */
	private List<SmbTempletkeys> operTemKeys(List<SmbTempletkeys> keyList,JSONArray array,ServiceSession session,String flbm){
		// An empty array adds nothing. Otherwise each element becomes one detail row with the
		// session's enterprise, the category code and a fresh bh from UUID.getIds with this node's
		// id. For example, [a, b] appends two rows, with zdbm a and b.
		if(!array.isEmpty()){
			for(int i=0;i<array.size();i++){
				SmbTempletkeys smbTemplatekeys = new SmbTempletkeys();
	        	smbTemplatekeys.setEntId(String.valueOf(session.getEnt_id()));
	        	smbTemplatekeys.setFlbm(flbm);
	        	smbTemplatekeys.setBh(UUID.getIds(comSrv.getSelfId()));
	        	smbTemplatekeys.setZdbm(array.getString(i));
	        	keyList.add(smbTemplatekeys);
			}
		}
        
		return keyList;
	}
}
