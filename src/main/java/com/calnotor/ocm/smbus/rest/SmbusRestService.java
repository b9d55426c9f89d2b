/*
 * Exposes a JAX-RS resource under /rest/ that forwards admin and test requests to the message bus
 * services, looking each service up from SmbApplicationContext on every call. GET refresh passes
 * the cmd query parameter to CacheMsgPool.refresh and echoes it back. POST / dispatches on the
 * method query parameter, either refreshing the message processor or counting deliveries by rwbh,
 * and always wraps the outcome as JSON. POST /test pushes a request body through the common send
 * path and sends one queued message straight through the wechat channel class. wechat() handles
 * token lookup and signature verification for a wechat channel.
 */
package com.calnotor.ocm.smbus.rest;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.smbus.comm.CacheMsgPool;
import com.calnotor.ocm.smbus.comm.SendMessage;
import com.calnotor.ocm.smbus.comm.SmbApplicationContext;
import com.calnotor.ocm.smbus.comm.wechat.WConfig;
import com.calnotor.ocm.smbus.comm.wechat.WTools;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelWithBLOBs;
import com.calnotor.ocm.smbus.msg.ISendMessage;
import com.calnotor.ocm.smbus.service.SmbCommService;
import com.calnotor.ocm.smbus.service.SmbDeliveryService;
import com.calnotor.ocm.smbus.service.SmbWechatService;
import com.calnotor.ocm.smbus.service.SmbusInfoService;
import com.calnotor.ocm.smbus.service.SmbusMsgProcessor;
import com.calnotor.ocm.smbus.service.SmbusMsgService;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@Path("/rest/")
public class SmbusRestService {
    private Logger logger = LoggerFactory.getLogger(SmbusRestService.class);

    /**
     * Injected per request; every handler reads its query parameters from it.
     */
    @Context
    HttpServletRequest request; // 与`@Context`配合使用

    @Context
    HttpServletResponse response;

    /**
     * 缓存操作
     *
     * @return cmd参数
     */
    @GET
    @Produces("text/plain;charset=UTF-8")
    @Path("refresh")
    public String cache() {
        //获取业务名称
        String uri = request.getRequestURI();
        // Strips one leading and one trailing slash or backslash, so "/rest/refresh/" becomes
        // "rest/refresh".
        if (uri.startsWith("/") || uri.startsWith("\\")) {
            uri = uri.substring(1);
        }
        if (uri.endsWith("/") || uri.endsWith("\\")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        // A missing cmd is passed to refresh and returned as null.
        String cmd = request.getParameter("cmd");
        CacheMsgPool.refresh(cmd);
        return cmd;
    }

    @POST
    @Path("/")
    @ResponseBody
    public Object reset(@RequestBody String param) {
        Map<String, Object> map = new HashMap<>();
        String cmd = request.getParameter("method");
        String result = "";
        JSONObject jsonObject = new JSONObject();
        JSONObject parseObject = JSONObject.parseObject(param);
        // The method parameter is required: when it is absent, cmd is null and this call throws
        // NullPointerException.
        if (cmd.equals("doAuditor")) {
            result = doAuditor();
        } else if (cmd.equals("wechat")) {
            // wechat在此不处理
        } else if (cmd.equals("getDeliveryMsgCount")) {
            jsonObject = getDeliveryMsgCount(parseObject);
        }
        // data stays an empty JSONObject unless getDeliveryMsgCount ran, and returncode is "0" for
        // every method, known or not, giving for instance {"data":{},"returncode":"0"}.
        map.put("data", jsonObject);
        map.put("returncode", "0");
        return JSONObject.toJSONString(map);
    }

    /**
     * 微信验证
     */
    public String wechat() {
        //获取业务名称
        String uri = request.getRequestURI();
        if (uri.startsWith("/") || uri.startsWith("\\")) {
            uri = uri.substring(1);
        }
        if (uri.endsWith("/") || uri.endsWith("\\")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        //获取ent_id,channel,cmd
        String ent_id = request.getParameter("ent_id");
        String channel = request.getParameter("channel");
        String cmd = request.getParameter("cmd");
        logger.info("wechat:ent_id={}, channel={}, cmd={}", ent_id, channel, cmd);
        // "token" returns the channel's access token, or an empty string unless both ent_id and
        // channel are given; "verify" answers the wechat server check by echoing echostr when the
        // signature matches; any other cmd returns an empty string.
        if ("token".equals(cmd)) {
            if (ent_id == null || channel == null) {
                return "";
            }
            String token = SmbWechatService.getInstance().getAccessToken(ent_id, channel, 1);
            logger.info("wechat:token={}", token);
            return token;
        } else if ("verify".equals(cmd)) {
            //微信验证
            String signature = request.getParameter("signature");
            String timestamp = request.getParameter("timestamp");
            String nonce = request.getParameter("nonce");
            String echostr = request.getParameter("echostr");
            // Only the verify path defaults a missing or empty ent_id to "0".
            if (ent_id == null || "".equals(ent_id)) {
                ent_id = "0";
            }
            logger.info("收到微信验证:signature={},timestamp={},nonce={},echostr={},channel{}",
                    signature, timestamp, nonce, echostr, channel);
            if (channel == null || "".equals(channel)) {
                return "非法访问";
            }
            SmbusInfoService infoSrv = null;
            try {
                infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);
                // The channel row's pz column holds JSON that is parsed into WConfig to obtain the
                // shared token.
                SmbSendchannelWithBLOBs r = infoSrv.getSendChannel(ent_id, channel);
                String pz = r.getPz();
                WConfig x = JSONObject.parseObject(pz, WConfig.class);
                // echostr is returned only on a signature match; a mismatch yields an empty body.
                if (WTools.checkSignature(x.getToken(), signature, timestamp, nonce)) {
                    logger.info("输出验证消息:[" + echostr + "]");
                    return echostr;
                } else {
                    return "";
                }
            } catch (Exception e) {
                logger.error("微信验证请求失败");
                return "";
            }
        } else {
            return "";
        }
    }

    private Map<String, String> getParameter() {
        // Keeps only the first value of each parameter and drops parameters whose first value is
        // null or empty, so ?a=1&a=2&b= gives {a=1}.
        Map<String, String> rtn = new HashMap<String, String>();
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String[] values = request.getParameterValues(key);
            if (values != null && values.length > 0 && !StringUtils.isEmpty(values[0])) {
                String value = values[0];
                rtn.put(key, value);
            }
        }
        return rtn;
    }

