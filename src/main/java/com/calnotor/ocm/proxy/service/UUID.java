/*
 * Builds numeric ids by appending a per-machine sid to the value of a UUIDBean that is created
 * with a SimpleDateFormat pattern chosen by the sid's length. getSid produces the sid once: it
 * runs detection on a daemon thread and blocks on a semaphore until uid holds a value that is not
 * all zeros. Detection either matches a '|'-separated ip:port:path=sid config against this
 * process's listening sockets (read from netstat) and the host's interface addresses, or, with no
 * config, picks an address and port itself. getIps turns the chosen ip and port digits into a
 * zero-padded sid, and initSid stores uid, selfIp, selfPort and the shared autoId. Named ids get
 * their own bean in allIds, so getSid has to finish before any bean is made.
 */
package com.calnotor.ocm.proxy.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 配置格式:[ip]:[port]:[path]=[sid],多个配置用|分隔,sid也可以用@指定
 * [port]、[path]、[sid]可选
 */

public class UUID {

    protected static Logger logger = LoggerFactory.getLogger(UUID.class);

    // 时间格式规则,按标识长度选择
    // 实际最大的值:9223372036854775807 (19位)
    private static final String rule1 = "yyMMddHHmmssSSS";
    /**
     * rule1 gives 15 digits and rule2 17. SimpleDateFormat prints the full year for any count of
     * 'y' other than 2, so rule3 keeps two, and a 3-digit sid makes an 18-digit id.
     */
    private static final String rule2 = "yyyyMMddHHmmssSSS";
    private static final String rule3 = "yyMMddHHmmssSSS";
    private static final String rule4 = "yyMMddHHmmssSSS";

    /**
     * Demonstration entry point: it logs sample format results, hammers getIds from 20 threads,
     * opens a one-shot listening socket and then reads stdin until 'e' is typed.
     */
    public static void main(String[] args) throws Exception {
        logger.info(Long.MAX_VALUE + ":" + String.valueOf(Long.MAX_VALUE).length());
        // format pads on the left and never cuts, so this logs "000", "199990" and "0808".
        logger.info(format("",3)+"-"+format("199990",4)+"-"+format("808",4));
        logger.info(String.valueOf(isInternalIp("172.17.1.1")));
        String cfg="172.17.9.69";
        int THREADS_COUNT=20;
        Thread[] threads=new Thread[THREADS_COUNT];
        
        for(int i=0;i<THREADS_COUNT;i++){
        	 // All 20 threads race into getSid. The syncId lock lets one of them run detection
        	 // while the others wait, and then all of them see the same uid.
        	 threads[i] = new Thread(new Runnable(){
        		@Override
 	            public void run() {
 	 	           for(int i=0;i<2;i++) {
 	 	        	   String id=getIds("172.17.9.69");
 	 	               String oid=getIds("orders","172.17.9.69");
 	 	        	   logger.info(Thread.currentThread()+":"+id+"="+oid);
 	 	           }
 	 	        }
        	 });
        	 threads[i].setName(String.format("%02d",i));
        	 threads[i].start();
        }
       
        // While this socket is listening, netstat reports a LISTEN row for this pid, which getIp
        // can then pick up.
        Thread t=new Thread(new Runnable(){
        	@Override
        	public void run() {
        		try{
        	    	ServerSocket server=null;  
        	    	server = new ServerSocket(5209);      
        	    	logger.info("start server");  
        	    	try{  
        	    	     Socket socket=server.accept();  
        	    	     socket.close();  
        	    	 }catch(Exception e){  
        	    		 logger.info("Error."+e);  
        	    	 }  
        	    	 server.close();  
        	    }catch(Exception e){  
        	    	logger.info("Error."+e);  
        	    }  
        	}
        });
        t.start();
        try {
	    	Thread.sleep(1000);
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    }
	    // System.in.read returns one byte at a time, so the prompt is logged again for each
	    // character until an 'e' arrives.
	    char val=0;
	    do {
	    	 logger.info("等待输入11:");
	    	 val=(char) System.in.read();
	    }while(val!='e');
	    logger.info("A");
    }
    
    /**
     * Number of trailing port digits that getIps keeps in the sid.
     */
    private static int PortFix=1;
	/**
	 * Minimum sid width used by initSid. A shorter sid is zero-padded, so null becomes "00".
	 */
	private static int MinSidLen=2;
	/**
	 * Width that getIps pads its sid to.
	 */
	private static int SidLen=4;
	/**
	 * getSid treats null, empty or all-zero values as not yet determined.
	 */
	private static volatile String uid = null; //唯一的自增前缀编码
    /**
     * Assigned only in initSid. The single-argument id methods call it directly, so initSid must
     * have run first.
     */
    private static volatile UUIDBean autoId = null; // 自增对象
   /**
    * Lock for getSid, so that at most one detection thread is started at a time.
    */
   private static Object syncId=new Object();
    /**
     * When true, isZero(String) accepts all-zero ids as determined. Only a null or empty id still
     * counts as unset.
     */
    private static boolean isZero = false; // 是否已经确定了uuid
    // 自己CLOUD特征,避免KEYApp相同
    private static String selfIp=null;
    private static String selfPort=null;
    /**
     * Starts with no permits. The detection thread releases one when it ends, and the getSid call
     * that started it acquires that permit.
     */
    private static Semaphore sem = new Semaphore(0);
    /**
     * Base timeout in seconds. The detection loop logs errors once it passes five times this
     * value, 300 seconds.
     */
    private static int checkMaxSecond=60; //检测超时的基准秒数
    
