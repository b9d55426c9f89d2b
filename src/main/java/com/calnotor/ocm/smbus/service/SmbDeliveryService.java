/*
 * Manages message delivery definitions for one enterprise: search, load, save, delete, review, and
 * importing the members a delivery targets. saveData writes the definition header, then rebuilds
 * its customer-group rows. It also collects every cid tagged with those groups and hands the
 * resulting member rows to inscid. inscid deletes the delivery's existing member rows and
 * batch-inserts the new list through batchCommit. checkOrCancelData changes a definition's state.
 * On approval it creates a task row and, for scheduled deliveries outside their time window,
 * queues a task row, all in one transaction. getWxDetail and getSmsDetail build per-member JSON
 * payloads from the same customer-member lookup.
 */
package com.calnotor.ocm.smbus.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.ocminfo.dao.d.OcminfoExtMapper;
import com.calnotor.ocm.ocmtags.dao.d.OcmTagsExtMapper;
import com.calnotor.ocm.smbus.comm.SmbApplicationContext;
import com.calnotor.ocm.proxy.service.UUID;
import com.calnotor.ocm.smbus.dao.d.SmbDeliveryExtMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliverycgrpMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliverycntMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliveryctypeMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliverydefMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliverydetailMapper;
import com.calnotor.ocm.smbus.dao.n.SmbDeliverytaskMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTemplet2smstempMapper;
import com.calnotor.ocm.smbus.dao.n.SmbTempletdefMapper;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverycgrp;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverycgrpCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydef;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydefCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverytask;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverytaskCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2smstemp;
import com.calnotor.ocm.smbus.entity.n.SmbTemplet2smstempCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbTempletdef;
import com.calnotor.ocm.smbus.entity.n.SmbTempletdefCriteria;
import com.calnotor.ocp.common.billservice.BillCommonServiceImpl;
import com.calnotor.ocp.common.entity.FileImportObject;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocp.common.util.ExcelUtils;
import com.calnotor.ocm.common.util.PrecisionUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.StringUtils;

/**
 * Most request methods return ServiceResponse.buildSuccess even when they fail, so callers must
 * read the result flag (1 or 0) in the payload; getBillNoRuleID and getLogger are called without
 * being defined here, so they come from BillCommonServiceImpl.
 */
@Service("ocm.smbus.delivery")
public class SmbDeliveryService extends BillCommonServiceImpl<SmbDeliverydef> {
    /**
     * Handed to batchCommit for its timing and error output; importexcel logs through getLogger()
     * instead.
     */
    private Logger logger = LoggerFactory.getLogger(SmbDeliveryService.class);
    /**
     * Its getSelfId() is passed to UUID.getIds for every generated key here: group rows, task
     * numbers, queue keys and log_seq values.
     */
    @Autowired
    SmbCommService comSrv;

    @Autowired
    private SmbDeliverydefMapper smbDeliverydefMapper;

    @Autowired
    private SmbDeliveryctypeMapper smbDeliveryctypeMapper;

    @Autowired
    private SmbDeliveryExtMapper smbDeliveryExtMapper;

    /**
     * Despite the field name, this is the OcminfoExtMapper used for customer-member lookups by
     * cid.
     */
    @Autowired
    private OcminfoExtMapper ocmDeliveryExtMapper;

    @Autowired
    private SmbDeliverytaskMapper smbDeliverytaskMapper;

    @Autowired
    private SmbDeliverycgrpMapper smbDeliverycgrpMapper;

    /**
     * Used only in saveData to turn a chosen group code into the cids carrying that tag.
     */
    @Autowired
    private OcmTagsExtMapper ocmTagsExtMapper;

    @Autowired
    private SmbDeliverydetailMapper smbDeliverydetailMapper;

    @Autowired
    private SmbDeliverycntMapper smbDeliverycntMapper;

    @Autowired
    private SmbTemplet2smstempMapper smbTemplet2smstempMapper;

    @Autowired
    private SmbTempletdefMapper smbTempletdefMapper;

    /**
     * 查询一个SmbDeliverydef
     *
     * @param session
     * @param params null,"",.*
     * */
    public ServiceResponse search(ServiceSession session, JSONObject params) {
        // params goes to getDeliveryByVaule unchanged, so the filters depend entirely on that
        // mapper query; total_results is just the number of rows it returned.
        Map<String, Object> resultMap = new HashMap<>();
        try {
            List<Map<String, Object>> deliveryByVaule = this.smbDeliveryExtMapper.getDeliveryByVaule(params);
            for (Map<String, Object> map : deliveryByVaule) {
                if (map != null) {
                    // Builds a display label, e.g. xxmbbh "T01" and xxmb "Promo" give
                    // "[T01]Promo".
                    map.put("mbbh_text", "[" + map.get("xxmbbh") + "]" + map.get("xxmb"));
                }
                // String.valueOf turns a missing tdfs into "null", which falls into the else
                // branch and is labelled as immediate delivery; only "1" is labelled scheduled.
                if (String.valueOf(map.get("tdfs")).equals("1")) {
                	map.put("tdfs_text", "["+map.get("tdfs")+"]定时投递");
                }else {
                	map.put("tdfs_text", "["+map.get("tdfs")+"]即时投递");
				}
            }
            resultMap.put("result", 1);
            resultMap.put("total_results", deliveryByVaule.size());
            resultMap.put("smbDeliverydef", deliveryByVaule);

        } catch (Exception e) {
            resultMap.put("result", 0);
            e.printStackTrace();
        }
        return ServiceResponse.buildSuccess(resultMap);
    }

