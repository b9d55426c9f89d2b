/*
 * Carries out customer address search, add, update and delete on top of the inherited
 * BasicComponentService. Each method checks its required keys, removes channel_id and scopes the
 * request by the session's ent_id, then delegates to the parent's doSearch, doSearchForMap, get,
 * add, update or delete. Search puts rows with isdefault "Y" first. When add or update receives
 * isdefault "Y", every existing default row for that cid and ent_id is first rewritten to "N"
 * through super.update, inside the same Spring transaction.
 */
package com.calnotor.ocm.info.component;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.component.BasicComponentService;
import com.calnotor.ocm.common.entity.AbstractEntityBean;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.info.entity.AddressBean;
import com.calnotor.ocm.info.intf.AddressService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * AddressBean is the entity type the inherited search and persistence helpers work on here.
 */
public class AddressImpl extends BasicComponentService<AddressBean> implements AddressService {

  /**
   * Builds a response holding total_results and the rows under the getBeanTable key. A missing
   * session, empty parameters, or a missing channel_id or cid yields a failure response rather
   * than an exception.
   */
  public ServiceResponse search(ServiceSession session, JSONObject jsonparam) throws Exception {
    if (session == null) {
      return ServiceResponse.buildFailure(session, "50001");
    }

    if (StringUtils.isEmpty(jsonparam)) {
      return ServiceResponse.buildFailure(session, "50003");
    }

    if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "channel_id");
    }

    if (StringUtils.isEmpty(jsonparam.get("cid"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "cid");
    }

    // channel_id is only checked for presence and is removed so it is not passed to the search as
    // a condition.
    jsonparam.remove("channel_id");

    if (null != jsonparam.get("fields")) {
      String fields = jsonparam.getString("fields");

      // 过滤出对应的实体类属性字段
      fields = filterField(fields, AddressBean.class);
      // The filtered list can be empty if no requested name matches AddressBean, and it is still
      // stored, so the map-based search path below is taken.
      jsonparam.put("fields", fields);
    }

    // 设置默认带出条件 ent_id
    jsonparam.put("ent_id", session.getEnt_id());

    // 开始查询
    StringBuffer total = new StringBuffer();
    List<?> list = null;
    // Without fields the helper returns AddressBean instances, and with fields it returns maps,
    // which is why the loop below handles both types; the total count is written into the buffer
    // and parsed afterwards.
    if (!jsonparam.containsKey("fields")) {
      list = doSearch(jsonparam, getBeanClass(), total);
    } else {
      list = doSearchForMap(jsonparam, getBeanClass(), total);
    }

    // 默认地址排在结果最前面
    List result = new ArrayList();
    // Moves default rows to result in their original order; i-- offsets the removal so the next
    // row is not skipped. For [N1, Y1, Y2, N2] the result is [Y1, Y2, N1, N2]. The comparison
    // ignores case, so "y" also counts.
    for (int i = 0; i < list.size(); i++) {
      String isdefault = "";
      if (list.get(i) instanceof AddressBean) {
        AddressBean bean = (AddressBean) list.get(i);
        isdefault = bean.getIsdefault();
      }

      if (list.get(i) instanceof Map) {
        Map<String, Object> bean = (Map<String, Object>) list.get(i);
        Object value = bean.get("isdefault");
        // A missing isdefault becomes "" and is treated as not default.
        isdefault = value == null ? "" : value.toString();
      }

      if ("Y".equalsIgnoreCase(isdefault)) {
        result.add(list.get(i));
        list.remove(list.get(i));
        i--;
      }
    }

    result.addAll(list);

    JSONObject respdata = new JSONObject();
    // Reads the count that the search helper wrote into total.
    respdata.put("total_results", Long.parseLong(total.toString()));
    respdata.put(getBeanTable(), result);

    return ServiceResponse.buildSuccess(respdata);
  }

  /**
   * 1.cid
   * 2.add_no
   * 3.isdefault
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public ServiceResponse update(ServiceSession session, String param) throws Exception {
    // Requires channel_id, cid and add_no, and the same session and parameter checks as search.
    if (session == null) {
      return ServiceResponse.buildFailure(session, "50001");
    }

    if (StringUtils.isEmpty(param)) {
      return ServiceResponse.buildFailure(session, "50003");
    }

    // 字符串转为JSon对象
    JSONObject jsonparam = null;
    try {
      jsonparam = JSONObject.parseObject(param);
    } catch (Exception e) {
      return ServiceResponse.buildFailure(session, "10000", "please check the parameter value is empty !");
    }

    if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "channel_id");
    }

    if (StringUtils.isEmpty(jsonparam.get("cid"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "cid");
    }

    if (StringUtils.isEmpty(jsonparam.get("add_no"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "add_no");
    }

    jsonparam.remove("channel_id");

    // 设置默认带出条件 ent_id
    jsonparam.put("ent_id", session.getEnt_id());

    if (null != jsonparam.get("isdefault")) {
      // Only the exact strings "Y" and "N" pass; lowercase values or non-string values such as a
      // JSON boolean are rejected.
      if (!"Y".equals(jsonparam.get("isdefault")) && !"N".equals(jsonparam.get("isdefault"))) {
        return ServiceResponse.buildFailure(session, "10000", "isdefault [{0}] must be 'Y' or 'N' ", jsonparam.get("isdefault"));
      }
    }

    // Demotes every current default of this customer, possibly including the row being updated;
    // that row is set back to "Y" by the final update below. Only cid, add_no and ent_id are
    // fetched, so each map carries just enough keys for super.update to locate the row.
    if (null != jsonparam.get("isdefault") && "Y".equals(jsonparam.get("isdefault"))) {
      // 获取所有之前isdefault = Y 的记录
      StringBuffer total = new StringBuffer();
      JSONObject json = new JSONObject();
      json.put("cid", jsonparam.get("cid"));
      json.put("ent_id", session.getEnt_id());
      json.put("isdefault", "Y");
      json.put("fields", "cid,add_no,ent_id");

      List<Map<String, Object>> list = doSearchForMap(json, getBeanClass(), total);
      for (Map<String, Object> map : list) {
        // 获取add_no 和 ent_id 再设置default为N
        map.put("isdefault", "N");
        // Timestamps are whole seconds: 12345678 ms becomes 12345.
        map.put("tmdd", new Date().getTime() / 1000);
        String mapJson = JSONObject.toJSONString(map);
        super.update(session, mapJson);
      }
    }

    // 修改的时间戳
    jsonparam.put("tmdd", new Date().getTime() / 1000);

    // Runs after the demotions, so within the transaction the updated row is the only default when
    // it asks for "Y".
    return super.update(session, jsonparam.toJSONString());
  }

  /**
   * 1.cid
   * 2.add_no
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public ServiceResponse delete(ServiceSession session, String param) throws Exception {
    // Deletes one address identified by cid and add_no within the session's ent_id, after
    // confirming it exists.
    if (session == null) {
      return ServiceResponse.buildFailure(session, "50001");
    }

    if (StringUtils.isEmpty(param)) {
      return ServiceResponse.buildFailure(session, "50003");
    }

    // 字符串转为JSon对象
    JSONObject jsonparam = null;
    try {
      jsonparam = JSONObject.parseObject(param);
    } catch (Exception e) {
      return ServiceResponse.buildFailure(session, "10000", "please check the parameter value is empty !");
    }

    if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "channel_id");
    }

    if (StringUtils.isEmpty(jsonparam.get("cid"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "cid");
    }

    if (StringUtils.isEmpty(jsonparam.get("add_no"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "add_no");
    }

    jsonparam.remove("channel_id");

    // 设置默认带出条件 ent_id
    jsonparam.put("ent_id", session.getEnt_id());

    ServiceResponse resp = super.get(session, jsonparam);

    // The delete runs only when the lookup's return code is "0"; otherwise the lookup's own
    // response is returned unchanged.
    if ("0".equalsIgnoreCase(resp.getReturncode())) {
      return super.delete(session, jsonparam.toJSONString());
    }

    return resp;
  }

  /**
   * 1.cid
   * 2.country
   * 3.province
   * 4.city
   * 5.district
   * 6.isdefault = Y or N
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public ServiceResponse add(ServiceSession session, String param) throws Exception {
    // Requires channel_id, cid, country, province, city, district and isdefault, and the same
    // session and parameter checks as the other methods.
    if (session == null) {
      return ServiceResponse.buildFailure(session, "50001");
    }

    if (StringUtils.isEmpty(param)) {
      return ServiceResponse.buildFailure(session, "50003");
    }

    // 字符串转为JSon对象
    JSONObject jsonparam = null;
    try {
      jsonparam = JSONObject.parseObject(param);
    } catch (Exception e) {
      return ServiceResponse.buildFailure(session, "10000", "please check the parameter value is empty !");
    }

    if (StringUtils.isEmpty(jsonparam.get("channel_id"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "channel_id");
    }

    if (StringUtils.isEmpty(jsonparam.get("cid"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "cid");
    }

    if (StringUtils.isEmpty(jsonparam.get("country"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "country");
    }

    if (StringUtils.isEmpty(jsonparam.get("province"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "province");
    }

    if (StringUtils.isEmpty(jsonparam.get("city"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "city");
    }

    if (StringUtils.isEmpty(jsonparam.get("district"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "district");
    }

    if (StringUtils.isEmpty(jsonparam.get("isdefault"))) {
      return ServiceResponse.buildFailure(session, "10000", "{0} is NULL ", "isdefault");
    }

    jsonparam.remove("channel_id");

    // Unlike update, isdefault is mandatory here, so this check always applies.
    if (!"Y".equals(jsonparam.get("isdefault")) && !"N".equals(jsonparam.get("isdefault"))) {
      return ServiceResponse.buildFailure(session, "10000", "isdefault [{0}] must be 'Y' or 'N' ", jsonparam.get("isdefault"));
    }

    // The new row does not exist yet, so every row found here is an older default and is set to
    // "N".
    if ("Y".equals(jsonparam.get("isdefault"))) {
      // 获取所有之前isdefault = Y 的记录
      StringBuffer total = new StringBuffer();
      JSONObject json = new JSONObject();
      json.put("cid", jsonparam.get("cid"));
      json.put("ent_id", session.getEnt_id());
      json.put("isdefault", "Y");
      json.put("fields", "cid,add_no,ent_id");

      List<Map<String, Object>> list = doSearchForMap(json, getBeanClass(), total);

      for (Map<String, Object> map : list) {
        // 获取add_no 和 ent_id 再设置default为N
        map.put("isdefault", "N");
        map.put("tmdd", new Date().getTime() / 1000);
        String mapJson = JSONObject.toJSONString(map);
        super.update(session, mapJson);
      }
    }

    // These fixed values are written into every new record and replace any values the caller sent
    // under the same keys.
    jsonparam.put("nsta", 2021);
    jsonparam.put("clng", "ZH");
    jsonparam.put("ntzn", 8);

    // 时间戳
    jsonparam.put("tcrd", new Date().getTime() / 1000);
    jsonparam.put("tmdd", new Date().getTime() / 1000);

    return super.add(session, jsonparam.toJSONString());
  }


  /**
   * 根据给定的字符串，过滤出与实体类对应的有效属性字段，多余的字段抛弃
   *
   * @param fields       给定的字符串
   * @param entityClass  实体类
   * @return 过滤后以逗号分隔的字段
   */
  private String filterField(String fields, Class<?> entityClass) {
    // fetchAllDeclaredField fills the buffer with the entity's field names separated by commas,
    // and that string is split into the allowed-name list.
    StringBuffer sb = new StringBuffer();
    AbstractEntityBean.fetchAllDeclaredField(entityClass, sb);
    List<String> sbs = Arrays.asList(sb.toString().split(","));
    List<String> field = Arrays.asList(fields.split(","));

    // A copy is needed because the list from Arrays.asList has a fixed size and does not support
    // remove. Each unknown name in the original list removes one occurrence, so "cid,foo,city"
    // becomes [cid, city].
    List<String> lst = new ArrayList<String>(field);
    for (String f : field) {
      if (!sbs.contains(f)) {
        lst.remove(f);
      }
    }

    // The buffer is reused to rejoin the kept names with commas, without a trailing separator.
    sb.setLength(0);
    for (int i = 0; i < lst.size(); i++) {
      if (i == 0) {
        sb.append(lst.get(i));
      } else {
        sb.append("," + lst.get(i));
      }
    }

    return sb.toString();
  }
}