    /**
     * One bean per id name, created lazily by _getId.
     */
    private static Map<String, UUIDBean> allIds = new ConcurrentHashMap<String, UUIDBean>();
    
	/**
     * uuis转短字符串
     */
    public static String getIds(String name,String conf) {
    	 // getSid is called first because _getId may call initAuotId, which reads uid.
    	 String sid=getSid(conf);
         return (_getId(name, conf) + sid);
    }
    
    /**
     * 取id
     */
    public static long getId(String name,String conf) {
    	String sid=getSid(conf);
    	// The concatenated digits must fit in a long. A 15-digit rule1 value plus a 4-digit sid
    	// gives 19 digits, the length of Long.MAX_VALUE.
    	return Long.valueOf(_getId(name, conf) + sid);
    }
    
    public static BigDecimal getBigId(String name,String conf) {
    	String sid=getSid(conf);
    	// BigDecimal holds the same digit string without any long limit.
    	return new BigDecimal(_getId(name, conf) + sid);
    }
    
    /**
     * uuis转短字符串
     */
    public static String getIds(String conf) {
    	 String sid=getSid(conf);
         // Uses the shared autoId instead of a named bean.
         return (_getId(conf) + sid);
    }
    
    public static long getId(String conf) {
    	String sid=getSid(conf);
    	return Long.valueOf(_getId(conf) + sid);
    }
    
    public static BigDecimal getBigId(String conf) {
    	String sid=getSid(conf);
    	return new BigDecimal(_getId(conf) + sid);
    }
 
    /**
     * A null or empty name falls back to the shared autoId. Any other name gets or lazily creates
     * its own bean.
     */
    private static long _getId(String name,String conf) {
    	if (name!=null&&!"".equals(name)) {
    		UUIDBean c = allIds.get(name);
    		if(c==null) {
    			// The second lookup inside the lock stops two threads from both creating and
    			// storing a bean for the same new name.
    			synchronized(allIds){
    				c = allIds.get(name);
    	    		if(c==null) {
    	    			c = initAuotId(name);
    	    			allIds.put(name, c);
    	    		}
    			}
    		}
    		
    		return c.value();
    	}  
    	
    	return _getId(conf);
    }
 
    private static long _getId(String conf) {
    	// Throws NullPointerException if initSid has not yet assigned autoId.
    	return autoId.value();
    }
    
    private static String curPath=null;
    
	 /**
     * 获取当前路径,便于判断是本服务器上使用配置的方式
     *
     * @return
     */
	public static String getPath() {
		// Computed once and then cached. matchSid checks a config path against it, and selfId and
		// matchSid take a port from its last digit run.
		if(curPath==null) {
			try {
				 ClassLoader cl = getDefaultClassLoader();
				 // The class-path root resource. The system loader is used when no loader was
				 // found.
				 URL url = cl != null ? cl.getResource("") : ClassLoader.getSystemResource("");
				 
				 File sp= getFile(url);
				 File fp=new File(sp.getAbsolutePath());
				 // Climbs parent directories until it reaches an existing directory, for example
				 // when the resource path points into a jar.
				 while (!(fp.exists()&&fp.isDirectory())) {  
				    	fp=fp.getParentFile();  
				 }
				 String path=fp.getPath();
				 path = URLDecoder.decode(path,"UTF-8");
				 curPath = fp.getPath();
			}catch(Exception x) {
				logger.info("警告:解码错误");
				x.printStackTrace();
				curPath = "";
			}
			// Lowercased with forward slashes, which is why matchSid lowercases the config path
			// before indexOf. A failure leaves this empty.
			curPath = curPath.replace('\\','/').toLowerCase();
			logger.info("当前path:"+curPath);
		}
		return curPath;
	}
	
	/**
	 * Tries the thread context loader, then this class's loader, then the system loader. Errors
	 * from each attempt are swallowed, so the result can be null.
	 */
	private static ClassLoader getDefaultClassLoader() {
		ClassLoader cl = null;
		try {
			cl = Thread.currentThread().getContextClassLoader();
		}catch(Throwable e) {
			 
		}
		if (cl == null) {
			cl = UUID.class.getClassLoader();
			if (cl == null) {
				try {
					cl = ClassLoader.getSystemClassLoader();
				}catch (Throwable ex) {
					
				}
			}
		}
		return cl;
	}
	
	/**
     * 获取文件地址
     */
	public static File getFile(URL resourceUrl) {
		try {
			// getSchemeSpecificPart decodes escapes such as %20, so the File gets real spaces.
			return new File(toURI(resourceUrl).getSchemeSpecificPart());
		}catch (URISyntaxException ex) {
			// Fallback: URL.getFile keeps any percent escapes as they are.
			return new File(resourceUrl.getFile());
		}
	}
	
	private static URI toURI(URL url) throws URISyntaxException {
		 return toURI(url.toString());
	}
	