    /**
     * 查询一个SmbDeliverydef
     *
     * @param session
     * @param params null,"",.*
     * */
    public ServiceResponse get(ServiceSession session, JSONObject params) {
        Map<String, Object> resultMap = new HashMap<>();
        // The enterprise id is always part of the filter, so a request can only read definitions
        // of the session's own enterprise.
        String entid = String.valueOf(session.getEnt_id());
        String tdbh = null;

        if (params != null) {
            tdbh = params.getString("tdbh");
        }
        SmbDeliverydefCriteria smbDeliverydefCriteria = new SmbDeliverydefCriteria();
        // Without a tdbh every definition of the enterprise matches, and the response then carries
        // only the first one returned.
        if (tdbh != null && !tdbh.equals("")) {
            smbDeliverydefCriteria.createCriteria().andEntIdEqualTo(entid).andTdbhEqualTo(tdbh);
            smbDeliverydefCriteria.setOrderByClause("tdbh desc");
        } else {
            smbDeliverydefCriteria.createCriteria().andEntIdEqualTo(entid);
        }
        // The count runs outside the try, so a failure here propagates to the caller instead of
        // producing result 0.
        Integer total = smbDeliverydefMapper.countByCriteria(smbDeliverydefCriteria);
        List<SmbDeliverydef> list = null;
        try {
            list = smbDeliverydefMapper.selectByCriteria(smbDeliverydefCriteria);
            resultMap.put("result", 1);
            resultMap.put("total_results", total);
            // An empty result makes get(0) throw IndexOutOfBoundsException, which the catch turns
            // into result 0 with no definition in the payload.
            resultMap.put("smbDeliverydef", list.get(0));
            resultMap.put("returncode", 0);

        } catch (Exception e) {
            resultMap.put("result", 0);
            e.printStackTrace();
        }

        return ServiceResponse.buildSuccess(resultMap);
    }

    /**
     * 保存一个SmbDeliverydef
     *
     * @param session
     * @param params
     */
    public ServiceResponse saveData(ServiceSession session, JSONObject params) {
        Map<String, Object> resultMap = new HashMap<>();

        // tdkssj is a time of day only; parsing "HH:mm" yields a Date on the epoch day, e.g.
        // "08:30" becomes 08:30 on 1970-01-01 in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date stime = null;
        Date etime = null;
        String moduId = params.getString("billmoduleid");
        try {
            if (!params.getJSONObject("head").getString("tdkssj").equals("")) {
                stime = simpleDateFormat.parse(params.getJSONObject("head").getString("tdkssj"));
                // The string is replaced by the parsed Date so that getObject below can bind it to
                // the entity's Date field; an empty value is left as it is.
                params.getJSONObject("head").put("tdkssj", stime);
            }
            this.getBillNoRuleID(moduId);
            // A new bill number is generated on every save, but it is only assigned when the
            // definition has no tdbh yet.
            String billno = this.getBillno(moduId);
            SmbDeliverydef smbDeliverydef = params.getObject("head", SmbDeliverydef.class);
            JSONArray memtype = params.getJSONArray("memtype");

            // No tdbh means a new definition: creator and creation time are stamped and an insert
            // is done; otherwise modifier fields are stamped and the whole row is overwritten by
            // primary key.
            if (smbDeliverydef.getTdbh() == null || smbDeliverydef.getTdbh().equals("")) {
                smbDeliverydef.setTjr("[" + params.getString("userCode") + "]" + params.getString("userName"));
                smbDeliverydef.setTjsj(new Date());
                smbDeliverydef.setEntId(String.valueOf(session.getEnt_id()));
                smbDeliverydef.setTdbh(billno);
                smbDeliverydefMapper.insert(smbDeliverydef);
			 }else{
                smbDeliverydef.setEntId(String.valueOf(session.getEnt_id()));
				smbDeliverydef.setXgr("["+params.getString("userCode")+"]"+params.getString("userName"));
				smbDeliverydef.setXgsj(new Date());
                smbDeliverydefMapper.updateByPrimaryKey(smbDeliverydef);
			 }
             // Group rows are rebuilt rather than merged: all rows for this tdbh and enterprise
             // are deleted, then one row is inserted per entry of memtype.
             SmbDeliverycgrpCriteria smbDeliverycgrpCriteria = new SmbDeliverycgrpCriteria();
                smbDeliverycgrpCriteria.createCriteria().andTdbhEqualTo(smbDeliverydef.getTdbh())
                        .andEntIdEqualTo(String.valueOf(session.getEnt_id()));
                smbDeliverycgrpMapper.deleteByCriteria(smbDeliverycgrpCriteria);
                Map<String, Object> map =new HashMap<>();
                // count is the total number of tag rows across all chosen groups, so a cid tagged
                // in two groups is counted twice, and rows without a cid are counted too.
                int count = 0;
                List<String> cidlist = new ArrayList<>();
                //保存勾选的组id
                for (int i = 0; i < memtype.size(); i++) {
                    SmbDeliverycgrp smbDeliverycgrp = new SmbDeliverycgrp();
                    smbDeliverycgrp.setBh(UUID.getIds(comSrv.getSelfId()));
                    smbDeliverycgrp.setTdbh(smbDeliverydef.getTdbh());
                    smbDeliverycgrp.setEntId(String.valueOf(session.getEnt_id()));
                    smbDeliverycgrp.setQz(memtype.getJSONObject(i).getString("code"));
                    smbDeliverycgrp.setMc(memtype.getJSONObject(i).getString("name"));
                    smbDeliverycgrpMapper.insert(smbDeliverycgrp);

                    //勾选的组id查询所有的cid
                    map.put("ckey",smbDeliverycgrp.getQz());
                    List<Map<String, Object>> selectCidByCustgrp = ocmTagsExtMapper.selectCidByTags(map);
                    count+=selectCidByCustgrp.size();
                    //重建会员组关系
                    for(Map<String, Object> sgrp : selectCidByCustgrp){
                    	if(sgrp != null && sgrp.get("cid")!= null){
                         cidlist.add(String.valueOf(sgrp.get("cid")));
                    	} 
                    }
                }
                    // When no cid was found, the existing member rows of the delivery are left
                    // untouched because inscid is not called.
                    if(cidlist.size()>0){
                        List<Map<String, Object>> implist = ocmDeliveryExtMapper.selectCustmemberByCid(cidlist);
                        for (Map<String, Object> cust : implist) {
                            cust.put("tdbh", smbDeliverydef.getTdbh());
                            // Member rows carry the mobile under cmmobile1, but the insert
                            // statement used by inscid reads cmobile, so the value is copied
                            // across.
                            cust.put("cmobile", cust.get("cmmobile1"));
                        }
                        if(implist.size()>0){
                        	// inscid first deletes all member rows of this tdbh and then
                        	// batch-inserts implist, so the member list always reflects the
                        	// currently chosen groups.
                        	inscid(implist,smbDeliverydef.getTdbh(),session);
                        }
                    }
            resultMap.put("result", 1);
            // defcount is returned as a string and is the tag-row total computed above, not the
            // number of member rows inserted.
            resultMap.put("defcount",String.valueOf(count));
            resultMap.put("smbDeliverydef", smbDeliverydef);

        } catch (Exception e) {
            resultMap.put("result", 0);
            e.printStackTrace();
        }
        return ServiceResponse.buildSuccess(resultMap);
    }

