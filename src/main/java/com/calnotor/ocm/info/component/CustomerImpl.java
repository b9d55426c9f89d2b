/*
 * Serves member operations over JSON requests: registration, profile update and lookup, search,
 * login-style authentication, status and password changes, identity binding and unbinding, market
 * listing and dynamic card numbers. Most public service methods first check the session and the
 * request object and return a failure response, then hand off to do* methods that check required
 * keys and throw ServiceException, mostly with code 10000, when a key is missing or a record is
 * not found. Data access goes through an FMybatisTemplate fetched from getStorageOperations()
 * inside the method that uses it and passed to destroy() in a finally block. Several operations
 * run named stored procedures that write o_* outputs back into their parameter map, where a
 * non-zero return code means failure. The only instance state is two per-thread date formats.
 */
package com.calnotor.ocm.info.component;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.component.BasicComponent;
import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocm.common.util.MD5Utils;
import com.calnotor.ocm.smbus.comm.RestClientUtils;
import com.calnotor.ocm.common.util.StorageUtils;
import com.calnotor.ocm.common.util.UniqueID;
import com.calnotor.ocm.info.entity.CardLogBean;
import com.calnotor.ocm.info.entity.CardMainBean;
import com.calnotor.ocm.info.entity.CustomerBean;
import com.calnotor.ocm.info.entity.CustomerIdentityBean;
import com.calnotor.ocm.info.entity.CustomerMainBean;
import com.calnotor.ocm.info.entity.CustomerTypeBean;
import com.calnotor.ocm.info.intf.CustomerConstant.CardFlag;
import com.calnotor.ocm.info.intf.CustomerService;
import com.calnotor.omd.storage.FMybatisTemplate;

import java.sql.CallableStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

public class CustomerImpl extends BasicComponent implements CustomerService {

  /**
   * SimpleDateFormat is not thread-safe, so each thread gets its own instance from these
   * ThreadLocals; sdfymd parses and formats the yyyy-MM-dd dates used for birthdays, searches and
   * expiry calculation.
   */
  ThreadLocal<SimpleDateFormat> sdfymd = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