	private static URI toURI(String location) throws URISyntaxException  {
		// A raw space makes the URI constructor throw URISyntaxException, so spaces are escaped
		// first.
		return new URI(location.replace(" ", "%20"));
	}
    
	/**
	 * A null or empty id counts as zero. Otherwise, unless the isZero flag is set, the id counts
	 * as zero when nothing is left after removing every '0'.
	 */
	private static boolean isZero(String id) {
		if(id==null||id.equals("")) { 
			return true;
		}
		if(isZero) {
			return false;
		}
		 // Example: "00" becomes "", so zero; "0052" becomes "52", so not zero.
		 id=id.replaceAll("0","");
		 if("".equals(id)) {
		 	return true;
		 }
		 return false;
	}
	
	/**
	 * Same test as isZero(String), but it ignores the isZero flag.
	 */
	public static boolean isZeroFix(String id) {
		if(id==null||id.equals("")) { 
			return true;
		}
		id=id.replaceAll("0","");
		if("".equals(id)) {
		 	return true;
		}
		return false;
	}
	
	/**
     * 设置或者获取机器标识
     *
     * @param conf
     *
     * @return
     */
    public static String getSid(String conf) {
    	// Fast path without the lock, used once uid is set. uid is volatile, so a value written by
    	// the detection thread is visible here.
    	if(!isZero(uid)) {
    		return uid;
    	}
    	
    	synchronized(syncId) {
    		if(!isZero(uid)) {
        		return uid;
        	}
    		
    		// An empty argument falls back to the calnotor.uuid.conf environment variable or
    		// system property.
    		if(conf==null||"".equals(conf)) {
     			conf=getEnv();
     		}
    		long start=System.currentTimeMillis()/1000;
    		final String confs=conf;
    		logger.info("配置conf:"+conf);
    		// Detection runs on this thread while the caller blocks below on the semaphore.
    		Thread t = new Thread() {
    			Object wait=new Object();
    			
    			@Override
    			public void run() {
    				// Retries every 500 ms until uid is non-zero. The final fallback
    				// initSid("","",null) yields "00", which is still zero, so an unmatched config
    				// keeps retrying.
    				while (isZero(uid)) {
    					if(confs!=null&&!"".equals(confs)) {
    						// matchSid calls initSid itself, which also sets autoId, selfIp and
    						// selfPort.
    						uid=matchSid(confs);
    					}else {
    						// With no config, selfId picks the address and port. It reads selfIp
    						// and selfPort before the same call sets them.
    						uid=initSid(selfIp,selfPort,selfId());
    					}
    					
    					synchronized(wait) {
    						try {
    							wait.wait(500);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    							// A non-zero value here ends the loop, so the waiting caller is
    							// released.
    							uid="1";//中断时设置一个默认值
    							logger.error("错误:无法检测UUID有关配置信息,等待检测中断"+e.getMessage());
    						}
    					}
    					long delay=System.currentTimeMillis()/1000-start;//数耗时
    					// Runs about twice a second, so a warning is logged on each pass where the
    					// elapsed whole seconds are even.
    					if(delay%2==0) {
    						logger.warn("警告:无法检测UUID有关配置信息,已经超过秒数"+delay);
    					}
    					// Past 300 seconds it only logs an error. The loop keeps retrying.
    					if(delay>5*checkMaxSecond) {
    						logger.error("错误:无法检测UUID有关配置信息,已经超过秒数"+delay);
    					}
    				}
    				sem.release();
    			}
    		};
    		
    		// A daemon thread, so a detection loop that never finishes does not keep the JVM
    		// alive.
    		t.setDaemon(true);
    		t.setName("UUID-uid");
    		t.start(); // 启动异步线程检测
    		
    		try{
    			logger.info("提示:等待UID生成"+new Date());
    			// Blocks until the loop above releases the permit, which needs a non-zero uid.
    			sem.acquire();
    			logger.info("提示:完成UID生成"+uid+"-"+new Date());
    		}catch(InterruptedException e) {
    			throw new RuntimeException("获取SID出现系统异常");
    		}
		}
		
		return uid;
	}
	