    /**
     * 删除SmbDeliverydef
     *
     * @param session
     * @param params null,"",.*
     */
    public ServiceResponse deleteData(ServiceSession session, JSONObject params) {
        Map<String, Object> resultMap = new HashMap<>();
        // Each element must be an object with a tdbh field.
        JSONArray tdbhArray = params.getJSONArray("tdbhArray");
        try {
            for (int i = 0; i < tdbhArray.size(); i++) {
                String tdbh = tdbhArray.getJSONObject(i).getString("tdbh");
                // Numbers that are empty or not owned by the session's enterprise are skipped
                // silently, and the overall result is still 1.
                if (!belongsToEnt(tdbh, session)) {
                    continue;
                }
                // resultMap doubles as the query parameter map, so the response also carries the
                // last tdbh processed.
                resultMap.put("tdbh", tdbh);
                // Dependent data goes first, members and then groups, and the definition row is
                // deleted last.
                this.smbDeliveryExtMapper.deleteDeliverMember(resultMap);
                SmbDeliverycgrpCriteria smbDeliverycgrpCriteria = new SmbDeliverycgrpCriteria();
                smbDeliverycgrpCriteria.createCriteria().andTdbhEqualTo(tdbh)
                        .andEntIdEqualTo(String.valueOf(session.getEnt_id()));
                this.smbDeliverycgrpMapper.deleteByCriteria(smbDeliverycgrpCriteria);
                SmbDeliverydefCriteria smbDeliverydefCriteria = new SmbDeliverydefCriteria();
                smbDeliverydefCriteria.createCriteria().andTdbhEqualTo(tdbhArray.getJSONObject(i).getString("tdbh"))
                        .andEntIdEqualTo(String.valueOf(session.getEnt_id()));
                this.smbDeliverydefMapper.deleteByCriteria(smbDeliverydefCriteria);
            }
            resultMap.put("result", 1);
        } catch (Exception e) {
            resultMap.put("result", 0);
            e.printStackTrace();
        }
        return ServiceResponse.buildSuccess(resultMap);
    }

        /**
         * REQUIRED joins or opens one transaction, so the status update, queue deletion, task
         * insert and queue insert below commit or roll back together.
         */
        @Transactional(propagation = Propagation.REQUIRED)
        /***
         * 审核或取消审核一个SmbDeliverydef
         *
         * @param session
         * @param params null,"",.* zt{"Y"== 审核,"C"==取消审核}
         */
        public ServiceResponse checkOrCancelData(ServiceSession session, JSONObject params) {
            Map<String, Object> resultMap = new HashMap<>();
            String tdbh = params.getString("tdbh");
            String zt = params.getString("zt");
            try {
                SmbDeliverydef smbDeliverydef = new SmbDeliverydef();
                smbDeliverydef.setEntId(String.valueOf(session.getEnt_id()));
                smbDeliverydef.setTdbh(tdbh);
                // The definition is reloaded by its key (enterprise id plus tdbh) so that the full
                // stored row is updated rather than a partial one built from params.
                smbDeliverydef = smbDeliverydefMapper.selectByPrimaryKey(smbDeliverydef);
                smbDeliverydef.setZt(zt);
                // "Y" stamps the reviewer and review time; "C" removes any queued task row for
                // this delivery; any other value only changes zt.
                if (zt.equals("Y")) {
                    smbDeliverydef.setShr("[" + params.getString("userCode") + "]" + params.getString("userName"));
                    smbDeliverydef.setShsj(new Date());
                }else if(zt.equals("C")){
                    Map<String, Object> map = new HashMap<>();
                    map.put("ent_id", smbDeliverydef.getEntId());
                    map.put("tdbh", tdbh);
                    smbDeliveryExtMapper.deleteMqTask(map);
				}
                // Writes every column of the reloaded row back, including the new zt and any
                // reviewer fields.
                smbDeliverydefMapper.updateByPrimaryKey(smbDeliverydef);
            // Finds templates whose cjbm equals the definition's mbbh; delivertype takes the mblx
            // of the first match, or stays empty when none match.
            SmbTempletdefCriteria smbTempletdefCriteria = new SmbTempletdefCriteria();
			smbTempletdefCriteria.createCriteria().andCjbmEqualTo(smbDeliverydef.getMbbh()).andEntIdEqualTo(String.valueOf(session.getEnt_id()));
			List<SmbTempletdef> smbTempletdefs = this.smbTempletdefMapper.selectByCriteria(smbTempletdefCriteria);
			String delivertype = "";
			if (smbTempletdefs.size()>0) {
				delivertype = smbTempletdefs.get(0).getMblx();
			}
                if (zt.equals("Y")) { // 取消审核不生成投递任务
                // The task row is created before the schedule check, so an approved delivery
                // always gets a task record, whether or not a queue entry is added.
                saveDeliverTask(smbDeliverydef,session);
                checkMqTask(smbDeliverydef,session);
                }
                resultMap.put("result", 1);
                resultMap.put("smbDeliverydef", smbDeliverydef);

            } catch (Exception e) {
                // Marks the surrounding transaction for rollback instead of rethrowing, so the
                // caller still receives a success response carrying result 0.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                resultMap.put("result", 0);
                e.printStackTrace();
            }
            return ServiceResponse.buildSuccess(resultMap);
        }

