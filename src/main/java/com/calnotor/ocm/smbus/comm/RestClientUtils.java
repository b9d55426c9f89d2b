/*
 * Sends REST calls through a pool of Jersey Client objects. A method name is resolved to a URL
 * through a lazily created RestInfoGet, optionally rewritten by a "<method>.overwrite" bean, and
 * has placeholders such as {ent_id} filled from a ServiceSession. A pooled client is then
 * borrowed, configured from clientProperties and handed to a requestCallback, with gzip applied in
 * onSend for methods listed under the "compress" key. A "Connection reset" socket error gets one
 * retry on a fresh client, and the client goes back to the pool in finally. The ServiceResponse
 * overloads route through the "RestUtils" bean, parse the JSON reply and throw on a return code
 * other than "0".
 */
package com.calnotor.ocm.smbus.comm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocp.common.autorollback.AutoRollBackService;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;
import com.calnotor.ocm.common.exception.ServiceException;
import com.calnotor.ocp.common.rest.ServiceLogs;
import com.calnotor.ocp.common.rest.ServiceRestReflect;
import com.calnotor.ocp.common.rest.ServiceVersion;
import com.calnotor.ocp.common.util.RestClientFactory;
import com.calnotor.ocp.common.util.RestClientOverWrite;
import com.calnotor.ocp.common.util.RestInfoGet;
import com.calnotor.ocp.common.util.RestInfoGetFromIniFile;
import com.calnotor.ocp.common.util.SpringBeanFactory;
import com.calnotor.ocp.common.util.Utils;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.pool2.ObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class RestClientUtils {

	/**
	 * Created by every constructor; each send borrows one Client and returns it in finally, or
	 * invalidates it after a connection reset.
	 */
	public ObjectPool<Client> pool;
	/**
	 * Config name later passed to restinfoget.init; the value "globpara" (any case) makes
	 * initConfig pick the globpara-backed source.
	 */
	private String cfgFile;
	
	/**
	 * Keys applied to every borrowed client by initClientProperties; when null the client is used
	 * as the pool built it.
	 */
	private Map<String, Object> clientProperties;
	
	/**
	 * 获取支持压缩接口列表
	 */
	public String[] getCompressMethods()
	{
		String str = queryServiceURI("compress");
		String[] compressMethods = null;
		if (!StringUtils.isEmpty(str)) {
			compressMethods = str.split("\\|");
		}
		
		return compressMethods;
	}
	
	public Logger logger = Logger.getLogger(RestClientUtils.class);
	
	/**
	 * Spring bean name of a RestInfoGet, set when the constructor config starts with "OBJ:"; it
	 * takes priority over cfgFile in initConfig.
	 */
	public String restinfogetobj;  //配置文件对象
	
	public String getRestinfogetobj() {
		return restinfogetobj;
	}

	public void setRestinfogetobj(String restinfogetobj) {
		this.restinfogetobj = restinfogetobj;
	}
	
	public String getCfgFile() {
		return cfgFile;
	}
	public void setCfgFile(String cfgFile) {
		this.cfgFile = cfgFile;
	}

	/**
	 * A null config leaves both restinfogetobj and cfgFile null, so initConfig falls through to
	 * the default ini-file source.
	 */
	public RestClientUtils(){
		this(null);
	}

	/**
	 * Pool size and wait of 0 keep the GenericObjectPoolConfig defaults.
	 */
	public RestClientUtils(String config){
		this(0,0,config);	
	}	
	
	/**
	 * poolSize and maxWait override pool defaults only when positive. A config of "OBJ:name"
	 * stores the bean name; any other value, including null, is kept as cfgFile.
	 */
	public RestClientUtils(int poolSize, long maxWait, String config){
		
		GenericObjectPoolConfig poolcfg = new GenericObjectPoolConfig();
        
		if (poolSize > 0) {
			poolcfg.setMaxTotal(poolSize);
			poolcfg.setMaxIdle(poolSize);
			// Min idle is half the size by integer division, e.g. 5 gives 2; a size of 1 keeps min
			// idle at 1.
			poolcfg.setMinIdle(poolSize>=2?poolSize/2:poolSize);
        }
        if (maxWait > 0) {
            poolcfg.setMaxWaitMillis(maxWait);
        }
        
		pool = new GenericObjectPool<Client>(new RestClientFactory(),poolcfg);
		
		if (config != null && config.startsWith("OBJ:"))
        {
			// Strips the four-character "OBJ:" prefix, e.g. "OBJ:myRest" gives "myRest".
			restinfogetobj = config.substring(4);
        }
        else
        {
        	cfgFile = config;
        }
	}
	
	/**
	 * Builds restinfoget once, on the first URL query; synchronized so concurrent first calls
	 * create a single source. Choice order: the named bean from restinfogetobj; then the ini-file
	 * source for a non-"globpara" cfgFile; then the globpara bean for "globpara"; otherwise the
	 * ini-file bean or a new RestInfoGetFromIniFile.
	 */
	private synchronized void initConfig()
    {	
		if (this.restinfoget != null) return ;
		
        if (!StringUtils.isEmpty(restinfogetobj))
        {
        	// An unknown bean name fails with ServiceException code 50000 instead of leaving
        	// restinfoget null.
        	if (!SpringBeanFactory.containsBean(restinfogetobj))
		        throw new ServiceException("50000","获取对象[{0}]错误!",new Object[] { restinfogetobj});
		    restinfoget = SpringBeanFactory.getBean(restinfogetobj,RestInfoGet.class);
        }
        else if (!StringUtils.isEmpty(cfgFile) && !"globpara".equalsIgnoreCase(cfgFile))
        {
    	    if (SpringBeanFactory.containsBean("restinfogetfrominifile"))
    	    {
    		    restinfoget = SpringBeanFactory.getBean("restinfogetfrominifile",RestInfoGet.class);
    	    }
    	    else
    	    {
    		    restinfoget = new RestInfoGetFromIniFile();
    	    }
        }
        else if (!StringUtils.isEmpty(cfgFile) && "globpara".equalsIgnoreCase(cfgFile))
        {
        	if (SpringBeanFactory.containsBean("restinfogetfromglobpara"))
        	{
        		restinfoget = SpringBeanFactory.getBean("restinfogetfromglobpara",RestInfoGet.class);
        	}
        	else
        	{
        		// Without the globpara bean, the ini-file reader is used, and it is then
        		// initialised with "globpara" as its config name.
        		restinfoget = new RestInfoGetFromIniFile();
        	}
        }
	    else if (SpringBeanFactory.containsBean("restinfogetfrominifile"))
	    {
	    	restinfoget = SpringBeanFactory.getBean("restinfogetfrominifile",RestInfoGet.class);
	    }
	    else
	    {
	    	restinfoget = new RestInfoGetFromIniFile();
	    }

	    // Every branch passes cfgFile here, even when restinfogetobj chose the source; in that
	    // case it is null unless set through setCfgFile.
	    restinfoget.init(cfgFile);
    }

	public Map<String, Object> getClientProperties() {
		return clientProperties;
	}

	public void setClientProperties(Map<String, Object> clientProp) {
		this.clientProperties = clientProp;
	}

	/**
	 * Null until initConfig runs; each queryServiceURI variant calls initConfig before reading it.
	 */
	public RestInfoGet restinfoget;
	  
	/**
	 * Resolves a method name to a URL for the given enterprise id through the configured source;
	 * sendRequest uses this variant.
	 */
	public String queryServiceURI(long ent_id,String method)
	{
		initConfig();
		
	    return restinfoget.queryServiceURI(ent_id,method);
	}

	public String queryServiceURI(String method)
	{
	    initConfig();
	    
	    return restinfoget.queryServiceURI(method);
	}
	
	public String queryServiceURIbymkt(String method,String mktid) throws Exception
	{
		initConfig();

	    return restinfoget.queryServiceURIbymkt(method,mktid);
	}
	
	/**
	 * Performs the HTTP exchange with a borrowed client. Data is the caller's param, or a gzip
	 * byte array when onSend compresses, and in that case the returned value must be a byte array.
	 */
	public static interface requestCallback{
		public Object onSend(String url,Client client,Object Data)  throws Exception;
	}
	
	public Object sendRequest(Object session,String method,Object param,requestCallback callback) throws Exception
	{
		return sendRequest(session,method,param,callback,null);
	}
	
	/**
	 * Matches known keys case-insensitively and ignores others. Numeric values must parse as int,
	 * or NumberFormatException reaches the caller. Runs on every borrow, so pooled clients pick up
	 * the current map.
	 */
	private void initClientProperties(Client client){
		if(null == clientProperties) return;
		for(String key:clientProperties.keySet()){
			if("followRedirects".equalsIgnoreCase(key)){
				client.setFollowRedirects("true".equalsIgnoreCase(clientProperties.get(key).toString()));
			}else if("readTimeout".equalsIgnoreCase(key)){
				client.setReadTimeout(Integer.parseInt(clientProperties.get(key).toString()));
			}else if("connectTimeout".equalsIgnoreCase(key)){
				client.setConnectTimeout(Integer.parseInt(clientProperties.get(key).toString()));
			}else if("chunkedEncodingSize".equalsIgnoreCase(key)){
				client.setChunkedEncodingSize(Integer.parseInt(clientProperties.get(key).toString()));
			}
		}
	}
	
	/**
	 * Returns a map with keys method, url and param. When a bean named "<method>.overwrite" exists
	 * and isCanUse is true, that bean's map replaces them, e.g. method "orderQuery" looks for
	 * "orderQuery.overwrite". sendRequest calls toString on the returned method and url, so a
	 * rewrite must keep both non-null.
	 */
	public Map<String,Object> doOverWrite(Object session,String method,String url,Object param) throws Exception
	{
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("method", method);
		map.put("url", url);
		map.put("param", param);
		if (method.toLowerCase().startsWith("http")) return map;
		
		//处理OverWrite
		String OverWriteObj = method+".overwrite";
		if (SpringBeanFactory.containsBean(OverWriteObj))
		{
			RestClientOverWrite row = SpringBeanFactory.getBean(OverWriteObj,RestClientOverWrite.class);
			if (row.isCanUse())
				map = row.doOverWrite(session, method, url, param);
			return map;
		}
		
		return map;
	}
	
	/**
	 * session may be a ServiceSession or a Long enterprise id; any other value leaves ss null. A
	 * non-http method needs a session because the URL lookup reads its ent_id.
	 */
	public Object sendRequest(Object session,String method,Object param,requestCallback callback,String traceprex) throws Exception{
		Client client = null;
		
		String url = null;
		
		long start_time = 0;
		long borro_time = 0;
		boolean failed = false;
		ServiceSession ss = null;
		if (session != null && session instanceof ServiceSession)
		{
			ss = (ServiceSession)session ;
		}
		if (session != null && session instanceof Long)
		{
			ss = new ServiceSession();
			ss.setEnt_id((Long)session);
		}
		try{
			// A method starting with "http" (any case) is used as the URL as is, and it skips both
			// lookup and overwrite.
			if (method.toLowerCase().startsWith("http"))
			{
				url = method;
			}
			else
			{
				url = queryServiceURI(ss.getEnt_id(),method);
				if(StringUtils.isEmpty(url))
					 throw new Exception("can't find method service url:"+method);
			}
			
			if (!method.toLowerCase().startsWith("http"))
			{
				// The overwrite may swap method, url and param; every later step uses the swapped
				// values.
				Map<String,Object> map = doOverWrite(session, method, url, param);
				method = map.get("method").toString();
				url = map.get("url").toString();
				param = map.get("param");
			}
			
		  	
			//替换URL的{ent_id} {user_id} {user_code} {user_name} {locale} {deptcode}
			if (url.indexOf("{ent_id}")>0 && ss != null)
		  	{
		  		url = url.replace("{ent_id}", String.valueOf(ss.getEnt_id()));
		  	}
		  	if (url.indexOf("{user_id}")>0 && ss != null)
		  	{
		  		url = url.replace("{user_id}", String.valueOf(ss.getUser_id()));
		  	}
		  	if (url.indexOf("{user_code}")>0 && ss != null)
		  	{
		  		url = url.replace("{user_code}", ss.getUser_code());
		  	}
		  	if (url.indexOf("{user_name}")>0 && ss != null)
		  	{
		  		url = url.replace("{user_name}", ss.getUser_name());
		  	}
		  	if (url.indexOf("{locale}")>0 && ss != null)
		  	{
		  		url = url.replace("{locale}", ss.getLocale());
		  	}
		  	if (url.indexOf("{deptcode}")>0 && ss != null)
		  	{
		  		url = url.replace("{deptcode}", ss.getDeptcode());
		  	}
		  	if (url.indexOf("{token}")>0 && ss != null && ss.getToken() != null)
		  	{
		  		url = url.replace("{token}", ss.getToken());
		  	}
			
			// Only "notrace" skips the trace keys; null or an empty traceprex lets addlogkey
			// append rootkey and parentkey with '&'.
			if(!"notrace".equals(traceprex)) url = addlogkey(url,traceprex);
			
			// start_time stays 0 when logging is off, and the error and success logs receive that
			// 0.
			if (ServiceVersion.getInstance().isLogstatus())
			{
				start_time = System.currentTimeMillis();
			}	
		    client = pool.borrowObject();
		    initClientProperties(client);
			
		    if (ServiceVersion.getInstance().isLogstatus())
			{
			    borro_time = System.currentTimeMillis();
			}			    
			
		    //插入调用回滚日志记录
		    addNeedRollbackOperation(ss, method, url, param);
		    
			// param must be non-null here because its toString is logged.
			ServiceLogs.logCallStart(url,method,param.toString());
		    
		    // The result is returned directly, while finally still returns the client to the pool.
		    return onSend(callback,method,url,client,param);
			
		}catch(Exception ex){
			// Marks the call as failed so the finally block does not log success.
			failed = true;

			Throwable e = ex;
			// Jersey wraps I/O errors in ClientHandlerException; the cause is what the reset check
			// examines.
			if (ex instanceof ClientHandlerException)
			{
				e = ex.getCause();
			}
			
			ServiceLogs.logCallError(url, method, "99", ex.getMessage(), start_time);
			
			// Only a SocketException whose message is "Connection reset" gets one retry. The
			// broken client is invalidated so the pool does not hand it out again. An exception
			// from the retry propagates.
			if (e != null && (e instanceof SocketException) && "Connection reset".equalsIgnoreCase(e.getMessage()))
			{
				if(client != null)
					pool.invalidateObject(client);
				
				client = pool.borrowObject();
			    initClientProperties(client);
			    
			    return onSend(callback,method,url,client,param);
			}
			else
			{
				throw ex;
			}
		}finally{
			// A returnObject failure is printed, not thrown, so it cannot replace the call's
			// result or exception.
			if (client != null)
			{
				try
				{
					pool.returnObject(client);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// When logging is on, success is logged unless the call failed.
			if (ServiceVersion.getInstance().isLogstatus() && !failed)
			{
				// A call that succeeded only on the reset retry still has failed set, so it is not
				// logged as success.
				ServiceLogs.logCallSuccess(url,method,start_time);
			}
		}
	}
	
	/**
	 * rest调用追加logkey
	 */
	private String addlogkey(String url,String traceprex){
		// The trace keys come from the session bound to the current thread by ServiceRestReflect,
		// not from the session argument. Example: rootkey R and logkey L turn "u?x=1" into
		// "u?x=1&rootkey=R&parentkey=L".
		if(traceprex != null && "notrace".equalsIgnoreCase(traceprex)){
			return url;
		}
		ServiceSession session = ServiceRestReflect.getLocale().get();
		if(session != null){
			if(session.getRootkey() != null){
				url += "&rootkey=" + session.getRootkey();
			}
			if(session.getLogkey() != null){
				url += "&parentkey=" + session.getLogkey();
			}
		}
		return url;
	}
	
	/**
	 * 插入调用回滚操作记录
	 */
	private void addNeedRollbackOperation(ServiceSession ss,String method,String url,Object param)
	{
		// Records the operation only while auto rollback is enabled.
		if (AutoRollBackService.IsEnable())
			AutoRollBackService.addRestOperation(ss,url,method,param);
	}
	
	/**
	 * Follows sendRequest's flow, but the URL comes from queryServiceURIbymkt with mktid. It has
	 * no overwrite, {token} replacement, trace keys, rollback record or ServiceLogs call. The
	 * session is read only after the lookup, so a null session still works. Timing is recorded
	 * only when logging is on and traceprex is non-empty.
	 */
	public Object sendRequestbymkt(Object session,String method,String mktid,Object param,requestCallback callback,String traceprex) throws Exception{
		Client client = null;
		
		String url = null;

		long start_time = 0;
		long borro_time = 0;

		try{
			
			if (method.toLowerCase().startsWith("http"))
			{
				url = method;
			}
			else
			{
				url = queryServiceURIbymkt(method,mktid);
				if(StringUtils.isEmpty(url))
					 throw new Exception("can't find method service url");
			}
			
			ServiceSession ss = null;
			if (session != null && session instanceof ServiceSession)
			{
				ss = (ServiceSession)session ;
			}
			if (session != null && session instanceof Long)
			{
				ss = new ServiceSession();
				ss.setEnt_id((Long)session);
			}
			
			//替换URL的{ent_id} {user_id} {user_code} {user_name} {locale} {deptcode}
			if (url.indexOf("{ent_id}")>0 && ss != null)
		  	{
		  		url = url.replace("{ent_id}", String.valueOf(ss.getEnt_id()));
		  	}
		  	if (url.indexOf("{user_id}")>0 && ss != null)
		  	{
		  		url = url.replace("{user_id}", String.valueOf(ss.getUser_id()));
		  	}
		  	if (url.indexOf("{user_code}")>0 && ss != null)
		  	{
		  		url = url.replace("{user_code}", ss.getUser_code());
		  	}
		  	if (url.indexOf("{user_name}")>0 && ss != null)
		  	{
		  		url = url.replace("{user_name}", ss.getUser_name());
		  	}
		  	if (url.indexOf("{locale}")>0 && ss != null)
		  	{
		  		url = url.replace("{locale}", ss.getLocale());
		  	}
		  	if (url.indexOf("{deptcode}")>0 && ss != null)
		  	{
		  		url = url.replace("{deptcode}", ss.getDeptcode());
		  	}
		  	
			if (ServiceVersion.getInstance().isLogstatus() && !StringUtils.isEmpty(traceprex))
			{
				start_time = System.currentTimeMillis();
			}	
		    client = pool.borrowObject();
		    initClientProperties(client);
			
		    if (ServiceVersion.getInstance().isLogstatus() && !StringUtils.isEmpty(traceprex))
			{
			    borro_time = System.currentTimeMillis();
			}			    
			
		    return onSend(callback,method,url,client,param);
			
		}catch(Exception ex){

			Throwable e = ex;
			if (ex instanceof ClientHandlerException)
			{
				e = ex.getCause();
			}
			
			if (e != null && (e instanceof SocketException) && "Connection reset".equalsIgnoreCase(e.getMessage()))
			{
				// Logs the reset with elapsed and borrow times before retrying on a fresh client.
				StringBuffer sb = new StringBuffer();
				sb.append("[" + ex.getMessage() + "]: ");
				sb.append(method + " , ");
				sb.append("ELAPSED: " +(System.currentTimeMillis()- start_time)+" ms , ");
				sb.append("BORROWS: "+ (borro_time - start_time)+" ms , ");
				logger.info(sb.toString());
				
				if(client != null)
					pool.invalidateObject(client);
				
				client = pool.borrowObject();
			    initClientProperties(client);
			    
			    return onSend(callback,method,url,client,param);
			}
			else
			{
				throw ex;
			}
		}finally{
			if (client != null)
			{
				try
				{
					pool.returnObject(client);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Runs on both success and failure, e.g. "[tp]: m , ELAPSED: 12 ms , BORROWS: 3 ms ,
			// REQUEST: ...".
			if (ServiceVersion.getInstance().isLogstatus() && !StringUtils.isEmpty(traceprex))
			{
				StringBuffer sb = new StringBuffer();
				sb.append("[" + traceprex + "]: ");
				sb.append(method + " , ");
				sb.append("ELAPSED: " +(System.currentTimeMillis()- start_time)+" ms , ");
				sb.append("BORROWS: "+ (borro_time - start_time)+" ms , ");
				sb.append("REQUEST: "+ param);
				logger.info(sb.toString());
			}
		}
	}
	
	
	/**
	 * Compression applies only with defaultRequestCallback and a non-null compress list. A list
	 * holding just "*" compresses every method; otherwise the method must appear in the list.
	 * Custom callbacks always receive the raw param and their reply is returned as is.
	 */
	protected Object onSend(requestCallback call,String method,String url,Client client,Object param) throws Exception
	{
		boolean compress = false;
		String[] compressMethods = getCompressMethods();
		if (compressMethods != null && (call instanceof RestClientUtils.defaultRequestCallback))
		{
			// 首先当compressMethods数组中只包含一个元素时判断是否是"*"，是则表示所有接口都进行压缩
			if (compressMethods.length==1 && "*".equals(compressMethods[0]))
				compress = true;
			else	//当接口在压缩接口列表中则进行压缩	
				compress  = Utils.stringArrayContainsKey(compressMethods,method, true);				
				
		}
				
		if (compress)
		{				
				//数据转换为字节流
			    ByteArrayOutputStream originalContent = new ByteArrayOutputStream();
			    // The payload is param's toString encoded as UTF-8, so compressed calls send text
			    // regardless of param's type.
			    originalContent.write(param.toString().getBytes("UTF-8"));
			    
			    //将字节流用gzip压缩
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
			    originalContent.writeTo(gzipOut);
			    // finish writes the gzip trailer into baos; without it the byte array would not be
			    // complete gzip data.
			    gzipOut.finish();
			    
			    //将压缩后的内容得到字节码
			    param = baos.toByteArray();
		}
		
				
		Object resp = call.onSend(url,client,param);
		
		if (compress)
		{
			//解压结果
			//将返回值转换为输入流
			ByteArrayInputStream stream = new ByteArrayInputStream((byte[]) resp);
			//解压缩输入流
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			GZIPInputStream gzip = null;
			try {
				int n = 0;
				gzip = new GZIPInputStream(stream);
				// read returns -1 at the end of the stream; each pass copies up to 4096
				// decompressed bytes.
				while ((n = gzip.read(b)) >= 0)
				    out.write(b, 0, n);
			} finally {
				if (gzip != null) {
					try {
						gzip.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			//解压缩结果得到字符串
			resp = out.toString("UTF-8");
		}
			
			
	    return resp;
		
	}
	
	/**
	 * POSTs param to url with an empty query map. A non-static inner class, so it needs an
	 * enclosing RestClientUtils instance. Byte-array payloads carry Content-Encoding gzip and read
	 * the reply as byte[], which onSend then unzips; other payloads read the reply as a String.
	 */
	public class defaultRequestCallback implements requestCallback {
		
		@Override
		public Object onSend(String url,Client client,Object param) throws Exception {
			WebResource webResource = client.resource(url);
			
			MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
			Object resp = null;
			
			
			// 如果数据传输为gzip
			if (param instanceof byte[])
			{
				// The response type is param.getClass(), which is byte[] here, so the reply stays
				// raw for decompression.
				resp = webResource.queryParams(queryParams).header("Content-Encoding", "gzip").post(param.getClass(), param);
			}
			else
			{
				resp = webResource.queryParams(queryParams).post(String.class, param);
			}
			
			return resp;
		}
	}
	
	public ServiceResponse sendRequest(Object session,String method,Object param) throws Exception
	{
		// An empty traceprex is not "notrace", so trace keys are appended.
		return sendRequest(session,method,param,"");
	}
	
	/**
	 * Calls made without a session send the session of the service call this thread runs, or an
	 * empty one.
	 */
	private static ServiceSession currentSession()
	{
		ServiceSession session = ServiceRestReflect.getLocale().get();
		return session != null ? session : new ServiceSession();
	}
	
	public ServiceResponse sendRequest(String method,Object param) throws Exception
	{
		// Uses the thread's session, or an empty one whose ent_id feeds the URL lookup.
		return sendRequest(currentSession(),method,param);
	}
	
	public Object sendRequest(String method,Object param,requestCallback callback) throws Exception
	{
		return sendRequest(currentSession(),method,param,callback);
	}
	
	public ServiceResponse sendRequestbymkt(Object session,String method,String mktid,Object param) throws Exception
	{
		return sendRequestbymkt(session,method,mktid,param,"");
	}
	
	/**
	 * Delegates to the "RestUtils" bean, not this instance, so that bean's pool and config serve
	 * the call. The reply must be a JSON string. A null reply throws ServiceException 50000, and a
	 * return code other than "0" throws with that code and the data's text.
	 */
	public ServiceResponse sendRequest(Object session,String method,Object param,String traceprex) throws Exception
	{
		Object result = getRestUtils().sendRequest(session,method,param,new defaultRequestCallback(),traceprex);
		ServiceResponse response = null ;
		if(result != null){
			JSONObject json = JSON.parseObject((String) result);
			response = JSON.toJavaObject(json, ServiceResponse.class);
		}
		if(response == null) throw new ServiceException("50000", (String)result);
		if (!"0".equals(response.getReturncode())) throw new ServiceException(response.getReturncode(),response.getData().toString());
		return response;
	}
	
	/**
	 * Parses like sendRequest, but failures are RuntimeException carrying only the text, without
	 * the return code.
	 */
	public ServiceResponse sendRequestbymkt(Object session,String method,String mktid,Object param,String traceprex) throws Exception
	{
		Object result = getRestUtils().sendRequestbymkt(session,method,mktid, param,new defaultRequestCallback(),traceprex);
		ServiceResponse response = null ;
		if(result != null){
			JSONObject json = JSON.parseObject((String) result);
			response = JSON.toJavaObject(json, ServiceResponse.class);
		}
		if(response == null) throw new RuntimeException((String)result);
		if (!"0".equals(response.getReturncode())) throw new RuntimeException(response.getData().toString());
		return response;
	}
	  
	public  static RestClientUtils getRestUtils()
	{
		// Looks up the Spring bean named "RestUtils"; the ServiceResponse overloads route through
		// this instance.
		return SpringBeanFactory.getBean("RestUtils",RestClientUtils.class);
	} 
	
	public  static RestClientUtils getRestUtils(String obj)
	{
		// Returns the RestClientUtils bean with the caller's chosen name, e.g. one built with a
		// different config or pool size.
		return SpringBeanFactory.getBean(obj,RestClientUtils.class);
	} 
}