	/**
	 * Makes two passes over the config entries and returns from the first match. The first pass
	 * needs cfgIp to equal a local address exactly. The second accepts any address that starts
	 * with cfgIp, so a prefix such as "172.17.9." can match. If nothing matches, it returns
	 * initSid("","",null), which is zero.
	 */
	public static String matchSid(String conf) {
		Map<String, Integer> ips = getIp();
		Map<String, String> allIps=getIpAddr();
		String allPath=getPath();
		
		String confs[]=conf.split("\\|");
		for(int i=0;i<confs.length;i++) {
			String cs[]=confs[i].split("[\\=|\\@]");//兼容写法
			
			String cfgIds=cs[0].trim();
			String arrIps[]=cfgIds.split("\\:");
			String cfgIp="";
			String cfgPath="";
			String cfgPort="";
			String cfgIps="";
			String cfgId="";
			// One to three colon parts: ip, ip:port or ip:port:path. Anything else keeps only the
			// first part as the ip.
			if(arrIps.length==2) {
				cfgIp=arrIps[0].trim();
				cfgPort=arrIps[1].trim();
				cfgPath="";
			}else if(arrIps.length==3) {
				cfgIp=arrIps[0].trim();
				cfgPort=arrIps[1].trim();
				cfgPath=arrIps[2].trim().toLowerCase();
			}else {
				cfgIp=arrIps[0].trim();
				cfgPort="";
				cfgPath="";
			}
			if(cs.length>1) {
				cfgId=cs[1].trim();
			}
			
			cfgIps=cfgIp+":"+cfgPort;
			if(ips.containsKey(cfgIps)) {
				//已经明确指定了,直接获取
				if(cfgId.equals("")) {
					// With no sid after '=' or '@', the sid is derived from the ip and port. src
					// equals des here, so getIps reads the full dotted ip.
					cfgId=getIps(cfgIp,cfgIp,cfgPort);
				}
				return initSid(cfgIp,cfgPort,cfgId);
			}
			
			//:端口号无法匹配的
			if(allIps.containsKey(cfgIp)) {
				// ip:port matches when any local address, wildcards included, listens on that
				// port. The sid still uses the configured ip.
				if(arrIps.length==2) {
					for(String key:allIps.keySet()) {
						String _ips=key+":"+cfgPort;
						if(ips.containsKey(_ips)) {
							if(cfgId.equals("")) {
								cfgId=getIps(cfgIp,cfgIp,cfgPort);
							}
							
							return initSid(cfgIp,cfgPort,cfgId);
						}
					}
				}else if(arrIps.length==3) {
					// For ip:port:path, a listening port is tried first. Otherwise the config path
					// must occur in getPath, and the port is taken as the path's last digit run.
					if(!cfgPort.equals("")) {
						for(String key:allIps.keySet()) {
							String _ips=key+":"+cfgPort;
							if(ips.containsKey(_ips)) {
								if(cfgId.equals("")) {
									cfgId=getIps(cfgIp,cfgIp,cfgPort);
								}
								
								return initSid(cfgIp,cfgPort,cfgId);
							}
						}
					}
					
					if(!cfgPath.equals("")&&allPath.indexOf(cfgPath)!=-1) {
						 String port=parsePath(allPath);
						 if(!port.equals("")) {
							 if(cfgId.equals("")) {
									cfgId=getIps(cfgIp,cfgIp,port);
							 }
							 
							 return initSid(cfgIp,port,cfgId);
						 }
					}
				}else {
					// A bare ip only has to be one of this host's addresses. The sid is built
					// without a port.
					if(allIps.containsKey(cfgIp)) {
						if(cfgId.equals("")) {
							cfgId=getIps(cfgIp, cfgIp,null);
						}

						return initSid(cfgIp,"",cfgId);
					}
				}
				
			}
		}
		
		// Second pass, matching by prefix.
		for(int i=0;i<confs.length;i++) {
			String cs[]=confs[i].split("[\\=|\\@]");//兼容写法
			
			String cfgIds=cs[0].trim();
			String arrIps[]=cfgIds.split("\\:");
			String cfgIp="";
			String cfgPath="";
			String cfgPort="";
			String cfgId="";
			if(arrIps.length==2) {
				cfgIp=arrIps[0].trim();
				cfgPort=arrIps[1].trim();
				cfgPath="";
			}else if(arrIps.length==3) {
				cfgIp=arrIps[0].trim();
				cfgPort=arrIps[1].trim();
				cfgPath=arrIps[2].trim().toLowerCase();
			}else {
				cfgIp=arrIps[0].trim();
				cfgPort="";
				cfgPath="";
			}
			if(cs.length>1) {
				cfgId=cs[1].trim();
			}
			
			//先看端口号吻合的用
			for(Map.Entry<String,Integer> e :ips.entrySet()) {
				// Drops the port after the last colon, which keeps IPv6 addresses such as
				// ":::8080" as "::".
				String sip=e.getKey().substring(0,e.getKey().lastIndexOf(":"));
				// cfgPort is compared with the listening port as text, so an entry without a port
				// never matches here.
				if(sip.startsWith(cfgIp)&&cfgPort.equals(e.getValue().toString())){
					if(cfgId.equals("")) {
						cfgId=getIps(sip,cfgIp,cfgPort);
					}
					return initSid(sip,cfgPort,cfgId);
				}
			}
			//:端口号无法匹配的
			for(Map.Entry<String, String> es:allIps.entrySet()) {
				String _sip=es.getKey();
				// The prefix is tested against every interface address, and also against the
				// wildcard and loopback entries that getIpAddr adds.
				if(_sip.startsWith(cfgIp)) {
					if(arrIps.length==2) {
						for(String key:allIps.keySet()) {
							String _ips=key+":"+cfgPort;
							if(ips.containsKey(_ips)) {
								if(cfgId.equals("")) {
									cfgId=getIps(_sip,cfgIp,cfgPort);
								}
								
								return initSid(_sip,cfgPort,cfgId);
							}
						}
					}else if(arrIps.length==3) {
						if(!cfgPort.equals("")) {
							for(String key:allIps.keySet()) {
								String _ips=key+":"+cfgPort;
								if(ips.containsKey(_ips)) {
									if(cfgId.equals("")) {
										cfgId=getIps(_sip,cfgIp,cfgPort);
									}
									
									return initSid(_sip,cfgPort,cfgId);
								}
							}
						}
						if(!cfgPath.equals("")&&allPath.indexOf(cfgPath)!=-1) {
							 String port=parsePath(allPath);
							 if(!port.equals("")) {
								 if(cfgId.equals("")) {
										cfgId=getIps(_sip,cfgIp,port);
								 }
								 
								 return initSid(_sip,port,cfgId);
							 }
						}
					}else {
						// A bare ip prefix matches as soon as any address starts with it.
						if(cfgId.equals("")) {
							cfgId=getIps(_sip,cfgIp,null);
						}
						
						return initSid(_sip,"",cfgId);
					}
				}
			}
		}
		
		// Nothing matched: the sid "00" is zero, so the detection loop tries again.
		return initSid("","",null);
	}
	