    /**
     * 获取任务时间
     * @param session
     * @return
     */
    public Boolean checkMqTask(SmbDeliverydef smbDeliverydef, ServiceSession session) {
        Boolean flag = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat seformat = new SimpleDateFormat("yyyy-MM-dd");
        // Only scheduled deliveries (tdfs "1") are checked; for any other mode nothing is queued
        // and false is returned.
        if (smbDeliverydef.getTdfs().equals("1")) {
            Date dat = new Date();
            Date date = new Date();
            String format = simpleDateFormat.format(date);
            try {
                // Formatting the current time as "HH:mm" and parsing it back drops the date,
                // leaving the time of day on the epoch day, e.g. 09:30 today becomes 09:30 on
                // 1970-01-01.
                long nowtime = simpleDateFormat.parse(format).getTime();
                String sdate = sformat.format(smbDeliverydef.getTdkssj());
                // Round-trips tdkssj through a full timestamp, which only drops milliseconds; when
                // tdkssj was parsed from "HH:mm" as in saveData, it also lies on the epoch day, so
                // the comparison below is a time-of-day comparison.
                long startTime = sformat.parse(sdate).getTime();
                long startDate = seformat.parse(seformat.format(smbDeliverydef.getTdksrq())).getTime();
                long endDate = seformat.parse(seformat.format(smbDeliverydef.getTdjsrq())).getTime();
                // Start date, end date and today are all truncated to midnight by formatting and
                // parsing with "yyyy-MM-dd", so the date range is inclusive on both ends.
                long sdatime = seformat.parse(seformat.format(dat)).getTime();
                //当前时间和开始时间进行判断
                if (sdatime >= startDate && sdatime <= endDate && nowtime >= startTime) {
                    flag = true;
                } else {
                	flag=false;
                    Map<String, Object> map =new HashMap<>();
                    // Each queue row gets a fresh key, so approving the same delivery twice while
                    // outside its window inserts two rows; cancelling with "C" deletes by
                    // enterprise and tdbh.
                    map.put("ph_key",UUID.getIds(comSrv.getSelfId()));
                    map.put("ent_id",String.valueOf(session.getEnt_id()));
                    map.put("tdbh",smbDeliverydef.getTdbh());
                    map.put("tdfs",smbDeliverydef.getTdfs());
                    SmbTempletdef smbTempletdef = new SmbTempletdef();
                    smbTempletdef.setEntId(String.valueOf(session.getEnt_id()));
                    smbTempletdef.setMbbh(smbDeliverydef.getMbbh());
                    // The scene is the cjbm of the template whose key is this enterprise plus the
                    // definition's mbbh.
                    map.put("scene",smbTempletdefMapper.selectByPrimaryKey(smbTempletdef).getCjbm());
                    map.put("tdksrq",smbDeliverydef.getTdksrq());
                    map.put("tdjsrq",smbDeliverydef.getTdjsrq());
                    map.put("tdkssj",smbDeliverydef.getTdkssj());
                    smbDeliveryExtMapper.insertMqTask(map);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }



    /**
     * 生成投递任务并保存数据库
     *
     * @param smbDeliverydef
     * @param session
     */
    @Transactional(propagation = Propagation.REQUIRED)
    private SmbDeliverytask saveDeliverTask(SmbDeliverydef smbDeliverydef, ServiceSession session) {
        // Builds one task row per approval with a new rwbh; the task copies the definition's date
        // range.
        SmbDeliverytask smbDeliverytask = new SmbDeliverytask();
        smbDeliverytask.setEntId(String.valueOf(session.getEnt_id()));
        smbDeliverytask.setTdbh(smbDeliverydef.getTdbh());
        smbDeliverytask.setRwbh(UUID.getIds(comSrv.getSelfId()));
        smbDeliverytask.setKsrq(smbDeliverydef.getTdksrq());
        smbDeliverytask.setJsrq(smbDeliverydef.getTdjsrq());
            // kssj is copied only when tdkssj is set, otherwise the task keeps no start time.
            if (smbDeliverydef.getTdkssj() != null && !smbDeliverydef.getTdkssj().equals("")) {
                smbDeliverytask.setKssj(smbDeliverydef.getTdkssj());
            }
        // New tasks start in state "0".
        smbDeliverytask.setZt("0");
        smbDeliverytaskMapper.insert(smbDeliverytask);
        return smbDeliverytask;
    }


    /**调用api托送**/

    protected String getWxDetail(Map<String, Object> map,  Map<String, Object> delivermem) {
		JSONObject detail =new JSONObject();
        JSONObject data = new JSONObject();

        // Template data for the payload: mbmap supplies mbbh (used as template_id) and scene, and
        // gjzList maps keyword codes (xxbm) to fields (zdbm).
        Map<String, Object> mbmap = smbDeliveryExtMapper.selectTpidAndSceneByMbbh(map); 

        List<Map<String, Object>> gjzList = smbDeliveryExtMapper.selectGjzAndXxbmByMbbh(map);
        
        // The member's cid comes from the upper-case CID key and is added to the same map before
        // the customer lookup.
        map.put("cid",delivermem.get("CID"));
        
        Map<String, Object> cidmap = ocmDeliveryExtMapper.selectDeliverCustMember(map);
        
        String appid = "YOUR_WX_APPID";
        String openid = "";
        
		if (cidmap != null) {
			if (cidmap.get("copenid") != null) {
				String idcode = String.valueOf(cidmap.get("copenid"));
				// copenid may hold "appid#-#openid": "a1#-#o1" gives appid a1 and openid o1, while
				// a value without the separator is taken as the openid and the default appid is
				// kept.
				String[] arr = idcode.split("\\#\\-\\#");
				if (arr.length > 1) {
					appid = arr[0].trim();
					openid = arr[1].trim();
				} else {
					openid = arr[0].trim();
				}
			}

			data.put("openid", openid);
			data.put("appid", appid);
			
			// An openid on the delivery member row itself (COPENID) wins over the one read from
			// the customer record.
			if(delivermem.get("COPENID") != null) {
				data.put("openid", delivermem.get("COPENID"));
			}

			// Every customer field is matched against every keyword row, and template_id is
			// rewritten on each inner pass with the same value.
			Iterator<String> iter = cidmap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				for (int j = 0; j < gjzList.size(); j++) {
					data.put("template_id", mbmap.get("mbbh"));
					// String.valueOf turns a null xxbm into "null", so only an empty-string xxbm
					// sets first and remark; both get that row's zdbm.
					if (String.valueOf(gjzList.get(j).get("xxbm")).equals("") || gjzList.get(j) == null) {
						data.put("first", gjzList.get(j).get("zdbm"));
						data.put("remark", gjzList.get(j).get("zdbm"));
					}
					// A keyword row whose xxbm equals a customer field name copies that field's
					// value, e.g. xxbm "cname" with customer cname "v1" puts cname "v1" into data.
					if (String.valueOf(gjzList.get(j).get("xxbm")).equals(key)) {
						data.put(key, cidmap.get(key));
					}
				}
			}
		}
		// When the customer lookup returns null, data stays empty, but scene, from and a new
		// log_seq are still sent.
		detail.put("scene",mbmap.get("scene"));
		detail.put("from", "handle");
		detail.put("log_seq",UUID.getIds(comSrv.getSelfId()));
		detail.put("data", data);

        return detail.toJSONString();
    }

    /**调用短信托送**/
    protected String getSmsDetail(SmbDeliverydef smbDeliverydef, ServiceSession session, Map<String, Object> delivermem) {
    	
    	List<String> keyList = new ArrayList<>();
        Map<String, Object> resultMap = new HashMap<>();
        // The member's cid is read from the upper-case CID key, matching the delivery member rows
        // passed in.
        resultMap.put("cid", delivermem.get("CID"));
        JSONObject sendMsg=new JSONObject();
        String mbbh = smbDeliverydef.getMbbh();

        resultMap.put("mbbh", mbbh);
        resultMap.put("tdbh", smbDeliverydef.getTdbh());
        SmbTemplet2smstempCriteria smbTemplet2smstempCriteria = new SmbTemplet2smstempCriteria();
        smbTemplet2smstempCriteria.createCriteria().andMbbhEqualTo(mbbh).andEntIdEqualTo(String.valueOf(session.getEnt_id()));
        List<SmbTemplet2smstemp> smbTemplet2smstemps = smbTemplet2smstempMapper.selectByCriteria(smbTemplet2smstempCriteria);
        // templateId is the wxmb of the first mapping row for this template and enterprise;
        // without a mapping the key is simply absent.
        if (smbTemplet2smstemps.size()>0) {
        	sendMsg.put("templateId", smbTemplet2smstemps.get(0).getWxmb());
		}
        List<String> keyWordList = new ArrayList<>();

		// Only the customer record's field names are used, not its values.
		Map<String, Object> cidmap = ocmDeliveryExtMapper.selectDeliverCustMember(resultMap);
        if (cidmap!=null) {
        	Iterator<String> iter = cidmap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				keyWordList.add(key);
			}
		}else {
			String  s= "-";
		}
        // param lists those field names comma-joined, e.g. fields cname and cmobile give
        // "cname,cmobile", in the map's key order; with no customer record it is an empty string.
        String param=String.join(",", keyWordList);
        sendMsg.put("param", param);
        // The phone number comes from the member row's CMOBILE, which importexcel and saveData
        // fill.
        sendMsg.put("phone", delivermem.get("CMOBILE"));
        sendMsg.put("log_seq",UUID.getIds(comSrv.getSelfId()));
        return sendMsg.toJSONString();
    }


    /**
     * 携带初始化数据
     *
     * @param session
     * @param params
     */
    public ServiceResponse getInitMemtype(ServiceSession session, JSONObject params) {
        Map<String, Object> resultMap = new HashMap<>();
        String tdbh = params.getString("tdbh");
        List<Map<String, Object>> memtypeList = new ArrayList<>();
        SmbDeliverycgrpCriteria smbDeliverycgrpCriteria = new SmbDeliverycgrpCriteria();
        // The enterprise filter is always applied to the group rows, so only the session
        // enterprise's groups are returned.
        smbDeliverycgrpCriteria.createCriteria().andTdbhEqualTo(tdbh).andEntIdEqualTo(String.valueOf(session.getEnt_id()));
        List<SmbDeliverycgrp> list = null;
        SmbDeliverydefCriteria smbDeliverydefCriteria = new SmbDeliverydefCriteria();
        if (tdbh != null && !tdbh.equals("")) {
            smbDeliverydefCriteria.createCriteria().andEntIdEqualTo(String.valueOf(session.getEnt_id())).andTdbhEqualTo(tdbh);
        }


        resultMap.put("tdbh",tdbh);
        // Both task counts run before the try with only tdbh in the map, so their failures
        // propagate to the caller.
        int selectSuccessTask = smbDeliveryExtMapper.selectSuccessTask(resultMap);
        int selectDefaultTask = smbDeliveryExtMapper.selectDefaultTask(resultMap);
        List<SmbDeliverydef> listDef = null;
        try {
            list = smbDeliverycgrpMapper.selectByCriteria(smbDeliverycgrpCriteria);
            listDef = smbDeliverydefMapper.selectByCriteria(smbDeliverydefCriteria);
            // Group rows are returned as code/name pairs, the same shape saveData reads back from
            // memtype.
            for (SmbDeliverycgrp smbDeliverycgrp : list) {
                Map<String, Object> map = new HashMap<>();
                map.put("code", smbDeliverycgrp.getQz());
                map.put("name", smbDeliverycgrp.getMc());
                memtypeList.add(map);
            }

            String tdkssj="";
            SimpleDateFormat sdf2 =new SimpleDateFormat("HH:mm");
            // When several definitions match, the last one with a start time decides tdkssj,
            // formatted as "HH:mm".
            for (SmbDeliverydef smbDeliverydef : listDef) {
                if(smbDeliverydef.getTdkssj() != null && !smbDeliverydef.getTdkssj().equals("")){
                    tdkssj = sdf2.format(smbDeliverydef.getTdkssj());
                }
            }

            resultMap.put("tdbh", tdbh);
            resultMap.put("ent_id",String.valueOf(session.getEnt_id()));
            // The member count query receives tdbh and ent_id, which were both added to resultMap
            // just before; the map is then returned as the response.
            int selectCountDeliverMember = this.smbDeliveryExtMapper.selectCountDeliverMember(resultMap);
            resultMap.put("tdkssj",tdkssj);
            resultMap.put("defcount",String.valueOf(selectCountDeliverMember));
            resultMap.put("suctask",selectSuccessTask);
            resultMap.put("badTask",selectDefaultTask);
            resultMap.put("result", 1);
            resultMap.put("memtypeList", memtypeList);

        } catch (Exception e) {
            resultMap.put("result", 0);
            e.printStackTrace();
        }
        return ServiceResponse.buildSuccess(resultMap);
    }

    /**
     * Returns the first delivery task of the given tdbh for the session's enterprise; when none
     * exists the deliverTask key is absent and result is still 1.
     */
    public ServiceResponse getDeliveryTask(ServiceSession session, JSONObject params) {
        Map<String, Object> resultMap = new HashMap<>();
        String tdbh = params.getString("tdbh");
        SmbDeliverytaskCriteria smbDeliverytaskCriteria = new SmbDeliverytaskCriteria();
        smbDeliverytaskCriteria.createCriteria().andTdbhEqualTo(tdbh).andEntIdEqualTo(String.valueOf(session.getEnt_id()));
        List<SmbDeliverytask> list = null;
        try {
            list = smbDeliverytaskMapper.selectByCriteria(smbDeliverytaskCriteria);
            resultMap.put("result", 1);
            if (list.size()>0) {
            	resultMap.put("deliverTask", list.get(0));
            }

        } catch (Exception e) {
            resultMap.put("result", 0);
            e.printStackTrace();
        }

        return ServiceResponse.buildSuccess(resultMap);
    }

    public ServiceResponse getErrorSendMsgCid(ServiceSession session, JSONObject params) {
        Map<String, Object> resultMap = new HashMap<>();
        String tdbh = params.getString("tdbh");
        resultMap.put("tdbh", tdbh);
        List<Map<String, Object>> list = null;
        try {
        	 // Only tdbh is put in the query map, so any enterprise filtering is left to the
        	 // mapper query; the same map carries the response.
        	 list = this.smbDeliveryExtMapper.getErrorSendMsgCid(resultMap);
            resultMap.put("result", 1);
            resultMap.put("list", list);
            resultMap.put("total_results", list.size());

        } catch (Exception e) {
            resultMap.put("result", 0);
            e.printStackTrace();
        }

        return ServiceResponse.buildSuccess(resultMap);
    }


    /**
     * 根据任务编号获取任务中成功失败的投递
     * @param session
     * @param param
     * @return
     */
    public ServiceResponse getDeliveryMsgCount(ServiceSession session, JSONObject param) {
        Map<String, Object> map = new HashMap<>();
        map.put("rwbh", param.getString("rwbh"));
        // The counts are returned as the payload directly, without a result flag.
        JSONObject deliveryMsgCount = getDeliveryMsgCount(map);
        return ServiceResponse.buildSuccess(deliveryMsgCount);
    }

    public JSONObject getDeliveryMsgCount(Map<String, Object> map) {
        // The planned count and the error count are taken before fszt is set, so those two queries
        // see only rwbh.
        int plan = this.smbDeliveryExtMapper.selectDeliverMemberByTdbh(map);
        JSONObject jsonObject = new JSONObject();
        int selectErrorMsg = this.smbDeliveryExtMapper.selectErrorMsg(map);
        // fszt is set to "1" for the delivered count and then overwritten with "0" for the pending
        // count; the caller's map keeps fszt "0" afterwards.
        map.put("fszt", "1");
        int selectDeliveryMsg = this.smbDeliveryExtMapper.selectDeliveryMsg(map);
        map.put("fszt", "0");
        int selectDaiSendMsg = this.smbDeliveryExtMapper.selectDaiDeliveryMsg(map);
        jsonObject.put("suc", selectDeliveryMsg);
        jsonObject.put("error", selectErrorMsg);
        jsonObject.put("plan", plan);
        jsonObject.put("dai", selectDaiSendMsg);
        return jsonObject;
    }


    /***
     * 导入excel文件
     *
     * @param session
     * @param param
     * @param list
     * @return
     * @throws Exception
     */
    public Object importexcel(ServiceSession session, String param, List<FileImportObject> list)
            throws Exception {
        // Timing starts before the workbook is parsed; xlstime measures parsing and row building,
        // endtime the whole import.
        long starttime = System.currentTimeMillis();
        getLogger().info("import start: " + starttime);
        String billno = null;
        JSONObject ja = new JSONObject();
        List<Map<String, Object>> implist = new ArrayList<Map<String, Object>>();
        int count = 0;
        int inscount = 0;
        int total_success = 0;
        int total_failed = 0;
        // The import needs the number of a saved delivery in param's billno, otherwise a
        // ServiceException stops it before any file is read.
        if (!StringUtils.isEmpty(param)) {
            JSONObject json = JSON.parseObject(param);
            if (!StringUtils.isEmpty(json.get("billno"))) {
                billno = json.getString("billno");
            }
        }
        if (StringUtils.isEmpty(billno)) {
            throw new ServiceException("10000", "必须先保存,然后上传文件!");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("tdbh", billno);
        //查询投递定义
        Map<String, Object> mblxMap = smbDeliveryExtMapper.selectMblxBytdbh(map);

        // billmoduleid: 10050804 ,投递会员明细(手机号)
        // billmoduleid: 10050803 ,投递会员明细
        for (FileImportObject fio : list) {
            JSONArray ary = null;
            // The delivery's mblx picks the column layout: "1" reads the mobile layout, "0" the
            // openid layout; the template numbers are passed through to ExcelUtils unchanged.
            if (mblxMap!=null&&String.valueOf(mblxMap.get("mblx")).equals("1")) {
            	ary = ExcelUtils.execltoJSONArray(fio, "10050804", null);
			}else if (mblxMap!=null&&String.valueOf(mblxMap.get("mblx")).equals("0")) {
				ary = ExcelUtils.execltoJSONArray(fio, "10050803", null);
			}
           
            for (int i = 0; i < ary.size(); i++) {
            	
                String cid = ary.getJSONObject(i).getString("cid");
                // cid is normalised by teltoString so that numeric cells keep their leading zeros
                // and lose scientific notation.
                if (!cid.equals("")) {
                    cid = this.teltoString(cid);
                }
                String copenid = "";
                // copenid is read only for mblx "0" and cmobile only for mblx "1"; the other field
                // stays empty.
                if (mblxMap!=null&&String.valueOf(mblxMap.get("mblx")).equals("0")) {
                    if (!StringUtils.isEmpty(ary.getJSONObject(i).getString("copenid"))) {
                    	copenid = ary.getJSONObject(i).getString("copenid");
                    }	
				}
                String cmobile="";
                if (mblxMap!=null&&String.valueOf(mblxMap.get("mblx")).equals("1")) {
                    if (!StringUtils.isEmpty(ary.getJSONObject(i).getString("cmobile"))) {
                    	cmobile = ary.getJSONObject(i).getString("cmobile");
                    }
                    if (!cmobile.equals("")) {
                        cmobile = this.teltoString(cmobile);
                    }
				}	
                
                // A single row without a cid aborts the whole import with a ServiceException;
                // since inscid runs only after all files are read, no rows are written in that
                // case.
                if (StringUtils.isEmpty(cid)) {
                    throw new ServiceException("10000", "cid不能为空!");
                }
                // billno and tdbh both carry the delivery number, presumably for the
                // insertDeliverMember statement.
                Map<String, Object> impcid = new HashMap<>();
                impcid.put("billno", billno);
                impcid.put("tdbh", billno);
                impcid.put("ent_id", session.getEnt_id());
                impcid.put("cid", cid);
                impcid.put("copenid", copenid);
                impcid.put("cmobile", cmobile);
                implist.add(impcid);
                count++;
            }
        }
        long xlstime = System.currentTimeMillis() - starttime;
        // With no rows the delivery's existing members are kept; otherwise inscid replaces them
        // all with the imported list.
        if (count > 0) {
            inscid(implist, billno, session);
        }
        // Every collected row counts as a success and total_failed is fixed at 0, because any bad
        // row already threw above.
        total_success = count;
        total_failed = 0;
        getLogger().info("import end  : " + starttime + " excel: " + xlstime + " ms");
        long endtime = System.currentTimeMillis() - starttime;
        getLogger().info("import end  : " + starttime + " elapsed: " + endtime + " ms");
        StringBuffer sb = new StringBuffer();
        // Example: 250 rows parsed in 1200 ms report 250 total, 250 succeeded, 0 failed, with 1.2
        // s shown for the parsing step.
        sb.append("导入数据合计" + (total_success + total_failed) + "条,成功" + total_success
                + "条，失败" + total_failed + "条,<br>");
        sb.append("主档查询耗时: " + PrecisionUtils.doubleConvert(xlstime / 1000.0, 3) + " s  ");
        sb.append("总耗时: " + PrecisionUtils.doubleConvert(endtime / 1000.0, 3) + " s");
        JSONObject json = new JSONObject();
        json.put("returncode", "0");
        json.put("elapsed", sb.toString());
        json.put("impcount", String.valueOf(count));

        return json;
    }

    /**
     * Replaces the member rows of tdbh with implist; an empty or foreign tdbh returns without
     * touching anything.
     */
    public void inscid(List<Map<String, Object>> implist, String tdbh, ServiceSession session) throws IOException {
        Map<String, Object> map = new HashMap<>();
        map.put("tdbh", tdbh);
        try {
            if (!belongsToEnt(tdbh, session)) {
                return;
            }
    		//删除客户数据
    		this.smbDeliveryExtMapper.deleteDeliverMember(map);
            // The batch insert uses the SqlSessionFactory bean named sqlSessionFactorySmbus from
            // SmbApplicationContext, not the mapper's own session, with chunks of 1000 rows.
            SqlSessionFactory bean = SmbApplicationContext.getInstance().getBean("sqlSessionFactorySmbus", SqlSessionFactory.class);
            batchCommit(bean, "insertDeliverMember", 1000, implist, logger);

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so callers such as saveData see the
            // failure and can report result 0.
            throw e;
        }
    }


    /**
     * 批量提交数据
     *
     * @param sqlSessionFactory SqlSessionFactory,如果是Mybatis，则从SqlSessionTemplate直接可以获取
     * @param mybatisSQLId      Mybatis对应的Mapper id
     * @param commitCountEveryTime 指定每隔多少条数据提交一次
     * @param list 数据list
     * @param logger 日志
     */
    protected <T> void batchCommit(SqlSessionFactory sqlSessionFactory, String mybatisSQLId, int commitCountEveryTime, List<T> list, Logger logger) {
        SqlSession session = null;
        try {
            // A BATCH executor queues statements and sends them together when the session is
            // committed.
            session = sqlSessionFactory.openSession(ExecutorType.BATCH);
            //要提交的次数
            int commitCount = (int) Math.ceil(list.size() / (double) commitCountEveryTime);
            List<T> tempList = new ArrayList<T>(commitCountEveryTime);
            Long startTime = System.currentTimeMillis();
            for (int i = 0; i < commitCount; i++) {
                tempList.clear();

                int start = i * commitCountEveryTime;
                // Chunk bounds are inclusive, so the example yields rows 0..999, 1000..1999 and
                // 2000..2499.
                int stop  = Math.min((i * commitCountEveryTime) + commitCountEveryTime - 1, list.size() - 1);
                for (int j = start; j <= stop; j++) {
                    tempList.add(list.get(j));
                }

                // Each chunk is passed to the statement as one list parameter, so mybatisSQLId
                // must accept a list.
                session.insert(mybatisSQLId, tempList);

                // Committing flushes the batch before the next clear() empties the shared
                // tempList; chunks that were already committed stay even if a later chunk fails.
                session.commit();

                session.clearCache();
            }
            Long endTime = System.currentTimeMillis();
            logger.debug("batchCommit耗时：" + (endTime-startTime) + "毫秒");

            session.close();
        } catch (Exception e) {
            logger.error("batchCommit error!", e);
            e.printStackTrace();
            if (null != session) {
                // Rollback undoes only the chunk in progress; the exception is then rethrown to
                // the caller.
                session.rollback();
            }
            throw e;

        } finally {
            if (null != session) {
                session.close();
            }
        }
    }


    /**
     * A delivery belongs to the session when at least one definition row has this tdbh and the
     * session's enterprise id; null or empty numbers never match.
     */
    private boolean belongsToEnt(String tdbh, ServiceSession session) {
        if (tdbh == null || tdbh.equals("")) {
            return false;
        }
        SmbDeliverydefCriteria criteria = new SmbDeliverydefCriteria();
        criteria.createCriteria().andTdbhEqualTo(tdbh).andEntIdEqualTo(String.valueOf(session.getEnt_id()));
        Integer total = smbDeliverydefMapper.countByCriteria(criteria);
        return total != null && total > 0;
    }

    /**
     * Cuts everything from the first dot, e.g. "123.0" becomes "123"; null and empty values are
     * returned as given.
     */
    private String toString(String val) {
        if (val == null || "".equals(val)) {
            return val;
        }
        int s = val.indexOf(".");
        if (s != -1) {
            val = val.substring(0, s);
        }
        return val;
    }

    private String teltoString(String val) {
        if (val == null || "".equals(val)) {
            return val;
        }
        // A value containing letters and no dot is returned untouched; every other value must
        // parse as a BigDecimal, or a NumberFormatException propagates.
        if (val.matches(".*[a-zA-z].*")) {
            if (val.indexOf(".") == -1) {
                return val;
            }
        }

        int before = val.length();
        BigDecimal bigDecimal = new BigDecimal(val);
        // toPlainString expands scientific notation, e.g. "1.38E10" becomes "13800000000".
        String res = bigDecimal.toPlainString();
        int after = res.length();
        // Leading zeros lost in parsing are restored by padding up to the original length, e.g.
        // "00123" parses to "123" and is padded back to "00123"; when the result is longer,
        // nothing is added.
        for (int i = 0; i < (before - after); i++) {
            res = "0" + res;
        }
        return res;
    }

    //List转String
    public String listToString(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();//可变长字符串
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i) + separator);
        }
        // Exactly one trailing character is removed, so the result is right only for one-character
        // separators: ["a","b"] with "," gives "a,b"; an empty list makes substring throw
        // StringIndexOutOfBoundsException.
        return sb.toString().substring(0, sb.toString().length() - 1);
    }


    private String getBillno(String moduleid) {
        Map<String, Object> map = new HashMap<>();
        SimpleDateFormat sim = new SimpleDateFormat("yyMMdd");
        String format = sim.format(new Date());
        // The query gets an empty map, so which existing numbers count as today's is decided by
        // the mapper query alone.
        List<String> selectNowBill = this.smbDeliveryExtMapper.selectNowBill(map);
        int count = 1;
        for (String bill : selectNowBill) { // 当天最大流水号+1
            // Takes the highest six-digit suffix plus one, starting from 1, e.g. suffixes 000007
            // and 000041 give 42; a number shorter than six characters or with non-digits in its
            // suffix throws.
            count = Math.max(count, Integer.parseInt(bill.substring(bill.length() - 6)) + 1);
        }
        // Pads to six digits, e.g. 42 becomes "000042"; past 999999 the sequence widens to seven
        // digits.
        String seq = String.format("%06d", count);
        // The number is the "yyMMdd" date, then the module id, then the sequence.
        String billno = format + moduleid + seq;
        System.out.println("==============================" + billno);
        return billno;
    }

}
