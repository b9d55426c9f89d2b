/*
 * Issues random access tokens to application ids whose keys match a properties file, and checks
 * the signed request parameters that callers later send with those tokens. GetAccessToken
 * validates the id and key, stores the new token in CacheUtils under the app id with the
 * configured lifetime, and returns it as JSON. CheckAccessToken reads the token back from that
 * cache and compares it and an MD5Utils signature against the request fields held by the setters.
 * Both methods load the configuration lazily through initConfig and share the resulting
 * Properties, so the file is read at most once after it loads.
 */
package com.calnotor.ocm.common.security;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.common.util.CacheUtils;
import com.calnotor.ocm.common.util.MD5Utils;
import com.calnotor.ocp.common.util.SpringBeanFactory;
import com.calnotor.ocm.common.util.WebPathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import org.springframework.util.StringUtils;

public class ServiceAccessToken {

    private String cfgFile;
    /**
     * Maps each app id to its key, plus the optional "enable" and "expire" entries; stays null
     * until a file is found and loaded.
     */
    private Properties cfgProperties;
    private boolean openAuth;


    /**
     * Request parameters filled in through the setters before CheckAccessToken runs; each
     * non-empty one is part of the signature string.
     */
    private String ent_id;
    private String app_id;
    private String method;
    private String token;
    private String timestamp;
    private String format;
    private String version;
    private String signature_method;
    private String signature;

    public void ServiceAccessToken(String enable) {
        openAuth = enable.equalsIgnoreCase("Y");
    }