	/**
	 * Returns the last run of digits, or "" if there is none. Example: "/opt/web-9090/classes"
	 * gives "9090".
	 */
	private static String parsePath(String path) {
		String regex = "\\d+";  
		Pattern pattern = Pattern.compile(regex); 
		Matcher matcher = pattern.matcher(path); 
		String port="";
		while(matcher.find()){    
            port= matcher.group();    
        }  
		return port;
	}
	
	/**
	 * rest is what remains of src after removing des. If it is empty or still dotted, src must
	 * have four dot-separated parts. Otherwise rest is taken as the host part.
	 */
	private static String getIps(String src,String des,String port) {
		String rest=src.replace(des, "");//相同的字符去掉
    	String hostPart="";
		String netPart="0";
		if("".equals(rest)||rest.indexOf(".")!=-1) {//如果情况下为空或者:号带有IP地址
			String sip[]=src.split("\\.");//便于解析IP地址;之前已经对配置进行筛选判断了
			hostPart=sip[3];
			netPart=sip[2];
		}else {
			hostPart=rest;//特殊标记1,3,5这种
		}
    	
    	if(port!=null&&!port.equals("")) {
    		// Host part plus the last port digit. Example: "69" with port "8080" gives
    		// format("690",4), so "0690"; "5" with "8081" gives "0051".
    		return format(hostPart+port.substring(port.length()-PortFix),SidLen);//ip末段+port末位
    	}else {
    		// With no port: the last digit of the third octet plus the host padded to three
    		// digits. "9" and "69" give "9069".
    		return format(netPart.substring(netPart.length()-PortFix)+format(hostPart,3),SidLen);//ip第三段末位+ip末段3位
    	}
	}
	
	// 初始化uuid
    public static String initSid(String ip,String port,String sid) {
    	// Sets every piece of detection state. It is called from matchSid and the detection loop,
    	// and it replaces autoId on each call.
    	if(sid==null) {
    		sid="0";
    	}
    	// A 2-digit sid uses rule2 and a 4-digit sid uses rule1, giving 19 digits in both cases.
    	// Sids longer than four digits also use rule1.
    	String id=format(sid,MinSidLen);
    	SimpleDateFormat sdf;
        // 自动获取最佳的uuid位数
        int len = id.length();
        if (len == 2) {
            sdf = new SimpleDateFormat(rule2);
        } else if (len == 3) {
            sdf = new SimpleDateFormat(rule3);
        } else if (len == 4) {
            sdf = new SimpleDateFormat(rule1);
        }else {
        	sdf = new SimpleDateFormat(rule1);
        }
        // The caller is outside syncId here, so autoId is written before uid to keep getSid's
        // unlocked path from seeing uid without a bean.
        autoId = new UUIDBean(sdf);
        // uid is set only now, so a caller that sees it on getSid's unlocked path finds autoId.
        uid=id;
        
        // An all-zero sid is not logged, because the detection loop will try again.
        if(!isZero(sid)) {
        	logger.info("标识myid:" + uid + ";开始uuid:" + autoId.value());
        }
       
        selfIp=ip;
        selfPort=port==null?"":port;
        logger.info("地址addr:" + selfIp + ";端口port:" + selfPort);
		
		return uid;
	}
	
    /**
     * Uses the sid length already stored in uid to choose the pattern, so it needs getSid to have
     * completed. Otherwise uid.length() fails on null.
     */
    public static UUIDBean initAuotId(String name){
	   SimpleDateFormat sdf;
	   //注意这里:不用再生成sid，直接基于前面的生成
	   int len = uid.length();
       if (len == 2) {
           sdf = new SimpleDateFormat(rule2);
       } else if (len == 3) {
           sdf = new SimpleDateFormat(rule3);
       } else if (len == 4) {
           sdf = new SimpleDateFormat(rule1);
       }else {
       	sdf = new SimpleDateFormat(rule1);
       }
       
       UUIDBean sno = new UUIDBean(sdf);
       // Read once at creation only so the first value can be logged.
       long startId = sno.value();
       logger.info("开始uuid:" + name + "=" + startId);
       return sno;
    }
    
    /**
     * Listening sockets of the current JVM process.
     */
    public static Map<String,Integer> getIp(){
    	String pid=getPid();
    	return getIp(pid);
    }
    