  ThreadLocal<SimpleDateFormat> sdfyyyymmdd = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));

  /**
   * Returns the JVM's java.library.path system property as the response data, without any session
   * or parameter check.
   */
  public ServiceResponse getJavaLibraryPath(ServiceSession session, JSONObject jsonparam) throws Exception {
    return ServiceResponse.buildSuccess(System.getProperty("java.library.path"));
  }

  /**
   * Registers with only the identity keys: doRegister runs with isfast true, so cust_baseinfo is
   * neither required nor written. A null session returns failure 50001, and a null or empty-string
   * param returns 50003, since Spring's StringUtils.isEmpty on an Object is true only for those
   * two values.
   */
  @Override
  public ServiceResponse fastregister(ServiceSession session, JSONObject jsonparam) throws Exception {
    if (session == null){
      return ServiceResponse.buildFailure(session, "50001");
    }

    if (StringUtils.isEmpty(jsonparam)){
      return ServiceResponse.buildFailure(session, "50003");
    }

    JSONObject result = doRegister(session,jsonparam,true);
    return ServiceResponse.buildSuccess(result);
  }

  /**
   * Full registration: doRegister with isfast false requires and validates cust_baseinfo, and
   * after the stored procedure creates the member the base info is written with doUpdatebase
   * inside the same REQUIRED transaction.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public ServiceResponse baseregister(ServiceSession session, JSONObject jsonparam) throws Exception{
    if (session == null){
      return ServiceResponse.buildFailure(session, "50001");
    }
    if (StringUtils.isEmpty(jsonparam)){
      return ServiceResponse.buildFailure(session, "50003");
    }

    JSONObject result = doRegister(session,jsonparam,false);

    return ServiceResponse.buildSuccess(result);
  }

  /**
   * Validates the request and forwards the three identity keys as strings to doBaseregister. All
   * missing keys are reported together in one error instead of failing on the first one.
   */
  private JSONObject doRegister(ServiceSession session, JSONObject jsonparam,boolean isfast) throws Exception{
    if (!(jsonparam instanceof JSONObject)){
      throw new ServiceException("10000","{0}  is not  JSONObject ",new Object[]{"param"});
    }

    // Accumulates each missing key with a leading comma; with channel_id and reg_keyword missing
    // it becomes ", channel_id, reg_keyword", and substring(1) below drops the first comma for the
    // message.
    String paramcheck = "";
    Object channel_id = jsonparam.get("channel_id");
    if (StringUtils.isEmpty(channel_id)){
      paramcheck = paramcheck + ", channel_id";
    }

    Object reg_method = jsonparam.get("reg_method");
    if (StringUtils.isEmpty(reg_method)){
      paramcheck = paramcheck + ", reg_method";
    }

    Object reg_keyword = jsonparam.get("reg_keyword");
    if (StringUtils.isEmpty(reg_keyword)){
      paramcheck = paramcheck + ", reg_keyword";
    }
    CustomerMainBean custmember = null;
    // cust_baseinfo is parsed and validated as soon as it is found, so a malformed value throws
    // 50005 before any missing-key error is raised; a value that is not a JSON object fails the
    // cast and is reported the same way. Fast registration gets an empty bean instead.
    if(!isfast){
      Object cust_baseinfo = jsonparam.get("cust_baseinfo");
      if (StringUtils.isEmpty(cust_baseinfo)){
        paramcheck = paramcheck + ", cust_baseinfo";
      }else{
        try {
          custmember = StorageUtils.parseBeanObject((JSONObject) jsonparam.get("cust_baseinfo"),CustomerMainBean.class);
          custmember.validateBean();
        }catch(Exception myex){
          throw new ServiceException("50005","{0} {1}  is INVALID ",new Object[]{"cust_baseinfo",myex.getMessage()});
        }
      }
    }else{
      custmember = new CustomerMainBean();
    }

    // Thrown only after all checks so the message lists every missing key; the toString() calls
    // below rely on this check having ruled out null.
    if (!StringUtils.isEmpty(paramcheck)){
      throw new ServiceException("10000","{0}  is NULL ", new Object[]{paramcheck.substring(1)});
    }
    return doBaseregister(session,jsonparam,channel_id.toString(),reg_method.toString(),reg_keyword.toString(),custmember,isfast);
  }
   
  /**
   * Calls the CALL_REGISTERMEMBER procedure and returns the new member's cid, customer type and
   * virtual card number. Procedure inputs are read again from jsonparam by key; name, nick_name
   * and reg_password are optional and may be null.
   */
  @Transactional(propagation = Propagation.REQUIRED)
  public JSONObject doBaseregister(ServiceSession session, JSONObject jsonparam,String channel_id, String reg_method,String reg_keyword,CustomerMainBean custmember,boolean isfast)throws Exception{
    FMybatisTemplate storage = null;
    try{
      storage = (FMybatisTemplate)getStorageOperations();
      SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
      // The same map carries the IN parameters p_* and, after the call, the OUT values o_*, which
      // the mapped statement writes back into it.
      Map<String, Object> map = new HashMap<String,Object>();
      map.put("p_EntId",session.getEnt_id());
      map.put("p_Channel",jsonparam.get("channel_id"));
      map.put("p_Name",jsonparam.get("name"));
      map.put("p_NickName",jsonparam.get("nick_name"));
      map.put("p_Method",jsonparam.get("reg_method"));
      map.put("p_KeyWord",jsonparam.get("reg_keyword"));
      map.put("p_PassWord",jsonparam.get("reg_password"));
      // The selectOne result is ignored; only the values written into map matter.
      sqlsession.selectOne("mybatis.sql.CALL_REGISTERMEMBER",map);
      String l_retcode = null;
      String l_retmsg = null;
      String l_memberid = null;
      String l_vircardno = null;
      String l_custtype = null;
      // Any non-zero return code aborts with the procedure's own message, decoded through
      // decodeChartsetString, as the error text.
      l_retcode = map.get("o_RetCode").toString();
      if(Integer.parseInt(l_retcode) != 0){
        l_retmsg = storage.decodeChartsetString(map.get("o_RetMsg").toString());
        throw new ServiceException("10000","{0}",new Object[]{l_retmsg});
      }
      l_memberid = map.get("o_MemberId").toString();
      l_vircardno = map.get("o_VirCardNo").toString();
      // The customer type comes back as text and is decoded the same way as the error message;
      // member id and card number are used as returned.
      l_custtype = storage.decodeChartsetString(map.get("o_CustType").toString());

      JSONObject retobj = new JSONObject();
      retobj.put("cid",l_memberid);
      retobj.put("cust_type",l_custtype);
      retobj.put("cardno",l_vircardno);
      // Full registration writes the submitted cust_baseinfo onto the freshly created cid; an
      // error there, such as a cmmobile1 key, surfaces as a failure of the whole registration.
      if(!isfast){
        JSONObject baseinfo = new JSONObject();
        baseinfo.put("channel_id",channel_id);
        baseinfo.put("cid",l_memberid);
        baseinfo.put("cust_baseinfo",jsonparam.get("cust_baseinfo"));
        doUpdatebase(session.getEnt_id(),baseinfo);
      }

      return retobj;
    }finally{
      if(storage !=null)
      {
        storage.destroy();
      }
    }
  }

  /**
   * Public entry for profile edits; the result data is null on success because doUpdatebase
   * returns null after a successful update.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public ServiceResponse updatebase(ServiceSession session, JSONObject jsonparam) throws Exception {
    if (session == null){
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
    }

    if (StringUtils.isEmpty(jsonparam)){
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
    }

    if(!(jsonparam instanceof JSONObject)){
      throw new ServiceException("50005","{0}  is not  JSONObject ",new Object[]{"param in"});
    }

    return ServiceResponse.buildSuccess(doUpdatebase(session.getEnt_id(),jsonparam));
  }

  /**
   * Applies the non-empty entries of json.cust_baseinfo to the single CustomerMainBean row
   * matching entid and json.cid. channel_id, cid and cust_baseinfo are mandatory; keys left out or
   * empty keep their stored value, so a field cannot be cleared through this method.
   */
  @Transactional(propagation = Propagation.REQUIRED)
  public JSONObject doUpdatebase(long entid, JSONObject json) throws Exception{
	  
	   if (StringUtils.isEmpty(json.get("channel_id"))){
	      throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
	   }
	   
	   if (StringUtils.isEmpty(json.get("cid"))){
	      throw new ServiceException("10000","{0} is NULL ",new Object[]{"cid"});
	   }
	   
	   if (StringUtils.isEmpty(json.get("cust_baseinfo"))){
		      throw new ServiceException("10000","{0} is NULL ",new Object[]{"cust_baseinfo"});
	   }
	   
	   JSONObject jsonparam = json.getJSONObject("cust_baseinfo");
      
       // Only the fields listed below are copied; any other key in cust_baseinfo is ignored.
       // Values are stored as strings except cmbirthday.
       Update upt = new Update();
       if (!StringUtils.isEmpty(jsonparam.get("cmname"))){
           upt.set("cmname", jsonparam.getString("cmname"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmnickname"))){
           upt.set("cmnickname", jsonparam.getString("cmnickname"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmmkt"))){
           upt.set("cmmkt", jsonparam.getString("cmmkt"));
       }

       if(!StringUtils.isEmpty(jsonparam.get("cmbirthtype"))){
           upt.set("cmbirthtype",jsonparam.getString("cmbirthtype"));
       }
      
       // cmbirthday must be yyyy-MM-dd; a ParseException propagates unwrapped to the caller.
       if (!StringUtils.isEmpty(jsonparam.get("cmbirthday"))){
           upt.set("cmbirthday", sdfymd.get().parse(jsonparam.getString("cmbirthday")));
       }

     //阳历阴历的标志
       if (!StringUtils.isEmpty(jsonparam.get("cmlunar"))){
           upt.set("cmlunar",jsonparam.getString("cmlunar"));
       }

	   if (!StringUtils.isEmpty(jsonparam.get("cmlunarchn"))){
         upt.set("cmlunarchn", jsonparam.getString("cmlunarchn"));
       }
      
	   if (!StringUtils.isEmpty(jsonparam.get("cmsex"))){
	       upt.set("cmsex", jsonparam.getString("cmsex"));
     }
	  
	   if (!StringUtils.isEmpty(jsonparam.get("cmidtype"))){
	       upt.set("cmidtype", jsonparam.getString("cmidtype"));
     }
	  
	   if (!StringUtils.isEmpty(jsonparam.get("cmidno"))){
	      upt.set("cmidno", jsonparam.getString("cmidno"));
     }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmtel"))){
         upt.set("cmtel", jsonparam.getString("cmtel"));
       }
      
       // The primary mobile number is rejected outright rather than ignored, and because this runs
       // before the storage update nothing has been written yet when it throws.
       if (!StringUtils.isEmpty(jsonparam.get("cmmobile1"))){
         throw new ServiceException("10000","cmmobile1 属性不可修改,可尝试修改 cmmobile2 ");
       }

       if (!StringUtils.isEmpty(jsonparam.get("cmmobile2"))){
           upt.set("cmmobile2", jsonparam.getString("cmmobile2"));
       }

       if (!StringUtils.isEmpty(jsonparam.get("cmimagepath"))){
           upt.set("cmimagepath", jsonparam.getString("cmimagepath"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmfax"))){
         upt.set("cmfax", jsonparam.getString("cmfax"));
           }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmemail"))){
         upt.set("cmemail", jsonparam.getString("cmemail"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmqq"))){
         upt.set("cmqq", jsonparam.getString("cmqq"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmmsn"))){
           upt.set("cmmsn", jsonparam.getString("cmmsn"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmadd1"))){
           upt.set("cmadd1", jsonparam.getString("cmadd1"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmadd2"))){
         upt.set("cmadd2", jsonparam.getString("cmadd2"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmadd3"))){
         upt.set("cmadd3", jsonparam.getString("cmadd3"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmadd4"))){
         upt.set("cmadd4", jsonparam.getString("cmadd4"));
       }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmaddr"))){
           upt.set("cmaddr", jsonparam.getString("cmaddr"));
       }

     if (!StringUtils.isEmpty(jsonparam.get("cmzip"))){
         upt.set("cmzip", jsonparam.getString("cmzip"));
     }
      
       if (!StringUtils.isEmpty(jsonparam.get("cmisowner"))){
         upt.set("cmisowner", jsonparam.getString("cmisowner"));
       }
      
       FMybatisTemplate storage = null;
       try{
           storage = (FMybatisTemplate) getStorageOperations();
           // The match is scoped to the caller's enterprise as well as the cid, so the same cid
           // under another ent_id is not touched.
           Criteria criteria = Criteria.where("ent_id").is(entid).and("cid").is(json.getString("cid"));
           Query query = new Query(criteria);
           int i = 0;
           // Storage errors are replaced by a generic update-failed message; the original
           // exception is not kept.
           try{
        	   i =  storage.update(query, upt, CustomerMainBean.class);
           }catch(Exception e){
        	   throw new ServiceException("10000"," 修改会员信息出错 ");   
           }
          
           // The update must hit exactly one row: zero means the cid does not exist, more than one
           // means it is not unique. These checks run after the update has been issued.
           if(i<1){
        	  throw new ServiceException("10000"," 此cid:{0} 会员不存在",new Object[]{json.getString("cid")});
           }
          
           if(i>1){
        	   throw new ServiceException("10000"," 此cid:{0} 会员不是唯一",new Object[]{json.getString("cid")});   
           }
          
       }finally {
           if (storage != null) {
             storage.destroy();
           }
       }
      
       return null;
  }
 
  //检查卡是否已经使用，用于发售会员卡  返回CARDMAIN和CUSTTYPE实体类
  private Map<String,Object> checkCardNo(String reg_keyword,ServiceSession session) throws ServiceException{
    // Checks that a card number can be sold and returns its CardMainBean under "cardmain" and its
    // CustomerTypeBean under "custtype". Both lookups are scoped by the session's ent_id.
    FMybatisTemplate storage = null;
    try{
      storage = (FMybatisTemplate)getStorageOperations();
      Criteria criteria = Criteria.where("ent_id").is(session.getEnt_id()).and("cdmno").is(reg_keyword);
      Query query = new Query(criteria);
      CardMainBean cardmain = storage.selectOne(query,CardMainBean.class);
      CustomerTypeBean custtype = null;
      if (cardmain == null){
        throw new ServiceException("10003","{0} [{1}] not found ",new Object[]{"CardNo",reg_keyword});
      }
      // Only cards whose flag equals CardFlag.FLAG_FORSALE pass this step.
      if (!CardFlag.FLAG_FORSALE.equals(cardmain.getCdmflag()))
        throw new ServiceException("10005","{0} [{1}] 不是待发售卡!不能发售！",new Object[]{"CardNo",reg_keyword,"cardmain"});

      // A card whose cdmmkt is "001" is rejected; the message says it has not yet been taken by a
      // store.
      if ("001".equals(cardmain.getCdmmkt()))
        throw new ServiceException("10005","{0} [{1}] 尚未由门店领用!不能发售！",new Object[]{"CardNo",reg_keyword});

      // The card's cdmtype is looked up as a customer type code; a type missing from the type
      // table is a 10005 error.
      criteria = Criteria.where("ent_id").is(session.getEnt_id()).and("ctcode").is(cardmain.getCdmtype());
      query = new Query(criteria);
      custtype = storage.selectOne(query,CustomerTypeBean.class);
      if (custtype == null){
        throw new ServiceException("10005","{0} [{1}] not found ",new Object[]{"custtype",cardmain.getCdmtype()});
      }

      // The type must have ctnum5 equal to "1", which the message ties to membership cards; any
      // other value rejects the sale.
      if(!"1".equals(custtype.getCtnum5())){
        throw new ServiceException("10000","{0} [{1}] 只能发售会员卡!该卡不是会员卡，请检查！",new Object[]{"CardNo",reg_keyword});
      }
      Map<String,Object> map = new HashMap<String,Object>();
      map.put("cardmain",cardmain);
      map.put("custtype",custtype);
      return map;
    }finally{
      if (storage != null){
        storage.destroy();
      }
    }
  }
  
    /**
     * Inserts one CardLogBean recording an action note on a member, taking market, card number,
     * flag and main-card value from the card when one is given.
     */
    private void writeCardLog(CustomerMainBean custmember, CardMainBean cmb,String seqno,String note,String channel_id,String memo) throws ServiceException{
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate)getStorageOperations();
            CardLogBean clb = new CardLogBean();
            clb.setEnt_id(custmember.getEnt_id());
            clb.setCdlseqno(seqno);
            clb.setCdltype(custmember.getCusttype());
            clb.setCdlchannel(channel_id);
            // getCdmmcard() is concatenated with "" so its value is stored in string form.
            if(cmb != null){
                clb.setCdlmkt(cmb.getCdmmkt());
                clb.setCdlcno(cmb.getCdmno());
                clb.setCdlcmkt(cmb.getCdmmkt());
                clb.setCdlmcard(cmb.getCdmmcard()+"");
                clb.setCdlflag(cmb.getCdmflag());
            }else{
                // Without a card the member's own market is used, and card number, main-card value
                // and flag are filled with "#".
                clb.setCdlmkt(custmember.getCmmkt());
                clb.setCdlcno("#");
                clb.setCdlcmkt(custmember.getCmmkt());
                clb.setCdlmcard("#");
                clb.setCdlflag("#");
            }
            clb.setCdlcid(custmember.getCid());
            clb.setCdlcustid(custmember.getCustid());
            clb.setCdltrans(note);
            clb.setCdldate(new Date());
            clb.setCdloperid(String.valueOf(custmember.getCreator_id()));
            clb.setCdlmemo(memo);
            storage.insert(clb);
        }finally{
          if (storage !=null){
            storage.destroy();
          }
        }
    }

    /**
     * Inserts the CustomerBean header row for a member, using seqno as custid; cvipno is the
     * literal "vip" and the maintenance, creation and cdate1 dates are all set to the current
     * time.
     */
    private void writeCustomer(CustomerMainBean custmember,String seqno) throws ServiceException{
        FMybatisTemplate storage = null;

        try{
            storage = (FMybatisTemplate)getStorageOperations();
            CustomerBean customer = new CustomerBean();
            customer.setCustid(seqno);
            customer.setEnt_id(custmember.getEnt_id());
            customer.setCtype(custmember.getCusttype());
            customer.setStatus(custmember.getStatus());
            customer.setCvipno("vip");
            customer.setCmaintor(custmember.getCmmaintor());
            customer.setCmaintdate(new Date());
            customer.setCcreator(custmember.getCreator());
            customer.setCcreatdate(new Date());
            customer.setCdate1(new Date());
            storage.insert(customer);
        }finally{
          if (storage !=null){
            storage.destroy();
          }
        }
    }

    //生成8位随机字符串
    private String getRandom() throws Exception{
        // 57 characters: digits 1 to 9 and both letter cases, without 0, o, O, l and I.
        StringBuffer buffer = new StringBuffer("123456789abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ");
        StringBuffer sb = new StringBuffer();
        Random r = new Random();
        int range = buffer.length();
        // Eight independent draws with java.util.Random, so characters may repeat; there are 57^8
        // possible results.
        for (int i = 0; i < 8; i ++) {
            sb.append(buffer.charAt(r.nextInt(range)));
        }
        return sb.toString();
    }

    /**
     * Looks up the identity record for a method and keyword within the enterprise, limited to rows
     * whose nsta is 2021.
     */
    private CustomerIdentityBean checkCustIdentity(String reg_method,String reg_keyword,long entid)throws ServiceException{
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate)getStorageOperations();
            Criteria criteria = Criteria.where("ent_id").is(entid).and("idtype").is(reg_method).and("idcode").is(reg_keyword).and("nsta").is(2021);
            Query query = new Query(criteria);
            return storage.selectOne(query,CustomerIdentityBean.class);
        }finally{
          if (storage != null){
            storage.destroy();
          }
        }
    }

    /**
     * Computes a card expiry date from the customer type: ctchr3 picks the method, ctnum11 (and
     * sometimes ctnum12) gives the number of months, and ctchr4 a month-day in MMdd form.
     */
    private Date getMaxDate(CustomerTypeBean ctb)throws ServiceException{
        try {
            Date now = new Date();
            // Formatting and reparsing with yyyy-MM-dd drops the time of day, so results fall on
            // midnight.
            now = sdfymd.get().parse(sdfymd.get().format(now));
            Calendar cal = Calendar.getInstance();

            cal.setTime(now);

            String l_Yxq = ctb.getCtnum11();

            // Method "1" counts from today: add ctnum11 months, then step back one day. With
            // ctnum11 = 12, a card issued on the 15th of a month expires on the 14th of that month
            // one year later.
            if ("1".equals(ctb.getCtchr3())){
                cal.add(Calendar.MONTH, Integer.parseInt(l_Yxq));

                cal.add(Calendar.DAY_OF_MONTH, -1);

                now= cal.getTime();
            }else if("2".equals(ctb.getCtchr3())){

                // Method "2" counts from a fixed month-day in the current year. Both dates are
                // parsed with MMdd only, so the comparison ignores the year.
                SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
                Date ctchr4 = sdf.parse(ctb.getCtchr4());
                Date sysdate = sdf.parse(sdf.format(now));
                // When the anchor month-day has already passed this year, the month count switches
                // from ctnum11 to ctnum12; an anchor equal to today keeps ctnum11.
                if (ctchr4.getTime() < sysdate.getTime()){
                    l_Yxq = ctb.getCtnum12();
                }
                SimpleDateFormat sdfyyyy = new SimpleDateFormat("yyyy");
                SimpleDateFormat sdfymd2 = new SimpleDateFormat("yyyyMMdd");
                // The anchor is this year's number followed by ctchr4; the current year is used
                // even when the anchor has already passed.
                now = sdfymd2.parse(sdfyyyy.format(now)+ctb.getCtchr4());
                cal.setTime(now);

                cal.add(Calendar.MONTH, Integer.parseInt(l_Yxq));

                // After adding months, the day is replaced by the last day of the resulting month.
                // Anchor "0215" plus 6 months gives the 15th of August, which becomes the 31st;
                // anchor "0630" plus 12 months stays on the 30th of June a year later.
                int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                String mydate = sdfymd.get().format(cal.getTime());
                int s = mydate.lastIndexOf('-');
                // The formatted date is split at its last '-' so only the day part is swapped; the
                // month keeps its two digits and the day is the plain number.
                mydate = mydate.substring(0,s)+"-"+day;
                now = sdfymd.get().parse(mydate);
            }else{
                // Any other ctchr3 value is rejected; since this throw is inside the try, the
                // caller sees it as the 50000 error from the catch below.
                throw new ServiceException("50005"," 卡类别[ {0} ] || [{1}]   没有定义有效期计算方式! ",new Object[]{ctb.getCtcode(),ctb.getCtname()});
            }
            return now;
        }catch (Exception ex){
            throw new ServiceException("50000","{0} is exception ",new Object[]{"getMaxDate"});
        }
    }

    /**
     * Returns one member's profile by cid through doGetbase; the session's ent_id scopes the
     * lookup.
     */
    @Override
    public ServiceResponse getbase(ServiceSession session, JSONObject jsonparam) throws Exception{

        if (session == null){

            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });

        }

        if (StringUtils.isEmpty(jsonparam)){

            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });

        }

        return ServiceResponse.buildSuccess(doGetbase(session.getEnt_id(),jsonparam));

    }
    /**
     * Multi-criteria member search; doSearch handles paging and the row count.
     */
    @Override
    public ServiceResponse search(ServiceSession session, JSONObject jsonparam) throws Exception{

        if (session == null){
            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
        }

        if (StringUtils.isEmpty(jsonparam)){
            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
        }

        if(!(jsonparam instanceof JSONObject)){
            throw new ServiceException("50005","{0}  is not  JSONObject ",new Object[]{"param in"});
        }

        return ServiceResponse.buildSuccess(doSearch(session.getEnt_id(),jsonparam));

    }

    /**
     * Password-checked authentication through doAuth, where an unset password may be replaced by
     * the mobile number.
     */
    @Override
    public ServiceResponse auth(ServiceSession session, JSONObject jsonparam) throws Exception {

        if (session == null){

            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });

        }

        if (StringUtils.isEmpty(jsonparam)){

            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });

        }

        return ServiceResponse.buildSuccess(doAuth(session,jsonparam,true));
    }

    /**
     * Same flow as auth but through doAuthent, whose first-login fallback expects the mobile
     * number followed by the ID number.
     */
    @Override
    public ServiceResponse authent(ServiceSession session, JSONObject jsonparam) throws Exception {

        if (session == null){

            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });

        }

        if (StringUtils.isEmpty(jsonparam)){

            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });

        }

        return ServiceResponse.buildSuccess(doAuthent(session,jsonparam,true));
    }

    /**
     * 管理员免密码模式
     */
    @Override
    public ServiceResponse adminauth(ServiceSession session, JSONObject jsonparam) throws Exception {

        if (session == null){

            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });

        }

        if (StringUtils.isEmpty(jsonparam)){

            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });

        }

        // Passing false skips the password block in doAuth entirely; identity resolution and card
        // state checks still apply.
        return ServiceResponse.buildSuccess(doAuth(session,jsonparam,false));
    }

    /**
     * 检查手机号是否存在
     */
    public ServiceResponse checkmobile(ServiceSession session, JSONObject jsonparam) throws Exception{

        if (session == null){
            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
        }

        if (StringUtils.isEmpty(jsonparam)){
            return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });
        }

        if(!(jsonparam instanceof JSONObject)){
            throw new ServiceException("50005","{0}  is not  JSONObject ",new Object[]{"param in"});
        }

        // Answers whether any member in the caller's enterprise already has the given mobile as
        // cmmobile1.
        return ServiceResponse.buildSuccess(doCheckmobile(session.getEnt_id(),jsonparam));
    }

    /**
     * Counts matching rows instead of loading them; the result holds isexist "Y" for one or more
     * matches and "N" for none.
     */
    public JSONObject doCheckmobile(long entid, JSONObject json) throws Exception{

        if (StringUtils.isEmpty(json.get("channel_id"))){
            throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
        }

        if (StringUtils.isEmpty(json.get("mobile"))){
            throw new ServiceException("10000","{0} is NULL ",new Object[]{"mobile"});
        }

        FMybatisTemplate storage = null;

        JSONObject isexist =new JSONObject();
        try{
            storage = (FMybatisTemplate) getStorageOperations();
            Criteria criteria = Criteria.where("ent_id").is(entid).and("cmmobile1").is(json.getString("mobile"));
            Query query = new Query(criteria);
            long i = 0;

            try{
                i = storage.count(query,CustomerMainBean.class);
            }catch (Exception e){
                // Storage errors during counting are replaced by a fixed message.
                throw  new ServiceException("10000"," 查询会员手机号出错 ");
            }

            if(i < 1) {
                isexist.put("isexist","N");
            }

            if(i >= 1){
                isexist.put("isexist","Y");
            }

        }finally{
            if (storage !=null){
                storage.destroy();
            }
        }
        return isexist;
    }

    //调用积分变动接口赠送积分，成功后记录会员该动作的次数
    @Transactional(propagation = Propagation.REQUIRED)
    private void doChangeJifenForActivity(long entid,String cid,String act_id,long cmn,String json) throws Exception{

      // Sends the change request to the "ocm.accnt.change" service; the points call happens first,
      // and the action counter is recorded only after it succeeds.
      ServiceResponse response = null;
        try{
            response = RestClientUtils.getRestUtils().sendRequest("ocm.accnt.change",json);
            String returncode = response.getReturncode();
            // Any return code other than "0" fails; this throw is caught by the catch below, so
            // the final message carries its text rather than the raw response data.
            if(!("0".equals(returncode))){
                throw new ServiceException("10000","赠送积分失败,原因:{0}",new Object[]{response.getData()});
            }
        }catch (Exception e){
            throw new ServiceException("10000","赠送积分失败,原因:{0}",new Object[]{e.getMessage()});
        }
        //根据不同的动作，记录该会员该动作的次数
        if (cmn > 0 ){
            // A count of zero or less skips the counter update; otherwise the count is stored
            // through updateCustomerMainByCid for this act_id.
            updateCustomerMainByCid(entid,cid,act_id,cmn);
        }
    }

  /**
   * Loads a member by cid and returns cid, name and customer type at the top level plus the member
   * row under the entity's table name.
   */
  public JSONObject doGetbase(long entid, JSONObject jsonparam) throws Exception{
      if(jsonparam instanceof JSONObject){
          if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
              throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
          }
          if (StringUtils.isEmpty(jsonparam.get("cid"))){
              throw new ServiceException("10000","{0} is NULL ",new Object[]{"cid"});
          }
          JSONObject memberjson = new JSONObject();
          memberjson.put("ent_id",entid);
          memberjson.put("cid",jsonparam.get("cid"));
          Map<String,Object> member;
          // A non-empty fields list narrows the columns returned; without it the whole member row
          // is read.
          Object fields = jsonparam.get("fields");
          Boolean needFields = true;
          Boolean isTempCustid = false,isTempCmname = false;
          final String custid = "custid", cmname = "cmname";
          if (null     != fields
              && !"".   equals(fields.toString())){// where fields is not null or ""
              // Unknown field names are dropped first, so only columns declared on
              // CustomerMainBean reach the query.
              fields = filterField(fields.toString(),CustomerMainBean.class);
              // custid is needed to find the customer header and cmname for the top-level name, so
              // both are added when missing and removed again before return. contains is a
              // substring test on the joined list, so any kept name containing the text counts as
              // present.
              if( ! fields.toString().contains(custid)){ // custid is added as a temporary field and removed again before returning
                  fields += "," + custid;
                  isTempCustid = true;
              }
              if( ! fields.toString().contains(cmname)){
                  fields += "," + cmname;
                  isTempCmname = true;
              }
              memberjson.put("fields",fields.toString());
          }else {
              needFields = false;
          }
          // A null result ends in the cid-invalid error below.
          member = queryCustmemberByCid(memberjson,needFields);
          if (member != null){
            // The member's custid must lead to a CustomerBean header, whose ctype becomes
            // cust_type.
            CustomerBean customer = queryCustomerByCustid(entid,member.get("custid").toString());
            if (customer == null){
                throw new ServiceException("10000","{0} 无效",new Object[]{"custid"});
            }
            if (!StringUtils.isEmpty(customer)){
                CustomerTypeBean custtype = queryCustTypeByType(entid,customer.getCtype());
                JSONObject retObj = new JSONObject();
                retObj.put("cid",member.get("cid"));
                retObj.put("name",member.get("cmname"));
                retObj.put("cust_type",customer.getCtype());
                if(isTempCustid){
                    member.remove(custid);
                }
                if(isTempCmname){
                    member.remove(cmname);
                }
                // The member map is nested under the table name from CustomerMainBean's annotation
                // after the temporary keys are gone, so the caller sees only the fields it asked
                // for.
                retObj.put(AbstractEntityBean.fetchAnnotationTableName(CustomerMainBean.class),member);
                return retObj;
            }else{
                throw new ServiceException("10000","{0} 无效",new Object[]{"custid"});
            }
          }else{
              throw new ServiceException("10000","{0} 无效",new Object[]{"cid"});
          }
      }else{
            throw new ServiceException("10000","{0} is not JSONObject ",new Object[]{"param in"});
      }
  }

  /**
   * Authenticates by an identity method and keyword, returning cid, name, customer type and type
   * name, the keyword used and, for card logins, the card number, plus the member row. isNeedPass
   * false skips the password check, as adminauth does.
   */
  public JSONObject doAuth(ServiceSession session, JSONObject jsonparam, boolean isNeedPass) throws Exception{

  if(jsonparam instanceof JSONObject){
      if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
          throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
      }
      if (StringUtils.isEmpty(jsonparam.get("id_type"))){
          throw new ServiceException("10000","{0} is NULL ",new Object[]{"id_type"});
      }
      if (StringUtils.isEmpty(jsonparam.get("id_keyword"))){
          throw new ServiceException("10000","{0} is NULL ",new Object[]{"id_keyword"});
      }
      // id_type decides how cid is found: "2" to "7" through an identity record, "C" as the cid
      // itself, "1" as a card number, and "A" as a magnetic track decoded to a card number.
      long entid = session.getEnt_id();
      String idtype = jsonparam.get("id_type").toString();
      String idcode = jsonparam.get("id_keyword").toString();
      CustomerIdentityBean identity = null;
      String cid = null;
      String cardno = null;
      // Identity lookups only consider records with nsta 2021; anything not found is reported as
      // missing or expired.
      if("2".equals(idtype) || "3".equals(idtype) || "4".equals(idtype) || "5".equals(idtype) || "6".equals(idtype) || "7".equals(idtype)){
          identity = queryCustomerIdenByCode(entid,idtype,idcode);
          if (StringUtils.isEmpty(identity)){
              throw new ServiceException("10000","此数据:{0} 不存在或者已失效 ",new Object[]{idcode});
          }
          cid = identity.getCid();
      }else if("B".equals(idtype)){
          // 银行卡方式不解析cid
      }else if("C".equals(idtype)){
          // With "C" the keyword is taken as the cid without any lookup; an unknown cid fails
          // later when no member is found.
          cid = idcode;
      }else if("1".equals(idtype)){
          cardno = idcode;
          CardMainBean cardmain = queryCardMainByCmdno(entid,cardno);
          if (StringUtils.isEmpty(cardmain)){
              throw new ServiceException("10000","卡号：{0}不存在 ",new Object[]{cardno});
          }
          // Card state checks run in order: rejected, then frozen or auto-frozen, then anything
          // other than normal; only a FLAG_NORMAL card reaches the owner lookup.
          if (CardFlag.FLAG_REJECT.equals(cardmain.getCdmflag())){
              throw new ServiceException("10000","卡号：{0}已注销 ",new Object[]{cardno});
          }
          if (CardFlag.FLAG_FREEZE.equals(cardmain.getCdmflag()) || CardFlag.FLAG_AUTOFREEZE.equals(cardmain.getCdmflag())){
              throw new ServiceException("10000","卡号：{0}已冻结 ",new Object[]{cardno});
          }
          if (!CardFlag.FLAG_NORMAL.equals(cardmain.getCdmflag())){
              throw new ServiceException("10000","卡号：{0}未生效 ",new Object[]{cardno});
          }
          // The card's cdmowner becomes the cid used for the member lookup.
          cid = cardmain.getCdmowner();
      }else if("A".equals(idtype)){
          // The track is decoded by a stored procedure; after the same card checks, idcode is
          // replaced by the card number so auth_keyword reports the card rather than the raw
          // track.
          cardno = decodeTrack(idcode);
          if (StringUtils.isEmpty(cardno)){
              throw new ServiceException("10000","磁道：{0}解析失败 ",new Object[]{idcode});
          }
          CardMainBean cardmain = queryCardMainByCmdno(entid,cardno);
          if (StringUtils.isEmpty(cardmain)){
              throw new ServiceException("10000","卡号：{0}不存在 ",new Object[]{cardno});
          }
          if (CardFlag.FLAG_REJECT.equals(cardmain.getCdmflag())){
              throw new ServiceException("10000","卡号：{0}已注销 ",new Object[]{cardno});
          }
          if (CardFlag.FLAG_FREEZE.equals(cardmain.getCdmflag()) || CardFlag.FLAG_AUTOFREEZE.equals(cardmain.getCdmflag())){
              throw new ServiceException("10000","卡号：{0}已冻结 ",new Object[]{cardno});
          }
          if (!CardFlag.FLAG_NORMAL.equals(cardmain.getCdmflag())){
              throw new ServiceException("10000","卡号：{0}未生效 ",new Object[]{cardno});
          }
          cid = cardmain.getCdmowner();
          idcode = cardno;
        }else{
          throw new ServiceException("10000","错误的认证方式:{0}!",new Object[]{idtype});
        }

      JSONObject memberjson = new JSONObject();

      final String custid = "custid", cmname = "cmname", cmmkt = "cmmkt", cmchr50 = "cmchr50", cmidno = "cmidno", cmmobile1 = "cmmobile1";
      Boolean isTempCmname = false, isTempCustid = false, isTempCmmkt = false , isTempCmchr50 = false, isCmidno = false, isTempCmmobile1 = false;
      // For id_type "B" no cid is set here, so the request ends in the invalid error at the
      // bottom; so does any branch that yields a null cid.
      if(cid !=  null){

          memberjson.put("ent_id",entid);
          memberjson.put("cid",cid);
          Map<String,Object> member;
          Object fields = jsonparam.get("fields");
          Boolean needFields = true;
          if (null     != fields
              && !"".   equals(fields.toString())){// where fields is not null or ""
              // Besides custid and cmname, cmmkt, cmchr50, cmidno and cmmobile1 are added when
              // missing: cmchr50 holds the password hash and cmmobile1 the fallback password, and
              // each added key is flagged for removal before the member is returned.
              fields = filterField(fields.toString(),CustomerMainBean.class);
              if( ! fields.toString().contains(custid)){ // custid is added as a temporary field and removed again before returning
                  fields += "," + custid;
                  isTempCustid = true;
              }
              if( ! fields.toString().contains(cmname)){
                  fields += "," + cmname;
                  isTempCmname = true;
              }
              if( ! fields.toString().contains(cmmkt)){
                  fields += "," + cmmkt;
                  isTempCmmkt = true;
              }
              //为了最后不带出去cmchr50
              if(! fields.toString().contains(cmchr50)){
                  fields += ",cmchr50";
                  isTempCmchr50 = true;
              }
              if(! fields.toString().contains(cmidno)){
                  fields += "," + "cmidno";
                  isCmidno = true;
              }
              if(! fields.toString().contains(cmmobile1)){
                  fields += "," + cmmobile1;
                  isTempCmmobile1 = true;
              }
              memberjson.put("fields",fields.toString());
          }else {
              needFields = false;
          }
          member = queryCustmemberByCid(memberjson,needFields);

          // 如果需要验证密码
          if(member != null && isNeedPass && !("A".equals(idtype))){// 用磁道刷卡登陆不用判断密码
              // Skipped for track logins and when no member was found. A missing id_password fails
              // at once, before the stored hash is read.
              Object id_password = jsonparam.get("id_password");
              if(null == id_password){
                  throw new ServiceException("10000", "传入密码为空 ");
              }
              // The expected hash is MD5 of cid, a '-' and the password; with cid C and password P
              // the hashed string is "C-P".
              String id_password_md5 = MD5Utils.MD5( cid + '-' + id_password.toString());
              // An empty cmchr50 means no password has been set yet; the fallback is allowed only
              // for id_type "1" and "2", and for those the password must equal the stored
              // cmmobile1 value.
              if(!StringUtils.isEmpty(member.get("cmchr50"))){// 用户cmchr50不为空的时候进行判断
                  // 判断密码是否相同
                  if(!id_password_md5.equals(member.get("cmchr50"))){
                      throw new ServiceException("10000", " 密码验证失败！ ");
                  }
              }else { // 密码为空时，可用手机号登录
                  if("1".equals(idtype) || "2".equals(idtype)){
                      // equals compares the raw request object with the stored value, so a
                      // password sent as a JSON number does not match a string value.
                      if(!id_password.equals(member.get("cmmobile1"))){
                          throw new ServiceException("10000", " 密码未设置，可用手机号初始登录！ ");
                      }
                  }else{
                      throw new ServiceException("10000", " 密码未设置 ");
                  }
              }
          }

          if(member != null){
              // The member's custid must lead to a CustomerBean header, and its ctype must in turn
              // exist as a customer type, whose name is returned as cust_typename.
              CustomerBean customer = queryCustomerByCustid(entid,member.get("custid").toString());
              if(!StringUtils.isEmpty(customer)){
                  CustomerTypeBean custtype = queryCustTypeByType(entid,customer.getCtype());
                  if(StringUtils.isEmpty(custtype)) {
                      throw new ServiceException("10000", "{0} 无效d", new Object[]{"ctype : " + customer.getCtype()});
                  }
                  JSONObject retObj = new JSONObject();
                  retObj.put("cid",cid);
                  retObj.put("name",member.get("cmname"));
                  retObj.put("cust_type",customer.getCtype());
                  retObj.put("cust_typename", custtype.getCtname());
                  // auth_keyword holds the keyword after resolution, which for track logins is the
                  // decoded card number.
                  retObj.put("auth_keyword",idcode);
                  // 将cardno 带出
                  if(! StringUtils.isEmpty(cardno)){
                      retObj.put("cardno",cardno);
                  }
                  // remove the temporary fields
                  if(isTempCustid){
                      member.remove(custid);
                  }
                  if(isTempCmname){
                      member.remove(cmname);
                  }
                  if(isTempCmmkt){
                      member.remove(cmmkt);
                  }
                  if(isTempCmchr50){
                      member.remove(cmchr50);
                  }

                  if(isCmidno){
                      member.remove(cmidno);
                  }
                  if(isTempCmmobile1){
                      member.remove(cmmobile1);
                  }
                  // cmchr50 is removed even when the caller asked for it, so the stored password
                  // hash is never part of the response.
                  if(member.containsKey("cmchr50")){
                      member.remove("cmchr50");
                  }
                  retObj.put(AbstractEntityBean.fetchAnnotationTableName(CustomerMainBean.class),member);
                  return retObj;
              }else{
                  throw new ServiceException("10000","{0} 无效",new Object[]{"custid"});
              }
          }else{
              throw new ServiceException("10000","{0} 无效",new Object[]{"cid"});
          }
        }else{
          // Reached when no cid was resolved.
          throw new ServiceException("10000","{0} [{1}] [{2}] 无效",new Object[]{"ent_id","id_type","id_keyword"});
        }
  }else{
      throw new ServiceException("10000","{0} is not JSONObject ",new Object[]{"param in"});
    }
  }

    /**
     * Same steps as doAuth; only the unset-password fallback differs.
     */
    public JSONObject doAuthent(ServiceSession session, JSONObject jsonparam, boolean isNeedPass) throws Exception{

        if(jsonparam instanceof JSONObject){
        if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
            throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
        }
        if (StringUtils.isEmpty(jsonparam.get("id_type"))){
            throw new ServiceException("10000","{0} is NULL ",new Object[]{"id_type"});
        }
        if (StringUtils.isEmpty(jsonparam.get("id_keyword"))){
            throw new ServiceException("10000","{0} is NULL ",new Object[]{"id_keyword"});
        }
        long entid = session.getEnt_id();
        String idtype = jsonparam.get("id_type").toString();
        String idcode = jsonparam.get("id_keyword").toString();
        CustomerIdentityBean identity = null;
        String cid = null;
        String cardno = null;
        if("2".equals(idtype) || "3".equals(idtype) || "4".equals(idtype) || "5".equals(idtype) || "6".equals(idtype) || "7".equals(idtype)){
            identity = queryCustomerIdenByCode(entid,idtype,idcode);
            if (StringUtils.isEmpty(identity)){
                throw new ServiceException("10000","此数据:{0} 不存在或者已失效 ",new Object[]{idcode});
            }
            cid = identity.getCid();
        }else if("B".equals(idtype)){
            // 银行卡方式不解析cid
        }else if("C".equals(idtype)){
            cid = idcode;
        }else if("1".equals(idtype)){
            cardno = idcode;
            CardMainBean cardmain = queryCardMainByCmdno(entid,cardno);
            if (StringUtils.isEmpty(cardmain)){
                throw new ServiceException("10000","卡号：{0}不存在 ",new Object[]{cardno});
            }
            if (CardFlag.FLAG_REJECT.equals(cardmain.getCdmflag())){
                throw new ServiceException("10000","卡号：{0}已注销 ",new Object[]{cardno});
            }
            if (CardFlag.FLAG_FREEZE.equals(cardmain.getCdmflag()) || CardFlag.FLAG_AUTOFREEZE.equals(cardmain.getCdmflag())){
                throw new ServiceException("10000","卡号：{0}已冻结 ",new Object[]{cardno});
            }
            if (!CardFlag.FLAG_NORMAL.equals(cardmain.getCdmflag())){
                throw new ServiceException("10000","卡号：{0}未生效 ",new Object[]{cardno});
            }
            cid = cardmain.getCdmowner();
        }else if("A".equals(idtype)){
            cardno = decodeTrack(idcode);
            if (StringUtils.isEmpty(cardno)){
                throw new ServiceException("10000","磁道：{0}解析失败 ",new Object[]{idcode});
            }
            CardMainBean cardmain = queryCardMainByCmdno(entid,cardno);
            if (StringUtils.isEmpty(cardmain)){
                throw new ServiceException("10000","卡号：{0}不存在 ",new Object[]{cardno});
            }
            if (CardFlag.FLAG_REJECT.equals(cardmain.getCdmflag())){
                throw new ServiceException("10000","卡号：{0}已注销 ",new Object[]{cardno});
            }
            if (CardFlag.FLAG_FREEZE.equals(cardmain.getCdmflag()) || CardFlag.FLAG_AUTOFREEZE.equals(cardmain.getCdmflag())){
                throw new ServiceException("10000","卡号：{0}已冻结 ",new Object[]{cardno});
            }
            if (!CardFlag.FLAG_NORMAL.equals(cardmain.getCdmflag())){
                throw new ServiceException("10000","卡号：{0}未生效 ",new Object[]{cardno});
            }
            cid = cardmain.getCdmowner();
            idcode = cardno;
        }else{
            throw new ServiceException("10000","错误的认证方式:{0}!",new Object[]{idtype});
        }

        JSONObject memberjson = new JSONObject();

        final String custid = "custid", cmname = "cmname", cmmkt = "cmmkt", cmchr50 = "cmchr50", cmidno = "cmidno", cmmobile1 = "cmmobile1";
        Boolean isTempCmname = false, isTempCustid = false, isTempCmmkt = false , isTempCmchr50 = false, isCmidno = false, isTempCmmobile1 = false;
        if(cid !=  null){

            memberjson.put("ent_id",entid);
            memberjson.put("cid",cid);
            Map<String,Object> member;
            Object fields = jsonparam.get("fields");
            Boolean needFields = true;
            if (null     != fields
                    && !"".   equals(fields.toString())){// where fields is not null or ""
                fields = filterField(fields.toString(),CustomerMainBean.class);
                if( ! fields.toString().contains(custid)){ // custid is added as a temporary field and removed again before returning
                    fields += "," + custid;
                    isTempCustid = true;
                }
                if( ! fields.toString().contains(cmname)){
                    fields += "," + cmname;
                    isTempCmname = true;
                }
                if( ! fields.toString().contains(cmmkt)){
                    fields += "," + cmmkt;
                    isTempCmmkt = true;
                }
                //为了最后不带出去cmchr50
                if(! fields.toString().contains(cmchr50)){
                    fields += ",cmchr50";
                    isTempCmchr50 = true;
                }
                // 初始密码需要用到 cmidno
                if(! fields.toString().contains(cmidno)){
                    fields += "," + "cmidno";
                    isCmidno = true;
                }
                if(! fields.toString().contains(cmmobile1)){
                    fields += "," + cmmobile1;
                    isTempCmmobile1 = true;
                }
                memberjson.put("fields",fields.toString());
            }else {
                needFields = false;
            }
            member = queryCustmemberByCid(memberjson,needFields);

            // 如果需要验证密码
            if(member != null && isNeedPass && !("A".equals(idtype))){
                Object id_password = jsonparam.get("id_password");
                if(null == id_password){
                    throw new ServiceException("10000", "传入密码为空 ");
                }
                // Same hash rule as doAuth: MD5 of cid + '-' + password.
                String id_password_md5 = MD5Utils.MD5( cid + '-' + id_password.toString());
                if(!StringUtils.isEmpty(member.get("cmchr50"))){// 用户cmchr50不为空的时候进行判断
                    // 判断密码是否相同
                    if(!id_password_md5.equals(member.get("cmchr50"))){
                        throw new ServiceException("10000", " 密码验证失败！ ");
                    }
                }else { // 密码为空时，可用手机号+身份证号登录
                    if("1".equals(idtype) || "2".equals(idtype)){
                        // With no password set, ID types "1" and "2" accept the mobile number
                        // directly followed by the ID number; with mobile M and ID number N the
                        // password must be "MN". A member without cmidno cannot use this fallback.
                        String firstpwd = member.get("cmmobile1") + "" + member.get("cmidno");
                        if(member.get("cmidno") == null || !id_password.equals(firstpwd)){
                            throw new ServiceException("10000", " 密码未设置，可用手机号+身份证号初始登录！ ");
                        }
                    }else{
                        throw new ServiceException("10000", " 密码未设置 ");
                    }
                }
            }

            if(member != null){
                CustomerBean customer = queryCustomerByCustid(entid,member.get("custid").toString());
                if(!StringUtils.isEmpty(customer)){
					CustomerTypeBean custtype = queryCustTypeByType(entid,customer.getCtype());
					if(StringUtils.isEmpty(custtype)) {
						throw new ServiceException("10000", "{0} 无效d", new Object[]{"ctype : " + customer.getCtype()});
					}
					JSONObject retObj = new JSONObject();
                    retObj.put("cid",cid);
                    retObj.put("name",member.get("cmname"));
                    retObj.put("cust_type",customer.getCtype());
                    retObj.put("cust_typename", custtype.getCtname());
                    retObj.put("auth_keyword",idcode);
                    // 将cardno 带出
                    if(! StringUtils.isEmpty(cardno)){
                        retObj.put("cardno",cardno);
                    }
                    // remove the temporary fields
                    if(isTempCustid){
                        member.remove(custid);
                    }
                    if(isTempCmname){
                        member.remove(cmname);
                    }
                    if(isTempCmmkt){
                        member.remove(cmmkt);
                    }
                    if(isTempCmchr50){
                        member.remove(cmchr50);
                    }

                    if(isCmidno){
                        member.remove(cmidno);
                    }
                    if(isTempCmmobile1){
                        member.remove(cmmobile1);
                    }
                    if(member.containsKey("cmchr50")){
                        member.remove("cmchr50");
                    }
                    retObj.put(AbstractEntityBean.fetchAnnotationTableName(CustomerMainBean.class),member);
                    return retObj;
                }else{
                    throw new ServiceException("10000","{0} 无效",new Object[]{"custid"});
                }
            }else{
                throw new ServiceException("10000","{0} 无效",new Object[]{"cid"});
            }
        }else{
            throw new ServiceException("10000","{0} [{1}] [{2}] 无效",new Object[]{"ent_id","id_type","id_keyword"});
        }
        }else{
            throw new ServiceException("10000","{0} is not JSONObject ",new Object[]{"param in"});
        }
    }

  /**
   * Searches members of one enterprise by any combination of exact-match profile keys and returns
   * the matching rows with rows_count and page_count.
   */
  public JSONObject doSearch(long entid,JSONObject jsonparam) throws Exception{

      if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
          throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
      }else{
          // channel_id is removed from the caller's own object before it becomes the query input,
          // so the caller's JSON is changed.
          jsonparam.remove("channel_id");
      }

      Date cmbirthday=null;

      try{
          // cmbirthday is turned into a Date here so the criteria builder can compare it as a
          // date; a malformed value is a 10000 error.
          if (!StringUtils.isEmpty(jsonparam.get("cmbirthday")))
              cmbirthday = sdfymd.get().parse(jsonparam.get("cmbirthday").toString());
      }catch(ParseException e){
          throw new ServiceException("10000","{0} parse error, please check ",new Object[]{"cmbirthday"});
      }
      JSONObject retparam = new JSONObject();
      StringBuffer total = new StringBuffer();
      // total is an output buffer: queryCustomerMainForMap writes the match count into it as text.
      List<Map<String, Object>> list = queryCustomerMainForMap(entid,cmbirthday,total,jsonparam);
      int rowscount = Integer.parseInt(total.toString());
      // With neither page key, page_count uses a page size of 40: 81 rows give (81 + 39) / 40 = 3
      // pages. If either key is present, page_size is parsed and used with the same ceiling
      // division: 25 rows at 10 per page give 3.
      if (StringUtils.isEmpty(jsonparam.get("page_no"))
           && StringUtils.isEmpty(jsonparam.get("page_size"))){
          retparam.put("page_count",(rowscount + 40 - 1) / 40);
          retparam.put("rows_count",rowscount);
      }else {
          int pagesize = Integer.parseInt(jsonparam.get("page_size").toString());
          retparam.put("page_count",(rowscount + pagesize - 1) / pagesize);
          retparam.put("rows_count",rowscount);
      }
      retparam.put("custmember",list);
      return retparam;
  }

    //根据证件号和认证方式查询识别信息
    private CustomerIdentityBean queryCustomerIdenByCode(long entid,String idtype,String idcode) throws Exception{
        // Only identity records with nsta 2021 count.
        Criteria criteria = Criteria.where("ent_id").is(entid).and("idtype").is(idtype).and("idcode").is(idcode).and("nsta").is(2021);
        Query query = new Query(criteria);
        FMybatisTemplate storage = null;
        try {
            storage = (FMybatisTemplate) getStorageOperations();
            return storage.selectOne(query,CustomerIdentityBean.class);
        }finally{
          if(storage!=null){
            storage.destroy();
          }
        }
    }

    //根据银行卡号和认证方式查询识别信息  B
    private CustomerIdentityBean queryCustomerIdenByBanktrack(long entid,String idtype,String idcode) throws Exception{
        // Matches on banktrack rather than idcode and checks nsta after loading, so an existing
        // record with another nsta gets its own error naming that value.
        Criteria criteria = Criteria.where("ent_id").is(entid).and("idtype").is(idtype).and("banktrack").is(idcode);
        Query query = new Query(criteria);
        FMybatisTemplate storage = null;
        try {
            storage = (FMybatisTemplate) getStorageOperations();
            CustomerIdentityBean bean = storage.selectOne(query,CustomerIdentityBean.class);
            if(StringUtils.isEmpty(bean)){
                throw new ServiceException("10000","银行卡号：{0} 不存在！ ",new Object[]{idcode});
            }
            if(bean.getNsta() != 2021){
                throw new ServiceException("10000","nsta[{0}] 不可用",new Object[]{bean.getNsta()});
            }
            return bean;
        }finally{
            if(storage!=null){
                storage.destroy();
            }
        }
    }

    //根据CID查询会员基本信息
    private Map<String,Object> queryCustmemberByCid(JSONObject json,Boolean needField) throws Exception{
        // Loads one member row as a map keyed by column. With needField the query is built from
        // the whole JSON, including its fields list; otherwise it filters only on ent_id and cid.
        Query query;
        if(needField){
            query = StorageUtils.createQueryFormJson(json,CustomerMainBean.class);
        }else{
            Criteria criteria = Criteria.where("ent_id").is(json.getLongValue("ent_id")).and("cid").is(json.getString("cid"));
            query = new Query(criteria);
        }
        FMybatisTemplate storage = null;

        try{
            storage = (FMybatisTemplate) getStorageOperations();
            return storage.selectOne(query,AbstractEntityBean.fetchAnnotationTableName(CustomerMainBean.class));
        }finally{
          if(storage!=null){
            storage.destroy();
          }
        }
    }

    /**
     * Same lookup returning a typed CustomerMainBean, with the query built from every key in json.
     */
    private CustomerMainBean queryCustmemberByCid(JSONObject json) throws Exception{
        Query query = StorageUtils.createQueryFormJson(json,CustomerMainBean.class);
        FMybatisTemplate storage = null;

        try{
            storage = (FMybatisTemplate) getStorageOperations();
            return storage.selectOne(query,CustomerMainBean.class);
        }finally{
          if(storage!=null){
            storage.destroy();
          }
        }
    }

    //根据CID更新会员基本信息的支付密码
    private void updateCustmemberForPassByCid(CustomerMainBean member,JSONObject json) throws Exception{
        // Sets the pay password and logs a "PS" card-log row for it; json must carry ent_id, cid,
        // id_password and channel_id.
        FMybatisTemplate storage = null;
        Criteria criteria = Criteria.where("ent_id").is(json.get("ent_id")).and("cid").is(json.get("cid"));
        Query query = new Query(criteria);
        // The pay password hash is MD5 of the password directly followed by the cid, with no
        // separator and in the reverse order of the login hash kept in cmchr50.
        String password = MD5Utils.MD5(json.getString("id_password") + json.getString("cid"));
        Update upt = new Update();
        upt.set("cmpaypwd",password);
        int u = 0;
        try{
            storage = (FMybatisTemplate)getStorageOperations();
            u =  storage.update(query, upt, CustomerMainBean.class);
            // The log row uses the member's grade as type and its cid as card number.
            CardLogBean clb = new CardLogBean();
            clb.setEnt_id(member.getEnt_id());
            clb.setCdlseqno(String.valueOf(UniqueID.getUniqueID()));
            clb.setCdltype(member.getCmgrade());
            clb.setCdlchannel(json.get("channel_id").toString());
            clb.setCdlmkt(member.getCmmkt());
            clb.setCdlcmkt(member.getCmmkt());
            clb.setCdlcno(member.getCid());
            clb.setCdlcid(member.getCid());
            clb.setCdlmcard(member.getCmisowner());
            clb.setCdlflag(member.getCmflag2());
            clb.setCdlcustid(member.getCustid());
            clb.setCdltrans("PS");
            clb.setCdldate(new Date());
            clb.setCdloperid(String.valueOf(member.getCreator_id()));
            clb.setCdlmemo("设置密码");
            storage.insert(clb);
        }catch (Exception e){
            // Any storage failure becomes a 10000 error carrying the original message.
            throw new ServiceException("10000",e.getMessage());
        }
        // A zero row count is reported only after the log insert has already run.
        if(u < 1){
            throw new ServiceException("10000","更新支付密码失败！  ");
        }
    }
  
  //根据身份识别方式和CID查询CID下的身份信息
  private List<CustomerIdentityBean> queryIdentityByCidAndIdtype(long entid,String idtype,String cid) throws Exception{
      // Returns every identity record of one type for a cid, limited to nsta 2021.
      Criteria criteria = Criteria.where("ent_id").is(entid).and("idtype").is(idtype).and("cid").is(cid).and("nsta").is(2021);
      Query query = new Query(criteria);
      FMybatisTemplate storage = null;
      try{
          storage = (FMybatisTemplate) getStorageOperations();
          return storage.select(query,CustomerIdentityBean.class);
      }finally{
        if(storage!=null){
          storage.destroy();
        }
      }
  }

    /**
     * Builds exact-match criteria from the non-empty keys of json, always scoped to entid, runs
     * the select and, when total is given, replaces its contents with the count for the same
     * query.
     */
    public List<Map<String, Object>> queryCustomerMainForMap(long entid,Date cmbirthday, StringBuffer total,JSONObject json) throws ServiceException{
        Criteria criteria = Criteria.where("ent_id").is(entid);

        if(!StringUtils.isEmpty(json.get("cid"))) {
            criteria.and("cid").is(json.getString("cid"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmname"))){
            criteria.and("cmname").is(json.getString("cmname"));
        }

        if (!StringUtils.isEmpty(json.get("cmnickname"))){
            criteria.and("cmnickname").is(json.getString("cmnickname"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmmkt"))){
            criteria.and("cmmkt").is(json.getString("cmmkt"));
        }  
        
        if (!StringUtils.isEmpty(json.get("cmbirthtype"))){
            criteria.and("cmbirthtype").is(json.getString("cmbirthtype"));
        }

        if(!StringUtils.isEmpty(json.get("cmlunar"))){
            criteria.and("cmlunar").is(json.getString("cmlunar"));
        }

        if (!StringUtils.isEmpty(json.get("cmlunarchn"))){
            criteria.and("cmlunarchn").is(json.getString("cmlunarchn"));
        
        } 
        if (!StringUtils.isEmpty(json.get("cmsex"))){
            criteria.and("cmsex").is(json.getString("cmsex"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmidtype"))){
            criteria.and("cmidtype").is(json.getString("cmidtype"));
        }  
        
        if (!StringUtils.isEmpty(json.get("cmidno"))){
            criteria.and("cmidno").is(json.getString("cmidno"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmtel"))){
            criteria.and("cmtel").is(json.getString("cmtel"));
        }  
             
        
        if (!StringUtils.isEmpty(json.get("cmmobile1"))){
            criteria.and("cmmobile1").is(json.getString("cmmobile1"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmimagepath"))){
            criteria.and("cmimagepath").is(json.getString("cmimagepath"));
        }  
        
        if (!StringUtils.isEmpty(json.get("cmfax"))){
            criteria.and("cmfax").is(json.getString("cmfax"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmemail"))){
            criteria.and("cmemail").is(json.getString("cmemail"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmqq"))){
            criteria.and("cmqq").is(json.getString("cmqq"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmmsn"))){
            criteria.and("cmmsn").is(json.getString("cmmsn"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmadd1"))){
            criteria.and("cmadd1").is(json.getString("cmadd1"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmadd2"))){
            criteria.and("cmadd2").is(json.getString("cmadd2"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmadd3"))){
            criteria.and("cmadd3").is(json.getString("cmadd3"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmadd4"))){
            criteria.and("cmadd4").is(json.getString("cmadd4"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmaddr"))){
            criteria.and("cmaddr").is(json.getString("cmaddr"));
        }  
        
        if (!StringUtils.isEmpty(json.get("cmzip"))){
            criteria.and("cmzip").is(json.getString("cmzip"));
        }
          
        
        // cmheight, cmweight and complete_rate are compared as doubles; the other keys as strings.
        if (!StringUtils.isEmpty(json.get("cmheight"))){
            criteria.and("cmheight").is(json.getDouble("cmheight"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmweight"))){
            criteria.and("cmweight").is(json.getDouble("cmweight"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmoccup"))){
            criteria.and("cmoccup").is(json.getString("cmoccup"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmpost"))){
            criteria.and("cmpost").is(json.getString("cmpost"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmishy"))){
            criteria.and("cmishy").is(json.getString("cmishy"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmexcpevt"))){
            criteria.and("cmexcpevt").is(json.getString("cmexcpevt"));
        }
        
        if (!StringUtils.isEmpty(json.get("invitedby"))){
            criteria.and("invitedby").is(json.getString("invitedby"));
        }
        
        if (!StringUtils.isEmpty(json.get("cmflag"))){
            criteria.and("cmflag").is(json.getString("cmflag"));
        }
        
        if (!StringUtils.isEmpty(json.get("complete_rate"))){
            criteria.and("complete_rate").is(json.getDouble("complete_rate"));
        }

        // The birthday comes in as an already parsed Date argument, not from json.
        if(!StringUtils.isEmpty(cmbirthday)){
            criteria.and("cmbirthday").is(cmbirthday);
        }

        // The fields list is filtered down to declared CustomerMainBean columns and written back
        // into json before buildQueryFormJson reads it.
        if(!StringUtils.isEmpty(json.get("fields"))){// where fields is not null
            String fields = json.get("fields").toString();
            fields = filterField(fields,CustomerMainBean.class);
            json.put("fields",fields);
        }

        Query query = new Query(criteria);
        // Further options in json are applied by StorageUtils.buildQueryFormJson on top of these
        // criteria.
        query = StorageUtils.buildQueryFormJson(query,json,true);

        List<Map<String, Object>> list = null;
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate) getStorageOperations();
            list = storage.select(query,AbstractEntityBean.fetchAnnotationTableName(CustomerMainBean.class));
            // total is cleared before appending so a reused buffer holds only this count; a null
            // total skips the count query.
            if (total != null){
                total.delete(0,total.length());
                total.append(storage.count(query,CustomerMainBean.class));
            }
        }finally{
          if (storage != null){
            storage.destroy();
          }
        }
        return list;
    }

    //用于会员动作赠送积分后，对会员关联动作次数纪录
    public void updateCustomerMainByCid(long entid,String cid,String act_id,long cmn) throws ServiceException{

        // Stores an action count for one member: act_id "02" writes cmn3 and "03" writes cmn4, and
        // any other act_id leaves the Update empty.
        FMybatisTemplate storage = null;

        try{
            storage=(FMybatisTemplate) getStorageOperations();
            
            Criteria criteria = Criteria.where("ent_id").is(entid).and("cid").is(cid);
            
            Query query = new Query(criteria);
            
            Update upt = new Update();
            
            if("02".equals(act_id)){
                upt.set("cmn3",cmn);
            }
            if("03".equals(act_id)){
                upt.set("cmn4",cmn);
            }
            
            long i=0;
            try{
                i =  storage.update(query, upt, CustomerMainBean.class);
            }catch(Exception e){
                throw new ServiceException("10000","记录会员互动次数出错 ");
            }
            
            // Zero rows means the cid is unknown and more than one means it is not unique; both
            // checks follow the update.
            if(i<1){
                throw new ServiceException("10000", "此会员CID：{0} 对应的会员不存在 ",new Object[]{cid});
            }
            if(i > 1){
               throw new ServiceException("10000", "此会员CID：{0} 对应的会员不是唯一 ",new Object[]{cid});
            }
            
        }finally {
            if (storage != null) {
              storage.destroy();
            }
        }
    }

    /**
     * Fetches the CustomerBean header by custid within the enterprise.
     */
    private CustomerBean queryCustomerByCustid(long entid,String custid) throws Exception{
        Criteria criteria = Criteria.where("ent_id").is(entid).and("custid").is(custid);
        Query query = new Query(criteria);
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate) getStorageOperations();
            return storage.selectOne(query,CustomerBean.class);
        }finally{
          if (storage != null){
            storage.destroy();
          }
        }
    }

    /**
     * Fetches a customer type by its ctcode within the enterprise.
     */
    private CustomerTypeBean queryCustTypeByType(long entid,String ctype) throws Exception{
        Criteria criteria = Criteria.where("ent_id").is(entid).and("ctcode").is(ctype);
        Query query = new Query(criteria);
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate) getStorageOperations();
            return storage.selectOne(query,CustomerTypeBean.class);
        }finally{
          if(storage !=null)
          {
            storage.destroy();
          }
        }
    }

    /**
     * Lists the cards whose cdmcid is the given cid; an empty list is turned into a "cid is not
     * exist" error instead of being returned.
     */
    private List<CardMainBean> queryCardMainByCid(long entid,String cid) throws Exception{
        Criteria criteria = Criteria.where("ent_id").is(entid).and("cdmcid").is(cid);
        Query query = new Query(criteria);
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate) getStorageOperations();
            List<CardMainBean> beans = storage.select(query,CardMainBean.class);
            if (beans.size() == 0){
                throw new ServiceException("10000","{0} is not exist",new Object [] {"cid"});
            }
            return beans;
        }finally{
          if (storage != null){
            storage.destroy();
          }
        }
    }

    //根据卡号查询卡的信息
    private CardMainBean queryCardMainByCmdno(long entid,String cdmno) throws Exception{
        // Fetches one card by number within the enterprise; callers test the result with isEmpty,
        // which is true for null.
        Criteria criteria = Criteria.where("ent_id").is(entid).and("cdmno").is(cdmno);
        Query query = new Query(criteria);
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate) getStorageOperations();
            return storage.selectOne(query,CardMainBean.class);
        }finally{
          if(storage != null){
            storage.destroy();
          }
        }
    }

    //调用存储过程解析磁道信息，返回卡号
    private String decodeTrack(String trackinfo) throws Exception{
        // Runs the CALL_DECODE_TRACK procedure and returns its o_CardNo output, or null when the
        // procedure left none, which callers report as a track decode failure.
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate)getStorageOperations();
            SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
            Map<String,Object> paramap = new HashMap<String,Object>();
            paramap.put("p_TrackInfo",trackinfo);
            sqlsession.selectOne("mybatis.sql.CALL_DECODE_TRACK",paramap);

            if (paramap.containsKey("o_CardNo") && paramap.get("o_CardNo") != null){
                return paramap.get("o_CardNo").toString();
            }else{
                return null;
            }
        }finally{
          if (storage !=null){
            storage.destroy();
          }
        }
    }

    /**
     * Calls the database function CustOcm.fGetNewCid directly over the session's JDBC connection
     * and returns its VARCHAR result.
     */
    private String getNewCid() throws Exception{
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate)getStorageOperations();
            SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();

            CallableStatement callPlsql =  sqlsession.getConnection().prepareCall("{? = call CustOcm.fGetNewCid()}");
            // The function result is bound as out parameter 1 and read back with getNString after
            // execute.
            callPlsql.registerOutParameter(1, java.sql.Types.VARCHAR);
            callPlsql.execute();
            String result = callPlsql.getNString(1);
            callPlsql.close();
            return result;
        }finally{
            if (storage !=null){
                storage.destroy();
            }
        }
    }

    // "99" + 序列值左补0到11位
    private String getNewCidForSql() throws Exception{
        // Builds a cid as "99" followed by the next value of the get_new_cid statement left-padded
        // with zeros to 11 digits: nextval 123 gives "9900000000123". A value of 11 or more digits
        // is appended without padding.
        FMybatisTemplate storage = null;
        try{
            storage = (FMybatisTemplate)getStorageOperations();
            SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
            Map<String,Object> paramap = new HashMap<String,Object>();
            List<Map<String, Object>> list = sqlsession.selectList("mybatis.sql.get_new_cid",paramap);
            // Only the first row's nextval column is read.
            String nextval = list.get(0).get("nextval").toString();

            String result = "99";
            for(int i=0;i<11-nextval.length();i++){
                result = result + "0";
            }
            result = result + nextval;
            return result;
        }finally{
            if (storage !=null){
                storage.destroy();
            }
        }
    }

    /**
     * Binds a slave card to a master member through CALL_CUSTBIND; the parameters are taken from
     * jsonparam under the procedure's own p_* names.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void doBingCardno(ServiceSession session, JSONObject jsonparam) throws Exception {
    FMybatisTemplate storage = null;
    try{
        storage = (FMybatisTemplate)getStorageOperations();
        SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
        Map<String, Object> map = new HashMap<String,Object>();

        map.put("p_EntId",jsonparam.get("p_EntId"));
        map.put("p_Cid_Master",jsonparam.get("p_Cid_Master"));
        map.put("p_CardNo_Slave",jsonparam.get("p_CardNo_Slave"));
        map.put("p_PassWd_Slave",jsonparam.get("p_PassWd_Slave"));

        sqlsession.selectOne("mybatis.sql.CALL_CUSTBIND",map);
    }catch(Exception e){
        // On failure the message of the exception's cause is decoded and wrapped; no return code
        // is read for this call.
        throw new ServiceException("10000","绑定卡失败，原因：{0}",new Object[]{storage.decodeChartsetString(e.getCause().getMessage())});
    }finally{
        if (storage !=null){
            storage.destroy();
        }
    }
    }

    //从 app_mibao 表按行号y、列号x取密保值，不足10位左补0
    private String getMibao(String x,String y) throws Exception{
        // Reads a value from the app_mibao table: y selects the row by rowno and x the column,
        // whose name is "a" or "A" followed by x padded to three digits.
        Criteria criteria = Criteria.where("rowno").is(y);
        Query query = new Query(criteria);
        List<Map<String,Object>> mibao = null;
        FMybatisTemplate storage = null;

        try{
            storage = (FMybatisTemplate) getStorageOperations();
            mibao = storage.select(query,"app_mibao");

            // x of one character gets two zeros and of two characters one zero: "7" becomes "007"
            // and "42" becomes "042"; the checks run in order, so "7" is padded only once.
            if(x.length() <= 1 && x.length() > 0){
                x = "00" + x;
            }
            if(x.length() <= 2 && x.length() > 1){
                x = "0" + x;
            }

            String key = null;
            // The column case follows the row's keys: if a001 exists lowercase names are used, and
            // if A001 exists uppercase ones.
            if(mibao.get(0).containsKey("a001")){
                 key = mibao.get(0).get("a" + x).toString();
            }
            if(mibao.get(0).containsKey("A001")){
                key = mibao.get(0).get("A" + x).toString();
            }

            if(StringUtils.isEmpty(key)){
                throw new ServiceException("10000", " query app_mibao error ");
            }
            // Values shorter than ten characters are left-padded with zeros: "12345" becomes
            // "0000012345".
            if(key.length() < 10){
                key = "0000000000".substring(0,10 - key.length()) + key;
            }
            return key;
        }finally{
            if(storage!=null){
                storage.destroy();
            }
        }
    }

    //去掉前导0
    private String filterMibaoForXY(String x) throws Exception{
        // Strips leading zeros from a four-character code: "0042" gives "42" and "0000" gives "".
        // The array holds four characters, so a longer input throws an index exception.
        String[] strArray = new String[4];
        for(int i = 0;i < x.length(); i++){
             strArray[i] = x.substring(i, i + 1);
        }
        String filter = "";
        Boolean flag = false;
        // Once a non-zero character is seen, flag stays true and every later character is kept, so
        // inner zeros survive: "0102" gives "102".
        for(int i = 0;i < strArray.length; i++){
            if( !("0").equals(strArray[i])){
                flag = true;
            }
            if( flag){
                filter += strArray[i];
            }
        }
        return filter;
    }

    //左补0到4位
    private String returnMibaoForXY(String x) throws Exception{
        // Left-pads with zeros to four characters: "7" becomes "0007"; four or more characters are
        // returned unchanged.
        if(x.length() == 1){
            x = "000" + x;
        }
        if(x.length() == 2){
            x = "00" + x;
        }
        if(x.length() == 3){
            x = "0" + x;
        }
        return x;
    }

    /**
     *  只保留实体类中存在的字段
     *  parameters:
     *    fields  type:String
     *    entityClass 数据库表对应的实体类
     */
    private String filterField(String fields,Class<?> entityClass){
        // Keeps only those names in the comma-separated fields list that are declared fields of
        // entityClass, in their original order: "cid,foo,cmname" becomes "cid,cmname". Names are
        // not trimmed, so " cmname" with a leading space is dropped.
        StringBuffer sb = new StringBuffer();
        // fetchAllDeclaredField fills sb with the entity's field names, comma-separated, which are
        // split into the allowed list.
        AbstractEntityBean.fetchAllDeclaredField(entityClass,sb);
        List<String> sbs = Arrays.asList(sb.toString().split(","));
        List<String> field = Arrays.asList(fields.split(","));

        List<String> lst = new ArrayList<String>(field);

        // Iterates over the fixed-size original list while removing from the copy, so the list
        // being iterated is never modified; a repeated unknown name is removed once per
        // occurrence.
        for(String f : field){
            if(! sbs.contains(f)){
                lst.remove(f);
            }
        }
        // sb is reused to join the kept names with commas and no trailing separator.
        sb.setLength(0);
        for (int i = 0; i < lst.size(); i++){
            if(i == 0){
                sb.append(lst.get(i));
            }else{
                sb.append("," + lst.get(i));
            }
        }
        return sb.toString();
    }

  /**
   * Changes a member's status flag through doChangeStatus.
   */
  @Override
  public ServiceResponse changestatus(ServiceSession session, JSONObject jsonparam) throws Exception{
    if (session == null){
      return ServiceResponse.buildFailure(session, "50001");
    }

    if (StringUtils.isEmpty(jsonparam)){
      return ServiceResponse.buildFailure(session, "50003");
    }

    JSONObject result = doChangeStatus(session,jsonparam);

    return ServiceResponse.buildSuccess(result);
  }

  /**
   * Runs CALL_CHANGE_STATUS with cid, custflag and an optional desc memo, and returns the cid with
   * the resulting custflag and effcnt as the procedure reports them.
   */
  @Transactional(propagation = Propagation.REQUIRED)
  public JSONObject doChangeStatus(ServiceSession session,JSONObject jsonparam)throws Exception{
    if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
      throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
    }
    if (StringUtils.isEmpty(jsonparam.get("cid"))){
      throw new ServiceException("10000","{0} is NULL ",new Object[]{"cid"});
    }
    if (StringUtils.isEmpty(jsonparam.get("custflag"))){
      throw new ServiceException("10000","{0} is NULL ",new Object[]{"custflag"});
    }

    FMybatisTemplate storage = null;
    try{
      storage = (FMybatisTemplate)getStorageOperations();
      SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
      Map<String, Object> map = new HashMap<String,Object>();

      map.put("p_EntId",session.getEnt_id());
      map.put("p_Channel",jsonparam.get("channel_id"));
      map.put("p_MemberId",jsonparam.get("cid"));
      map.put("p_CustFlag",jsonparam.get("custflag"));
      map.put("p_Memo",jsonparam.get("desc"));

      sqlsession.selectOne("mybatis.sql.CALL_CHANGE_STATUS",map);
      String l_retcode = null;
      String l_retmsg = null;
      String l_custflag = null;
      String l_effcnt = null;

      l_retcode = map.get("o_RetCode").toString();
      if(Integer.parseInt(l_retcode) != 0){
        l_retmsg = storage.decodeChartsetString(map.get("o_RetMsg").toString());
        throw new ServiceException("10000","修改失败，原因：{0}",new Object[]{l_retmsg});
      }
      // o_CustFlag and o_effcnt are read only after a zero return code; both are passed back as
      // text.
      l_custflag = map.get("o_CustFlag").toString();
      l_effcnt = map.get("o_effcnt").toString();

      JSONObject retobj = new JSONObject();
      retobj.put("cid",jsonparam.get("cid"));
      retobj.put("custflag",l_custflag);
      retobj.put("effcnt",l_effcnt);

      return retobj;
    }finally{
      if (storage !=null){
        storage.destroy();
      }
    }
  }

  /**
   * Sets or changes the login password stored in cmchr50 through doChangePassword.
   */
  @Override
  public ServiceResponse changepassword(ServiceSession session, JSONObject jsonparam) throws Exception{
    if (session == null){
      return ServiceResponse.buildFailure(session, "50001");
    }

    if (StringUtils.isEmpty(jsonparam)){
      return ServiceResponse.buildFailure(session, "50003");
    }

    JSONObject result = doChangePassword(session,jsonparam);

    return ServiceResponse.buildSuccess(result);
  }

  /**
   * Requires new_pass1 and new_pass2 to match. When a password is already stored, old_pass must
   * produce the same hash; when cmchr50 is null the new password is set without an old one.
   */
  @Transactional(propagation = Propagation.REQUIRED)
  public JSONObject doChangePassword(ServiceSession session,JSONObject jsonparam)throws Exception{
    if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
      throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
    }
    if (StringUtils.isEmpty(jsonparam.get("cid"))){
      throw new ServiceException("10000","{0} is NULL ",new Object[]{"cid"});
    }

    String old_pass = null;
    String new_pass1 = null;
    String new_pass2 = null;

    if(!StringUtils.isEmpty(jsonparam.get("old_pass"))){
      old_pass = jsonparam.get("old_pass").toString();
    }
    if(!StringUtils.isEmpty(jsonparam.get("new_pass1"))){
      new_pass1 = jsonparam.get("new_pass1").toString();
    }else{
      throw new ServiceException("10000", "新密码1必须输入！");
    }
    if(!StringUtils.isEmpty(jsonparam.get("new_pass2"))){
      new_pass2 = jsonparam.get("new_pass2").toString();
    }else{
      throw new ServiceException("10000", "新密码2必须输入！");
    }
    // The comparison is exact and case-sensitive.
    if(!new_pass1.equals(new_pass2)){
      throw new ServiceException("10000","两次输入密码不相等！ ");
    }

    FMybatisTemplate storage = null;
    try{
      storage = (FMybatisTemplate) getStorageOperations();
      JSONObject json = new JSONObject();//这里面的exception的异常都返回给调用方，把原错误提示也返回
      json.put("ent_id",session.getEnt_id());
      json.put("cid",jsonparam.get("cid").toString());
      Query query = StorageUtils.createQueryFormJson(json,CustomerMainBean.class);
      CustomerMainBean member = storage.selectOne(query,CustomerMainBean.class);
      if(member == null){
        throw new ServiceException("10000","CID {0} 不存在！",new Object[]{jsonparam.get("cid").toString()});
      }
      String id_password_md5 = null;
      // An old_pass left out or empty hashes as cid + '-' alone, which matches only a hash stored
      // from an empty password.
      if(member.getCmchr50() != null){
        if(old_pass == null){
          id_password_md5 = MD5Utils.MD5(member.getCid() + '-');
        }else{
          id_password_md5 = MD5Utils.MD5(member.getCid() + '-' + old_pass);
        }

        if(!id_password_md5.equals(member.getCmchr50())){
          throw new ServiceException("10000","原密码不匹配！");
        }
      }
      // The new hash uses the same cid + '-' + password rule that doAuth and doAuthent check at
      // login.
      id_password_md5 = MD5Utils.MD5( member.getCid() + '-' + new_pass1);
      Update upt = new Update();
      upt.set("cmchr50",id_password_md5);
      // Exactly one row must change; the query is the same one that loaded the member.
      int i = storage.update(query,upt,CustomerMainBean.class);
      if(i != 1){
        throw new ServiceException("10000","修改密码失败！");
      }
    }catch(Exception ex){
      // Every failure in the block, including the checks above, is rewrapped with a "change
      // failed" prefix followed by the original message.
      throw new ServiceException("10000","修改密码失败！{0} ",new Object[]{ex.getMessage()});
    }finally {
      if (storage != null) {
        storage.destroy();
      }
    }
    return null;
  }

  /**
   *  绑定功能接口
   * @param session
   * @param jsonparam
   * @return
   * @throws Exception
   */
  @Override
  public ServiceResponse binding(ServiceSession session, JSONObject jsonparam) throws Exception{
    if(session == null){
      return ServiceResponse.buildFailure(session,"50001");
    }
    if(StringUtils.isEmpty(jsonparam)){
      return ServiceResponse.buildFailure(session,"50003");
    }
    JSONObject result = doBinding(session,jsonparam);
    return ServiceResponse.buildSuccess(result);
  }

  //存储过程的返回值写回到传入的map中
  @Transactional(propagation = Propagation.REQUIRED)
  public JSONObject doBinding(ServiceSession session,JSONObject jsonparam)throws Exception{
    // Links a further identity (reg_method and reg_keyword) to an existing cid through
    // CALL_BindMember; success returns null data and a non-zero o_RetCode throws with the decoded
    // procedure message.
    if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
      throw new ServiceException("10000", "{0} is NULL ", new Object[] { "channel_id" });
    }
    if(StringUtils.isEmpty(jsonparam.get("cid"))){
      throw new ServiceException("10000","{0} is NULL ",new Object[]{"cid"});
    }
    if (StringUtils.isEmpty(jsonparam.get("reg_method"))){
      throw new ServiceException("10000", "{0} is NULL ", new Object[] { "reg_method" });
    }
    if (StringUtils.isEmpty(jsonparam.get("reg_keyword"))) {
      throw new ServiceException("10000", "{0} is NULL ", new Object[] { "reg_keyword" });
    }

    FMybatisTemplate storage = null;
    try{
      storage = (FMybatisTemplate)getStorageOperations();
      SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
      Map<String, Object> map = new HashMap<String,Object>();
      map.put("p_EntId",session.getEnt_id());
      map.put("p_Channel",jsonparam.get("channel_id"));
      map.put("p_Method",jsonparam.get("reg_method"));
      map.put("p_KeyWord",jsonparam.get("reg_keyword"));
      map.put("p_Cid",jsonparam.get("cid"));
      // Only o_RetCode and o_RetMsg are read back from the map.
      sqlsession.selectOne("mybatis.sql.CALL_BindMember",map);
      String l_retcode = null;
      String l_retmsg = null;
      String l_memberid = null;
      String l_vircardno = null;
      String l_custtype = null;
      l_retcode = map.get("o_RetCode").toString();
      if(Integer.parseInt(l_retcode) != 0){
        l_retmsg = storage.decodeChartsetString(map.get("o_RetMsg").toString());
        throw new ServiceException("10000","绑定失败，原因：{0}",new Object[]{l_retmsg});
      }
    }finally{
      if (storage !=null){
        storage.destroy();
      }
    }
    return null;
  }
  /**
   * 解除绑定接口
   * @param session
   * @param jsonparam
   * @return
   * @throws Exception
   */
  @Override
  public ServiceResponse unbundling(ServiceSession session, JSONObject jsonparam) throws Exception{
    if(session == null){
      return ServiceResponse.buildFailure(session,"50001");
    }
    if(StringUtils.isEmpty(jsonparam)){
      return ServiceResponse.buildFailure(session,"50003");
    }
    JSONObject result = doUnBundling(session,jsonparam);
    return ServiceResponse.buildSuccess(result);
  }

  /**
   * Reverse of doBinding: CALL_Unbundling detaches the method and keyword from the cid, with the
   * same required keys and the same return-code handling.
   */
  @Transactional(propagation = Propagation.REQUIRED)
  public JSONObject doUnBundling(ServiceSession session,JSONObject jsonparam)throws Exception{
    if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
      throw new ServiceException("10000", "{0} is NULL ", new Object[] { "channel_id" });
    }
    if(StringUtils.isEmpty(jsonparam.get("cid"))){
      throw new ServiceException("10000","{0} is NULL ",new Object[]{"cid"});
    }
    if (StringUtils.isEmpty(jsonparam.get("reg_method"))){
      throw new ServiceException("10000", "{0} is NULL ", new Object[] { "reg_method" });
    }
    if (StringUtils.isEmpty(jsonparam.get("reg_keyword"))) {
      throw new ServiceException("10000", "{0} is NULL ", new Object[] { "reg_keyword" });
    }

    FMybatisTemplate storage = null;
    try{
      storage = (FMybatisTemplate)getStorageOperations();
      SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
      Map<String, Object> map = new HashMap<String,Object>();
      map.put("p_EntId",session.getEnt_id());
      map.put("p_Channel",jsonparam.get("channel_id"));
      map.put("p_Method",jsonparam.get("reg_method"));
      map.put("p_KeyWord",jsonparam.get("reg_keyword"));
      map.put("p_Cid",jsonparam.get("cid"));
      sqlsession.selectOne("mybatis.sql.CALL_Unbundling",map);
      String l_retcode = null;
      String l_retmsg = null;
      String l_memberid = null;
      String l_vircardno = null;
      String l_custtype = null;
      l_retcode = map.get("o_RetCode").toString();
      if(Integer.parseInt(l_retcode) != 0){
        l_retmsg = storage.decodeChartsetString(map.get("o_RetMsg").toString());
        throw new ServiceException("10000","解除绑定失败，原因：{0}",new Object[]{l_retmsg});
      }
    }finally{
      if (storage !=null){
        storage.destroy();
      }
    }
    return null;
  }

  /**
   * 根据会员号查询会员的身份识别信息
   * @param session
   * @param jsonparam
   * @return
   * @throws Exception
   */
  @Override
  public ServiceResponse bindsearch(ServiceSession session, JSONObject jsonparam) throws Exception{
    if (session == null){
      return ServiceResponse.buildFailure(session, "50001");
    }

    if (StringUtils.isEmpty(jsonparam)) {
      return ServiceResponse.buildFailure(session, "50003");
    }

    if (StringUtils.isEmpty(jsonparam.get("cid"))) {
      throw new ServiceException("10000", "{0} is NULL ", new Object[] { "cid" });
    }

    JSONObject retparam = new JSONObject();
    FMybatisTemplate storage = null;
    List<Map<String, Object>> list = null;
    // Lists the identity records of a cid in the caller's enterprise; idtype is added as a
    // parameter only when given, and the mapped select select_get_custidentity decides how it
    // filters.
    Map<String, Object> paramap = new HashMap<String,Object>();
    paramap.put("ent_id",session.getEnt_id());
    paramap.put("cid",jsonparam.get("cid"));
    if(!StringUtils.isEmpty(jsonparam.get("idtype"))){
      paramap.put("idtype",jsonparam.getString("idtype"));
    }

    try{
      storage = (FMybatisTemplate)getStorageOperations();
      list = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_custidentity",paramap);
    }finally {
      if(storage != null){
        storage.destroy();
      }
    }
    // The list is returned under "Custidentity" with a capital C.
    retparam.put("Custidentity",list);
    return ServiceResponse.buildSuccess(retparam);
  }

  /**
   * 判断会员是否存在，直接传证件号和认证方式
   * @param session
   * @param jsonparam
   * @return
   * @throws Exception
   */
  @Override
  public ServiceResponse custcheck(ServiceSession session, JSONObject jsonparam) throws Exception{
    if (session == null){
      return ServiceResponse.buildFailure(session, "50001");
    }

    if (StringUtils.isEmpty(jsonparam)) {
      return ServiceResponse.buildFailure(session, "50003");
    }

    // Checks whether an identity exists from idcode and idtype alone; the parameter map carries no
    // ent_id.
    if (StringUtils.isEmpty(jsonparam.get("idcode"))) {
      throw new ServiceException("10000", "{0} is NULL ", new Object[] { "idcode" });
    }
    if(StringUtils.isEmpty(jsonparam.get("idtype"))){
        throw new ServiceException("10000", "{0} is NULL ", new Object[] { "idtype" });
    }

    JSONObject retparam = new JSONObject();
    FMybatisTemplate storage = null;
    List<Map<String, Object>> list = null;
    Map<String, Object> paramap = new HashMap<String,Object>();
    paramap.put("idcode",jsonparam.get("idcode"));
    paramap.put("idtype",jsonparam.getString("idtype"));
    try{
        storage = (FMybatisTemplate)getStorageOperations();
        list = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_custexist",paramap);
    }finally {
        if(storage != null){
            storage.destroy();
        }
    }
    // Any returned row counts as existing: retcode "1", otherwise "0", both inside a success
    // response.
    if(list.size() > 0) {
        retparam.put("retcode", "1");
        retparam.put("retmsg", "帐号已存在");
    }else{
        retparam.put("retcode", "0");
        retparam.put("retmsg", "帐号不存在");
    }
    return ServiceResponse.buildSuccess(retparam);
  }

  @Override
  public ServiceResponse mkt(ServiceSession session, JSONObject jsonparam) throws Exception{

      if (session == null){

          return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });

      }

      if (StringUtils.isEmpty(jsonparam)){

          return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });

      }

      return ServiceResponse.buildSuccess(doGetMkt(session,jsonparam));

  }

  /**
   * Lists markets page by page; page_size and page_no are required here, unlike in doSearch.
   */
  public JSONObject doGetMkt(ServiceSession session, JSONObject jsonparam) throws Exception{

      if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
          throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
      }

      if (StringUtils.isEmpty(jsonparam.get("page_size"))){
          throw new ServiceException("10000","{0} is NULL ",new Object[]{"page_size"});
      }

      if (StringUtils.isEmpty(jsonparam.get("page_no"))){
          throw new ServiceException("10000","{0} is NULL ",new Object[]{"page_no"});
      }
      JSONObject retparam = new JSONObject();
      StringBuffer total = new StringBuffer();
      List<Map<String, Object>> mktlist = queryMarketForSql(total,jsonparam);
      int pagesize = Integer.parseInt(jsonparam.get("page_size").toString());
      int rowscount = Integer.parseInt(total.toString());
      // Ceiling division: 25 markets at page size 10 give (25 + 9) / 10 = 3 pages; a page_size of
      // 0 makes this an integer division by zero.
      retparam.put("page_count",(rowscount + pagesize - 1) / pagesize);
      retparam.put("rows_count",rowscount);
      retparam.put("market",mktlist);
      return retparam;
  }

  /**
   * Runs select_get_mkt_list with optional fields and integer page_no and page_size, and fills
   * total from select_get_mkt_count.
   */
  public List<Map<String, Object>> queryMarketForSql(StringBuffer total,JSONObject json) throws ServiceException{

      FMybatisTemplate storage = null;
      List<Map<String, Object>> list = null;
      Map<String, Object> paramap = new HashMap<String,Object>();
      if(!StringUtils.isEmpty(json.get("fields"))){
          paramap.put("fields",json.getString("fields"));
      }
      paramap.put("page_no",json.getIntValue("page_no"));
      paramap.put("page_size",json.getIntValue("page_size"));

      try{
          storage = (FMybatisTemplate) getStorageOperations();
          list = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_mkt_list",paramap);
          if(total != null){
              total.delete(0,total.length());
              List<Map<String, Object>> counts = storage.getSqlSessionTemplate().selectList("mybatis.sql.select_get_mkt_count",paramap);
              // The count is read from the column key "count(*)" of the first row, so the mapped
              // statement must return its count under that exact name.
              total.append(counts.get(0).get("count(*)").toString());
          }

      }finally{
          if (storage !=null){
              storage.destroy();
          }
      }
      return list;
  }

  /**
   * @description 获取会员卡动态卡号
   * @param session
   * @param jsonparam
   * @return
   * @throws Exception
   */
  @Override
  public ServiceResponse getcdno(ServiceSession session, JSONObject jsonparam) throws Exception {
      if (session == null){

          return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "session" });
      }
      if (StringUtils.isEmpty(jsonparam)){

          return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", new Object[] { "param" });

      }
      return ServiceResponse.buildSuccess(doGetCdno(session.getEnt_id(),jsonparam));
  }

  /**
   * Obtains a dynamic card code from CALL_GetCdNo for a method and keyword and returns it as
   * dyncode.
   */
  public JSONObject doGetCdno(long entid,JSONObject jsonparam)throws Exception{
      if(jsonparam instanceof JSONObject){
          if (StringUtils.isEmpty(jsonparam.get("channel_id"))){
              throw new ServiceException("10000","{0} is NULL ",new Object[]{"channel_id"});
          }
          if (StringUtils.isEmpty(jsonparam.get("method"))){
              throw new ServiceException("10000","{0} is NULL ",new Object[]{"method"});
          }
          if (StringUtils.isEmpty(jsonparam.get("keyword"))){
              throw new ServiceException("10000","{0} is NULL ",new Object[]{"keyword"});
          }
          FMybatisTemplate storage = null;
          try{
              storage = (FMybatisTemplate)getStorageOperations();
              SqlSessionTemplate sqlsession = storage.getSqlSessionTemplate();
              Map<String, Object> map = new HashMap<String,Object>();

              map.put("p_EntId",entid);
              map.put("p_Channel",jsonparam.getString("channel_id"));
              map.put("p_Method",jsonparam.getString("method"));
              map.put("p_KeyWord",jsonparam.getString("keyword"));
              sqlsession.selectOne("mybatis.sql.CALL_GetCdNo",map);
              // This procedure reports through o_Outrtn and o_Outmsg rather than o_RetCode; a
              // non-zero value means failure.
              if(Integer.parseInt(map.get("o_Outrtn").toString()) != 0){
                  throw new ServiceException("10000","获取会员卡动态卡号失败,原因：{0} ", new Object[]{storage.decodeChartsetString(map.get("o_Outmsg").toString())} );
              }
              JSONObject ret = new JSONObject();
              // The card code is decoded with the same charset helper used for error messages.
              ret.put("dyncode",storage.decodeChartsetString(map.get("o_cardno").toString()));
              return ret;
          }finally{
              if(storage !=null){
                  storage.destroy();
              }
          }
      }else {
          throw new ServiceException("10000","{0} is not JSONObject ",new Object[]{"param in"});
      }
  }

}
