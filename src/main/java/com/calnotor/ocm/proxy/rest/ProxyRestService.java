/*
 * Exposes JAX-RS endpoints under /rest/ that reach the messaging services. GET refresh passes its
 * cmd parameter to CacheMsgPool.refresh and echoes it back. POST on the root path runs scene-based
 * send generation when the method parameter is getSendDataByScene. POST test pushes a JSON body
 * through the same translate-and-save steps the queue consumer uses. The handlers fetch
 * ProxyMsgService and the data service by bean name from ProxyApplicationContext.
 */
package com.calnotor.ocm.proxy.rest;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.comm.CacheMsgPool;
import com.calnotor.ocm.proxy.entity.CommonMessage;
import com.calnotor.ocm.proxy.intl.ProxyMessageTransDataService;
import com.calnotor.ocm.proxy.intl.ProxyTransMsgService;
import com.calnotor.ocm.proxy.service.ProxyApplicationContext;
import com.calnotor.ocm.proxy.service.ProxyCommService;
import com.calnotor.ocm.proxy.service.ProxyMsgService;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @description 定义系统REST服务接口
 * 
 */

@Path("/rest/")
public class ProxyRestService {
	
    private Logger logger = LoggerFactory.getLogger(ProxyRestService.class);

	/**
	 * Injected by JAX-RS for the current request; the handlers read their query parameters from
	 * it.
	 */
	@Context HttpServletRequest request;
	
	@Context HttpServletResponse response;

    /**
     * Injected by qualifier name; the handlers below look up the message and data services under
     * the same names through ProxyApplicationContext.
     */
    @Autowired
    @Qualifier(ProxyCommService.MsgServiceName)
    private ProxyMsgService proxyMsgService;

	@Autowired
	@Qualifier(ProxyCommService.MsgTransServiceName)
	private ProxyTransMsgService proxyTransMsgService;

    @Autowired
    @Qualifier(ProxyCommService.MsgDataServiceName)
    private ProxyMessageTransDataService proxyMessageTransDataService;
    /**
     * refresh cmd
     *
     */
    @GET
    @Produces("text/plain;charset=UTF-8")
    @Path("refresh")
    public String cache() {
        String uri = request.getRequestURI();
        if (uri.startsWith("/") || uri.startsWith("\\")) {
            uri = uri.substring(1);
        }
        if (uri.endsWith("/") || uri.endsWith("\\")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        // Only the cmd query parameter reaches CacheMsgPool.refresh, and that same value is
        // returned as the plain-text body.
        String cmd = request.getParameter("cmd");
        CacheMsgPool.refresh(cmd);

        return cmd;
    }
    
    /**
     * 按场景生成发送数据
     *
     */
    @POST
	@Path("/")
	@ResponseBody
    public String reset(@RequestBody String param) {
		// Starts as an empty object, so any other method value, or a send skipped below, answers
		// with the text {}.
		JSONObject jsonObject=new JSONObject();
        String cmd = request.getParameter("method");
        String result="";
        if("getSendDataByScene".equals(cmd)){
			ProxyMsgService msgSrv = (ProxyMsgService)ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgServiceName);
			JSONObject parseObject = JSONObject.parseObject(param);
			// marker "1" is added to the parsed body before it goes to either send method.
			parseObject.put("marker","1");
			Map<String, Object> map = new HashMap<>();
            // With a tdbh, the send runs only when getMqTask finds no queued task under that tdbh;
            // otherwise the request is left to the scheduled task and returns {}. Without a tdbh,
            // getSWSendDataByScene handles the body.
            if(parseObject.containsKey("tdbh")){
                map.put("tdbh",parseObject.getString("tdbh"));
                List<Map<String, Object>> mqTask = msgSrv.getMqTask(map);
                if(mqTask.size() ==0){
                    jsonObject = msgSrv.getSendDataByScene(parseObject);
                }
            }else {
                jsonObject = msgSrv.getSWSendDataByScene(parseObject);
            }
		}
        return jsonObject.toJSONString();
    }
    
	private Map<String,String> getParameter(){
        Map<String,String> rtn = new HashMap<String,String>();
        Enumeration e = request.getParameterNames();
        while(e.hasMoreElements()){
        	String key = (String)e.nextElement();
        	String[] values = request.getParameterValues(key);
        	if(values != null && values.length > 0){
        		if(!StringUtils.isEmpty(values[0])){
        			String value = values[0];
        			rtn.put(key, value);
        		}
        	}
        }
        return rtn;
    }

    /**
     * Reads cid, ent_id and the cmap object from params and returns getNewIdentity's result
     * unchanged; a missing cmap arrives as null.
     */
    public JSONObject getCustData(JSONObject params){
		String cid = params.getString("cid");
		String ent_id = params.getString("ent_id");
		Map<String, Object> cmap = params.getJSONObject("cmap");
		ProxyMsgService msgSrv = (ProxyMsgService)ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgServiceName);
		return msgSrv.getNewIdentity(ent_id, cid, cmap);
	}

	/**
	 * Runs the consumer's translate-and-save step for one posted message: topic comes from the
	 * query string, the body is parsed as the message context, and each resulting CommonMessage is
	 * saved. Unlike the queue listener, it neither checks the keyvalue against earlier messages
	 * nor writes log rows, and it answers OK unless a step throws.
	 */
	@POST
	@Path("/test")
	@ResponseBody
	public String test(@QueryParam("topic") String topic, @RequestBody String param){
		ProxyMsgService msgSrv = (ProxyMsgService)ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgServiceName);
		ProxyMessageTransDataService dataSrv = (ProxyMessageTransDataService)ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgDataServiceName);
		JSONObject ctx = JSONObject.parseObject(param);
		List<CommonMessage> messageList = msgSrv.getMqMessageList(topic,ctx);
		for (CommonMessage message: messageList) {
			dataSrv.savePreDeleveryData(message);
		}
		return "OK";
	}
}