    /**
     * Shared result map. Each call clears it and refills it, and callers receive this same
     * instance.
     */
    private static Map<String,Integer> pidIps=new HashMap<String,Integer>();
    public static Map<String,Integer> getIp(String pid) {
    	BufferedReader bufferedReader = null;
    	Process process=null;
    	// Any earlier result is cleared even when the command below fails.
    	pidIps.clear();
		try {
		        String line;
		        if(getOs().indexOf("window")!=-1) {
		        	// findstr and grep match the pid anywhere in the line, so the pid column is
		        	// checked exactly below.
		        	String cmd="cmd /c netstat -anop TCP|findstr \"" + pid + "\"";
			        process = Runtime.getRuntime().exec(cmd);
			        // A non-zero exit, which includes no line matching, triggers one retry after
			        // 500 ms before giving up with an empty map.
			        if(process.waitFor()!=0) {
			        	Thread.sleep(500);
	            		process = Runtime.getRuntime().exec(cmd);
	            		if(process.waitFor()!=0) {
	            			logger.info("警告:执行netstat命令失败pid-IP");
	            			return pidIps;
	            		}
	        	    }
			        bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			        while ((line = bufferedReader.readLine()) != null) {
				           line=line.trim();
				           String sts[]=line.split("[\\s]{1,}");
				           // Windows rows are expected as: protocol, local address, foreign
				           // address, state, pid.
				           if(sts.length!=5) {
				        	   continue;
				           }
				           int idx=sts[1].lastIndexOf(":");
				           if(idx==-1) {
				        	   continue;
				           }
				           String _port=sts[1].substring(idx+1);
				           String stat=sts[3].toUpperCase();
				           // Only LISTEN rows are kept. The key is the local address and the value
				           // is its port.
				           if(pid.equals(sts[4])&&(stat.startsWith("LISTEN"))) {
				        	   pidIps.put(sts[1], Integer.valueOf(_port));
				           }
			        }
		        }else {
		            // Under -tlnp, rows have seven columns: protocol, Recv-Q, Send-Q, local,
		            // foreign, state, pid/program.
		            String[] cmds = { "/bin/sh", "-c", "netstat -tlnp|grep \"" + pid + "\"" };
		            process = Runtime.getRuntime().exec(cmds);
		            if(process.waitFor()!=0) {
		            	Thread.sleep(500);
		            	String[] cmd1s = { "/bin/bash", "-c", "netstat -tlnp|grep \"" + pid + "\"" };
		            	process = Runtime.getRuntime().exec(cmd1s);
		            	if(process.waitFor()!=0) {
		            		logger.info("警告:执行netstat命令失败pid-IP");
		            		return pidIps;
		            	}
		            }
		            
		            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		            while ((line = bufferedReader.readLine()) != null) {
			           line=line.trim();
			           String sts[]=line.split("[\\s]{1,}");
			           if(sts.length!=7) {
			        	   continue;
			           }
			           int idx=sts[3].lastIndexOf(":");
			           if(idx==-1) {
			        	   continue;
			           }
			           
			           String _port=sts[3].substring(idx+1);
			           // The last column is "pid/program". Only the text before '/' is compared.
			           idx=sts[6].indexOf("/");
			           String _pid=sts[6];
			           String stat=sts[5].toUpperCase();
			           if(idx!=-1) {
			        	   _pid=_pid.substring(0,idx);
			           }
			           if(pid.equals(_pid)&&(stat.startsWith("LISTEN"))) {
			        	   pidIps.put(sts[3], Integer.valueOf(_port));
			           }
			        }
		        }
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
		        try {
		        	if (bufferedReader!=null) {
		        		bufferedReader.close();
		        	}
		        }catch(Exception e) {
		        	
		        }
		        bufferedReader=null;
		        process=null;
		}
		
		logger.info("当前port:"+pidIps);
	    return pidIps;
    }
    
    private static String PID=null;
    /**
     * Cached after the first call. "-1" is used when the runtime name cannot be parsed.
     */
    public static String getPid() {
    	if(PID==null) {
			try {
				RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		        String name = runtime.getName(); // format: "pid@hostname"
		        PID=name.substring(0, name.indexOf('@'));
			}catch(Throwable e) {
			   logger.info("警告:无法获取当前进程号");
			   e.printStackTrace();
			   PID="-1";
			}
    	}
    	logger.info("当前cpid:"+PID);
		return PID;
    }
    
    private static String OS=null;
    /**
     * Lowercased once, so getIp can test for "window".
     */
    public static String getOs() {
	    if(OS==null) {
		    OS = System.getProperty("os.name").toLowerCase();
	    }
	    return OS;
    }
   
    /**
     * Shared map from address text to host name. Each getIpAddr call clears it and refills it.
     */
    private static Map<String,String> IPS=new HashMap<String,String>();//支持ipv4、ipv6模式
    private static final int INADDR4SZ = 4;
    /**
     * Gathers IPv4 and IPv6 addresses from every interface. If enumeration fails, only the fixed
     * entries below remain.
     */
    public static Map<String,String> getIpAddr(){
	 IPS.clear();
	 try {
        //根据网卡取本机配置的IP
        Enumeration<?> allNetInterfaces=NetworkInterface.getNetworkInterfaces();
        InetAddress ip=null;
        while(allNetInterfaces.hasMoreElements()){
            NetworkInterface netInterface=(NetworkInterface)allNetInterfaces.nextElement();
            Enumeration<?> addresses=netInterface.getInetAddresses();
            while(addresses.hasMoreElements()){
                ip=(InetAddress)addresses.nextElement();
                if(ip!=null && ip instanceof Inet4Address){
                	IPS.put(ip.getHostAddress(),ip.getHostName());
                }else if(ip!=null&&ip instanceof Inet6Address) {
                	IPS.put(ip.getHostAddress(),ip.getHostName());
                }
            }
        }
	 } catch (SocketException e) {
	   System.err.println("警告:系统获取IP地址异常");
	 }
	 IPS.put("127.0.0.1","localhost");//测试环境的IP要加入
	 IPS.put("0.0.0.0","localhost");
	 IPS.put("::","localhost");
	 IPS.put("::1","localhost");//ipv6
	 
	 logger.info("当前addr:"+IPS.keySet().toString());
	 return IPS;
    }
    