    /**
     * 刷新消息处理器
     */
    public String doAuditor() {
        // Triggers a refresh of the shared processor singleton and always returns an empty string.
        SmbusMsgProcessor smbusMsgProcessor = SmbusMsgProcessor.getInstance();
        smbusMsgProcessor.refresh();
        return "";
    }

    /**
     * 按任务编号(rwbh)统计投递消息数量
     */
    public JSONObject getDeliveryMsgCount(JSONObject param) {
        // The map passed to the delivery service holds the single key rwbh, which is null when the
        // request JSON lacks it.
        SmbDeliveryService msgSrv = (SmbDeliveryService) SmbApplicationContext.getInstance().getBean("ocm.smbus.delivery");
        Map<String, Object> map = new HashMap<>();
        map.put("rwbh", param.getString("rwbh"));
        return msgSrv.getDeliveryMsgCount(map);
    }

    @POST
    @Path("/test")
    @ResponseBody
    public Object test(@RequestBody String param) {
        // Errors from doSendCommon are printed and ignored, so the second block still runs.
        try {
            SmbusMsgService msgSrv = (SmbusMsgService) SmbApplicationContext.getInstance().getBean(SmbCommService.MsgServiceName);
            msgSrv.doSendCommon(msgSrv, MessageCacheQueue.getSendCache(), param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // take blocks until a message is available, so if doSendCommon queued nothing the
            // request thread waits for another producer.
            SendMessage msg = MessageCacheQueue.getSendCache().take();
            SmbusInfoService infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);
            SmbSendchannelWithBLOBs c = infoSrv.getSendChannel(msg.getEntId(), msg.getSendChannel());
            // Builds the wechat sender reflectively through its no-arg constructor and initialises
            // it with the channel name plus the channel row's lx and pz.
            Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(SmbCommService.DEFAULT_WECHAT_SENDCHANNEL_CLASS);
            ISendMessage messageProcess = (ISendMessage) clazz.newInstance();
            messageProcess.init(msg.getSendChannel(), c.getLx(), c.getPz());
            // Counts this direct send as one more attempt before sending.
            msg.setRetry(msg.getRetry() + 1);
            messageProcess.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is "OK" whether or not either step failed.
        return "OK";
    }
}