    /**
     * An empty cfgFile selects conf/app.properties under the web class path, a path starting with
     * a slash or backslash is taken relative to that class path, and any other value is used as
     * given.
     */
    private void initConfig() {
        String ini = null;
        if (StringUtils.isEmpty(cfgFile)) {
            ini = WebPathUtils.getWebRootClassPath() + "/conf/app.properties";
        } else if (cfgFile.startsWith("\\") || cfgFile.startsWith("/")) {
            ini = WebPathUtils.getWebRootClassPath() + cfgFile;
        } else {
            ini = cfgFile;
        }

        try {
            File input = new File(ini);
            // A missing file leaves cfgProperties null, which both public methods treat as having
            // no configuration; read errors are only printed.
            if (input.exists()) {

                InputStream is = new FileInputStream(input);
                cfgProperties = new Properties();
                cfgProperties.load(is);
                is.close();

            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Returns a JSON object whose "returncode" is "0" on success or "10000", "20000" or "30000"
     * for an empty argument, an unknown id or a wrong key.
     */
    public JSONObject GetAccessToken(String appid, String appkey) throws Exception {

        JSONObject json = new JSONObject();

        if (StringUtils.isEmpty(appid)) {
            json.put("returncode", "10000");
            json.put("data", "app_id is null!");
            return json;
        }

        if (StringUtils.isEmpty(appkey)) {
            json.put("returncode", "10000");
            json.put("data", "app_key is null!");
            return json;
        }

        if (cfgProperties == null) {
            this.initConfig();
        }

        // Any property name is accepted as an app id, including "enable" and "expire".
        if (cfgProperties == null || cfgProperties.containsKey(appid) == false) {

            json.put("returncode", "20000");
            json.put("data", "AppId [" + appid + "]: Access denied!");
            return json;
        }

        String key = cfgProperties.getProperty(appid);
        // Keys are compared ignoring case.
        if (key.equalsIgnoreCase(appkey) == false) {
            json.put("returncode", "30000");
            json.put("data", "AppId [" + appid + "]: The key does not match!");
            return json;
        }

        // Lifetime in seconds, 86400 by default; a value that is not a number makes
        // Integer.parseInt throw out of this method.
        String expire = cfgProperties.getProperty("expire", "86400");

        // A UUID without hyphens, upper-cased, gives 32 characters.
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();

        long timestamp = new Date().getTime();

        long expires_in = 0;
        // A lifetime of "0" reports expires_in as 0, while "86400" with a timestamp of 1000 ms
        // reports 1000 + 86400000 = 86401000.
        if (expire.equals("0")) {
            expires_in = 0;
        } else {
            expires_in = timestamp + Integer.parseInt(expire) * 1000L;
        }

        // A new token replaces the one cached for this app id, so only the latest token passes
        // CheckAccessToken.
        CacheUtils.getCacheUtils().putData(appid, token, Integer.parseInt(expire));

        json.put("returncode", "0");
        json.put("timestamp", timestamp);
        json.put("expires_in", expires_in);
        json.put("token", token);

        return json;

    }

    /**
     * Stores the code as an int, unlike the string codes written by the other methods.
     */
    private JSONObject Raise_Error(int errcode, String errmsg) {

        JSONObject result = new JSONObject();
        result.put("returncode", errcode);
        result.put("data", errmsg);
        return result;

    }

    /**
     * An empty JSON object means the request passes, either because checking is off or because
     * every check succeeded; otherwise "returncode" holds 99001 to 99005.
     */
    public JSONObject CheckAccessToken() throws Exception {

        JSONObject result = new JSONObject();

        // 如果不需要认证，则直接返回
        try {
            if (cfgProperties == null) {
                this.initConfig();
                if (cfgProperties == null) {                    
                    return result;
                }
            }
            
            // Checking only happens when the file loads and its "enable" entry equals "true",
            // ignoring case.
            if(cfgProperties.containsKey("enable")==false) {                
                return result;
            }
            
            if (cfgProperties.getProperty("enable").equalsIgnoreCase("true") == false) {
                return result;
            }

            if (StringUtils.isEmpty(this.ent_id)) {
                return this.Raise_Error(99001, "OAUTH: ent_id is null !");
            }

            if (StringUtils.isEmpty(this.app_id)) {
                return this.Raise_Error(99001, "OAUTH: app_id is null !");
            }

            if (StringUtils.isEmpty(this.method)) {
                return this.Raise_Error(99001, "OAUTH: method is null !");
            }

            if (StringUtils.isEmpty(this.token)) {
                return this.Raise_Error(99001, "OAUTH: token is null !");
            }

            if (StringUtils.isEmpty(this.signature)) {
                return this.Raise_Error(99001, "OAUTH: signature is null !");
            }

            if (StringUtils.isEmpty(this.signature_method)) {
                return this.Raise_Error(99001, "OAUTH: signature_method is null !");
            }

            // MD5 is the only accepted signature method.
            if (signature_method.equalsIgnoreCase("md5") == false) {

                return this.Raise_Error(99001, "signature_method [" + signature_method + "] is not support !");
            }

            // The cache entry is keyed by app id, so a token issued to one app fails the match for
            // another.
            Object tokenobj = CacheUtils.getCacheUtils().getData( this.app_id);

            if (tokenobj == null) {
                return this.Raise_Error(99002, "OAUTH: token is expired !");
            }

            if (this.token.equalsIgnoreCase(tokenobj.toString()) == false) {

                return this.Raise_Error(99003, "OAUTH: token is not match !");
            }

            // Builds name+value pairs in alphabetical order of the names, skipping empty fields;
            // for app_id "A", method "m", signature_method "md5" and token "T" the string is
            // "app_idAmethodmsignature_methodmd5tokenT".
            String signKey = "";

            if (StringUtils.isEmpty(this.app_id) == false) {

                signKey += "app_id" + this.app_id;
            }

            if (StringUtils.isEmpty(this.ent_id) == false) {

                signKey += "ent_id" + this.ent_id;
            }

            if (StringUtils.isEmpty(this.format) == false) {

                signKey += "format" + this.format;
            }

            if (StringUtils.isEmpty(this.method) == false) {

                signKey += "method" + this.method;
            }

            if (StringUtils.isEmpty(this.signature_method) == false) {

                signKey += "signature_method" + this.signature_method;
            }

            if (StringUtils.isEmpty(this.timestamp) == false) {

                signKey += "timestamp" + this.timestamp;
            }

            if (StringUtils.isEmpty(this.token) == false) {

                signKey += "token" + this.token;
            }

            if (StringUtils.isEmpty(this.version) == false) {

                signKey += "version" + this.version;
            }

            String signMd5 = MD5Utils.MD5(signKey);

            // The signature is compared ignoring case.
            if (signMd5.equalsIgnoreCase(this.signature)) {
                return result;
            }

            return this.Raise_Error(99004, "OAUTH: signature is not match !");

        } catch (Exception ex) {

            // Any exception, such as a failing cache call, becomes code "99005" with the cause's
            // message when there is one.
            result.put("returncode", "99005");
            result.put("data", ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage());
            return result;
        }
    }

    public String getEnt_id() {
        return ent_id;
    }

    public void setEnt_id(String ent_id) {
        this.ent_id = ent_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSignature_method() {
        return signature_method;
    }

    public void setSignature_method(String signature_method) {
        this.signature_method = signature_method;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Fetches the Spring bean named "ServiceAccessToken" rather than creating a new instance.
     */
    public static ServiceAccessToken getSat() {
        return SpringBeanFactory.getBean("ServiceAccessToken", ServiceAccessToken.class);
    }
}