    /**
     * Left-pads with '0' up to l characters and never truncates. A null or empty id becomes "0"
     * first.
     */
    public static String format(String id,int l) {
		if(id==null||"".equals(id)) {
			id="0";
		}
		
		int len=id.length();
		for(int i=l-len;i>0;i--) {
			id="0"+id;
		}
		
		return id;
	}
    
    //只检查是否为IPV4标准，不区分内网和外网
    private static boolean isIpv4(String ip) {
    	// Any dotted text counts as IPv4. IPv6 text such as "::1" has no dot.
    	if(ip.indexOf('.')!=-1) {
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Parses the dotted text into four bytes before the range check.
	 */
	private static boolean isInternalIp(String ip){
        byte[] addr = textToNumericFormatV4(ip);
        return isInternalIp(addr);
    }

     
    /**
     * The constants are cast to byte so they compare equal to the signed bytes. 172 and 192 are
     * negative as bytes.
     */
    private static boolean isInternalIp(byte[] addr){
        final byte b0 = addr[0];
        final byte b1 = addr[1];
        //10.x.x.x/8
        final byte SECTION_1 = 0x0A;
        //172.16.x.x/12
        final byte SECTION_2 = (byte) 0xAC;
        final byte SECTION_3 = (byte) 0x10;
        final byte SECTION_4 = (byte) 0x1F;
        //192.168.x.x/16
        final byte SECTION_5 = (byte) 0xC0;
        final byte SECTION_6 = (byte) 0xA8;
        switch(b0){
            case SECTION_1:
                return true;
            case SECTION_2:
                if(b1 >= SECTION_3 && b1 <= SECTION_4){
                    return true;
                }
                return false;
            // A 192 address whose second octet is not 168 falls through to the default case and
            // returns false.
            case SECTION_5:
                switch(b1){
                    case SECTION_6:
                        return true;
                }
            default:
                return false;
        }

    }
    
    private static String selfId() {
    	Map<String,Integer> ips=getIp();
    	Map<String,String> allIps=getIpAddr();
    	//优先级:1.内网 2.ipv4  3.外网 .4ipv6  .5路径
    	String path=getPath();
    	String ip="";
    	int port=Integer.MAX_VALUE;
    	//1.内网取
    	if(!ips.isEmpty()) {
    		for(Map.Entry<String,Integer> e:ips.entrySet()){//内网
    			int p=e.getValue();
    			String s=e.getKey();
    			int idx=s.lastIndexOf(":");
    			String _sip=s.substring(0,idx);
    			// Strict less-than, so for equal ports the first one met in map order wins.
    			if(isIpv4(_sip)&&p<port&&isInternalIp(_sip)) {
    				port=p;
    				ip=_sip;
    			}
    		}
    		//2.外网
    		if("".equals(ip)||port==Integer.MAX_VALUE) {
    			// Only reached when no internal IPv4 socket was found, so port is still
    			// Integer.MAX_VALUE here.
    			for(Map.Entry<String,Integer> e:ips.entrySet()){//外网
        			int p=e.getValue();
        			String s=e.getKey();
        			int idx=s.lastIndexOf(":");
        			String _sip=s.substring(0,idx);
        			if(isIpv4(_sip)&&p<port) {
        				port=p;
        				ip=_sip;
        			}
        		}
    		}
    		//3.其它
    		if("".equals(ip)||port==Integer.MAX_VALUE) {
    			// Last resort that includes IPv6 listeners.
    			for(Map.Entry<String,Integer> e:ips.entrySet()){//其它
        			int p=e.getValue();
        			String s=e.getKey();
        			int idx=s.lastIndexOf(":");
        			String _sip=s.substring(0,idx);
        			if(p<port) {
        				port=p;
        				ip=_sip;
        			}
        		}
    		}
    	}
    	
    	// Falls back to interface addresses. Each matching key overwrites ip, so the last in map
    	// iteration order wins.
    	if("".equals(ip)||!isIpv4(ip)){
    		for(String key:allIps.keySet()) {//内网
    			if(isIpv4(key)) {
    				if(isInternalIp(key)) {
    					ip=key;
    				}
    			}
    		}
    		if("".equals(ip)||"0.0.0.0".equals(ip)) {
    			for(String key:allIps.keySet()) {//外网
        			if(isIpv4(key)) {
        				ip=key;
        			}
    			}
    		}
    	}
    	// With no listening port, the last digit run of the class path is used.
    	if(port==Integer.MAX_VALUE) {
    		String regex = "\\d+";  
    		Pattern pattern = Pattern.compile(regex); 
    		Matcher matcher = pattern.matcher(path); 
    		while(matcher.find()){    
                port = Integer.parseInt(matcher.group());    
            }  
    	}
    	
    	//最小端口的属于的ip,应该避免2台机器相同
    	
    	if(port==Integer.MAX_VALUE) {
    		// No port at all: sport stays "" and getIps uses the form without a port.
    		port=0;
    	}
    	String sport="";
    	if(port!=0) {
    		sport=String.valueOf(port);
    	}
    	String sid="0";
    	// des is "", so rest is the whole ip and the dotted form is parsed.
    	sid=getIps(ip,"",sport);
    	
    	// These values are then passed back into initSid by the detection loop.
    	selfIp=ip;
    	selfPort=sport;
    	return sid;
    }

    /**
     * Name shared by the environment variable and the system property.
     */
    private static final String uuidEnv = "calnotor.uuid.conf";
    
	/**
     * 获取当前环境配置
     */
    private static String getEnv() {
    	// The environment variable wins. The system property is read only when the variable is
    	// missing or blank.
    	String conf=trim(System.getenv(uuidEnv));
    	if("".equals(conf)) {
    		conf=trim(System.getProperty(uuidEnv));
    	}
    	// Strips one surrounding double quote from each end, if present.
    	if(conf.startsWith("\"")) {
    		conf=conf.substring(1);
    	}
    	if(conf.endsWith("\"")) {
    		conf=conf.substring(0,conf.length()-1);
    	}
		return conf;
    }
    
    private static String trim(String s) {
    	if (s == null) return "";
		return s.trim();
    }
    
    /**
     * Accepts one to four dot-separated numeric parts. It returns null for empty text, more than
     * four parts, a non-number or a value out of range.
     */
    public static byte[] textToNumericFormatV4(String src)
    {
        if (src.length() == 0) {
            return null;
        }

        byte[] res = new byte[INADDR4SZ];
        // A limit of -1 keeps trailing empty parts, so "1.2.3." gives four parts and the empty one
        // fails to parse.
        String[] s = src.split("\\.", -1);
        try {
            long val;
            switch(s.length) {
            case 1:
                /*
                 * When only one part is given, the value is stored directly in
                 * the network address without any byte rearrangement.
                 */
                val = Long.parseLong(s[0]);
                if (val < 0 || val > 0xffffffffL)
                    return null;
                res[0] = (byte) ((val >> 24) & 0xff);
                res[1] = (byte) (((val & 0xffffff) >> 16) & 0xff);
                res[2] = (byte) (((val & 0xffff) >> 8) & 0xff);
                res[3] = (byte) (val & 0xff);
                break;
            case 2:
                /*
                 * When a two part address is supplied, the last part is
                 * interpreted as a 24-bit quantity and placed in the right
                 * most three bytes of the network address. This makes the
                 * two part address format convenient for specifying Class A
                 * network addresses as net.host.
                 */
                val = Integer.parseInt(s[0]);
                if (val < 0 || val > 0xff)
                    return null;
                res[0] = (byte) (val & 0xff);
                val = Integer.parseInt(s[1]);
                if (val < 0 || val > 0xffffff)
                    return null;
                res[1] = (byte) ((val >> 16) & 0xff);
                res[2] = (byte) (((val & 0xffff) >> 8) & 0xff);
                res[3] = (byte) (val & 0xff);
                break;
            case 3:
                /*
                 * When a three part address is specified, the last part is
                 * interpreted as a 16-bit quantity and placed in the right
                 * most two bytes of the network address. This makes the
                 * three part address format convenient for specifying
                 * Class B net- work addresses as 128.net.host.
                 */
                for (int i = 0; i < 2; i++) {
                    val = Integer.parseInt(s[i]);
                    if (val < 0 || val > 0xff)
                        return null;
                    res[i] = (byte) (val & 0xff);
                }
                val = Integer.parseInt(s[2]);
                if (val < 0 || val > 0xffff)
                    return null;
                res[2] =  (byte) ((val >> 8) & 0xff);
                res[3] = (byte) (val & 0xff);
                break;
            case 4:
                /*
                 * When four parts are specified, each is interpreted as a
                 * byte of data and assigned, from left to right, to the
                 * four bytes of an IPv4 address.
                 */
                for (int i = 0; i < 4; i++) {
                    val = Integer.parseInt(s[i]);
                    if (val < 0 || val > 0xff)
                        return null;
                    res[i] = (byte) (val & 0xff);
                }
                break;
            default:
                return null;
            }
        } catch(NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        return res;
    }

	public static String getUid() {
		return uid;
	}

	/**
	 * Setting a non-zero value makes getSid return it without detection. autoId still comes only
	 * from initSid.
	 */
	public static void setUid(String uid) {
		UUID.uid = uid;
	}

	public static String getSelfIp() {
		return selfIp;
	}

	public static void setSelfIp(String selfIp) {
		UUID.selfIp = selfIp;
	}

	public static String getSelfPort() {
		return selfPort;
	}

	public static void setSelfPort(String selfPort) {
		UUID.selfPort = selfPort;
	}
    
    
}
