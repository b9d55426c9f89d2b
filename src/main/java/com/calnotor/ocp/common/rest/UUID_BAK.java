/*
 * Builds numeric ids by appending a node id (sid) to a value taken from a SnoBean counter, either
 * the shared autoId or a per-name one kept in allIds. Every id call runs getSid first, because
 * initSid creates autoId and sets uid, and the named counters take their date pattern from uid's
 * length. getSid matches a rule string against three things: the ports this process listens on
 * (read through netstat), the local interface addresses and the class-path directory. The rule
 * string comes from the argument or from calnotor.uuid.conf. Once uid holds a non-zero sid, later
 * calls return it without locking. The pid, OS name, addresses, listening ports and path are kept
 * in static fields and reused.
 */
package com.calnotor.ocp.common.rest;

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
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds numeric ids as a time-pattern counter followed by a short node id (sid). The sid is
 * chosen once from the calnotor.uuid.conf setting, this process's listening ports, the local
 * addresses and the class-path directory, and is then kept in uid.
 */
public class UUID_BAK {
    
    private static final String rule1="yyMMddHHmmssSSS";
    /**
     * Yields 17 digits with a four-digit year; the other patterns yield 15.
     */
    private static final String rule2="yyyyMMddHHmmssSSS";
    private static final String rule3="yyMMddHHmmssSSS";
    private static final String rule4="yyMMddHHmmssSSS";
    /**
     * getEnv looks this name up as an environment variable first and as a system property second.
     */
    private static final String uuidEnv="calnotor.uuid.conf";
    
	/**
	 * Demo run: prints sample results of format and selfId, then starts 20 threads that each take
	 * 10 shared ids and 10 "orders" ids, and reads standard input until an 'e' arrives so the JVM
	 * stays up. The rule string has no '=', so getSid resolves it through getSidLike.
	 */
	public static void main(String[] args) throws Exception {
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					ServerSocket server=null;
					server=new ServerSocket(5209);
					System.out.println("start server");
					try {
						Socket socket=server.accept();
						socket.close();
                    } catch (Exception e) {
                    	System.out.println("Error."+e);
                    }
					server.close();
				}catch(Exception e){
					System.out.println("Error."+e);
				} 
	       }});
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Prints the 19-digit long maximum, which bounds the digits getId can parse.
		System.out.println(String.valueOf(Long.MAX_VALUE)+":"+String.valueOf(Long.MAX_VALUE).length());
		// Prints 000-199990-0808: empty input becomes "0" before padding, and input longer than
		// the width is kept whole.
		System.out.println(format("",3)+"-"+format("199990",4)+"-"+format("808",4));
		System.out.println("selfid="+selfId());
		System.out.println(isInternalIp("172.17.1.1"));
		String cfg="172.17.9:5209";
		int THREADS_CONUT=20;
		Thread[] threads = new Thread[THREADS_CONUT];
		for (int i = 0; i < THREADS_CONUT; i++) {
			 threads[i] = new Thread(new Runnable(){
			    	@Override
			    	public void run() {
			    		System.out.println(new Date());
			    		for(int i=0;i<10;i++){
			    			String id=UUID_BAK.getIds("172.17.9:5209");
			    			String oid=UUID_BAK.getIds("orders","172.17.9:5209");
			    			System.out.println(Thread.currentThread()+":"+id+"="+oid);
			    		}
			    		System.out.println(new Date());
			    	}});
			 // Names run 00 to 19, so the printed thread names line up.
			 threads[i].setName(String.format("%02d",i));
			 threads[i].start();
		}
		char val;
        do {
            System.out.println("等待输入11:");
            val = (char) System.in.read();
        } while (val != 'e');
        System.out.println("A");
	}
	
	/**
	 * Number of trailing port digits that getIps appends to the address part.
	 */
	private static int PortFix=1;
	/**
	 * initSid pads every sid to at least this many digits, so a derived "7" becomes "07".
	 */
	private static int MinSidLen=2;
	/**
	 * Width that getIps pads its result to; longer results are not cut.
	 */
	private static int SidLen=4;
	/**
	 * Volatile because getSid reads it without the lock; null, empty or all zeros count as not yet
	 * chosen.
	 */
	private static volatile String uid=null;
	/**
	 * Shared counter for unnamed ids; initSid assigns it before it assigns uid.
	 */
	private static volatile SnoBean autoId=null;
	private static Object syncId=new Object();  //同步添加对象
	/**
	 * While false, isZero treats an all-zero sid such as "00" as unset, so getSid derives it again
	 * on each call.
	 */
	private static boolean isZero=false;
	/**
	 * One counter per name; creation is guarded by locking the map itself.
	 */
	private static Map<String,SnoBean> allIds = new ConcurrentHashMap<String,SnoBean>();
/**
 * 获取uuid
 */
    public static String getIds(String name,String conf){
    	// getSid must run before _getId, since _getId reads autoId and initAuotId reads uid, both
    	// of which initSid sets.
    	String sid = getSid(conf);
    	return String.valueOf(_getId(name,conf))+sid;
    }
    
    public static long getId(String name,String conf){
    	String sid = getSid(conf);
    	// Long.valueOf throws NumberFormatException if the counter digits plus the sid exceed the
    	// 19-digit long range; getBigId parses the same digits with no such limit.
    	return Long.valueOf(String.valueOf(_getId(name,conf))+sid);
    }
    
    public static BigDecimal getBigId(String name,String conf){
    	String sid = getSid(conf);
    	return new BigDecimal(String.valueOf(_getId(name,conf))+sid);
    }

/**
 * 获取uuid
 */
    public static String getIds(String conf){
    	String sid = getSid(conf);
    	return String.valueOf(_getId(conf))+sid;
    }
    
    public static long getId(String conf){
    	String sid = getSid(conf);
    	return Long.valueOf(String.valueOf(_getId(conf))+sid);
    }
    
    public static BigDecimal getBigId(String conf){
    	String sid = getSid(conf);
    	return new BigDecimal(String.valueOf(_getId(conf))+sid);
    }
    
    private static long _getId(String name,String conf){
    	// A null or empty name uses the shared autoId counter instead of a named one.
    	if (name==null||"".equals(name))return _getId(conf);
    	SnoBean c=allIds.get(name);
    	if(c==null){
    		// Double-checked creation: the second lookup under the lock keeps two threads from
    		// each installing a counter for the same new name.
    		synchronized(allIds){  //增加锁
    			c=allIds.get(name);
    			if(c==null){
    				c=initAuotId(name);
    				allIds.put(name, c);
    			}
    		}
    	}
        long id = c.value();
        return id;
    }
    
    private static long _getId(String conf){
        // conf is not read; the value comes only from the counter that initSid installed.
        long id = Long.valueOf(String.valueOf(autoId.value()));
        return id;
    }
    
    private static String curPath=null;
	public static String getPath(){
		// Cached after the first call, including the empty result left by a failure.
		if (curPath!=null)return curPath;
		try {
			ClassLoader cl=getDefaultClassLoader();
            // The "" resource resolves to the class-path root of the loader; the system loader is
            // used when none is found.
            URL url=cl!=null?cl.getResource(""):ClassLoader.getSystemResource("");
            File sp=getFile(url);
            File fp=new File(sp.getAbsolutePath());
			// Climbs to the nearest existing directory; if none exists, fp becomes null, exists()
			// throws, and the catch leaves the path empty.
			while(true){
				if(fp.exists()&&fp.isDirectory())break;
				fp=fp.getParentFile();
			}
			String path=fp.getPath();
        	path=URLDecoder.decode(path, "UTF-8"); //对字符进行解码
			curPath=fp.getPath();
        }catch(Exception x){
        	System.out.println("警告:解码错误");
        	x.printStackTrace();
        	curPath="";
        }
		// Forward slashes and lower case let getSid and getSidLike match lower-cased rule paths
		// with plain indexOf.
		curPath=curPath.replace('\\', '/').toLowerCase();
		System.out.println("当前path:"+curPath);
		return curPath;
	}
	
	/**
	 * Tries the thread context loader, then this class's loader, then the system loader; a
	 * Throwable from any step just moves on to the next.
	 */
	private static ClassLoader getDefaultClassLoader() {
        ClassLoader cl=null;
        try{
            cl=Thread.currentThread().getContextClassLoader();
        }catch(Throwable e){
        }
        if(cl==null){
        	cl=UUID_BAK.class.getClassLoader();
            if(cl==null){
              try {
                cl=ClassLoader.getSystemClassLoader();
              }catch(Throwable e) {
              }
            }
        }
        return cl;
    }
	
    public static File getFile(URL resourceUrl) {
        try{
          // The scheme-specific part is decoded, so file:/opt/my%20app/classes/ gives the file
          // /opt/my app/classes/.
          return new File(toURI(resourceUrl).getSchemeSpecificPart());
        }catch(URISyntaxException ex){
          return new File(resourceUrl.getFile());
        }
    }
	
    private static URI toURI(URL url) throws URISyntaxException{
    	return toURI(url.toString());
    }
    
    private static URI toURI(String location) throws URISyntaxException{
    	// Spaces are escaped first because URI rejects raw spaces, which would push getFile onto
    	// its URL.getFile fallback.
    	return new URI(location.replace(" ", "%20"));
    }
      
    

/**
 * 判读字符串，全部为0，返回True
 */
	private static boolean isZero(String id){
	   if(id==null||id.equals(""))return true;
	    if(!isZero){
	    	// Strips every '0', so "00" becomes empty and counts as zero, while "010" leaves "1"
	    	// and does not.
	    	id=id.replaceAll("0", "");
	    	if(id.equals(""))return true; 
		}
	   return false;
	}

/**
 * 获取当前的sid
 */
	public static String getSid(String conf){
	    // Unlocked fast path: once a non-zero uid is published, callers skip the lock entirely.
	    if(!isZero(uid)){
	    	return uid;
	    }
		synchronized(syncId){  //增加锁
		    // Checked again under the lock, so only the first of several racing threads derives
		    // the sid.
		    if(!isZero(uid)){
		    	return uid;
		    }
	        // An explicit argument wins; otherwise the setting from the environment or system
	        // properties is used.
	        if(conf==null||"".equals(conf)) conf=getEnv();
	        if((conf==null||"".equals(conf))){
				return initSid(selfId());
			}
	        // A rule string without '=' carries no explicit ids, so getSidLike derives every sid
	        // from addresses and ports.
	        if(conf.indexOf("=")==-1)return getSidLike(conf);
			Map<String,Integer> ips = getIp();
			Map<String,String> allIps = getIpAddr();
			String allPath=getPath();
			System.out.println("配置conf:"+conf);
			String[] confs=conf.split("\\|");
			for(int i=0;i<confs.length;i++){
				String[] cs=confs[i].split("\\=");
				String cfgIds=cs[0].trim();
				String[] arrIps=cfgIds.split("\\:");
				String cfgIp="";
				String cfgPath="";
				String cfgPort="";
				String cfgIps="";
				String cfgId="";
				if(arrIps.length==2){
					cfgIp=arrIps[0].trim();
					cfgPort= arrIps[1].trim();
					cfgPath="";
				}else if(arrIps.length==3){
					cfgIp=arrIps[0].trim();
					cfgPort=arrIps[1].trim();
					cfgPath=arrIps[2].trim().toLowerCase();
				}else{
					cfgIp=arrIps[0].trim();
					cfgPort="";
					cfgPath="";
				}
				// Text after '=' is the sid to use; when it is absent, getIps builds one from the
				// address and port.
				if(cs.length>1)cfgId=cs[1].trim();
				cfgIps=cfgIp+":"+cfgPort;
				if(ips.containsKey(cfgIps)){
					if(cfgId.equals(""))cfgId=getIps(cfgIp,cfgIp,cfgPort);
					return initSid(cfgId);
				}else if(allIps.containsKey(cfgIp)){
					if(arrIps.length==2){
						for (String key : allIps.keySet()) {
							String _ips=key+":"+cfgPort;
						    if(ips.containsKey(_ips)){
						    	if(cfgId.equals(""))cfgId=getIps(cfgIp,cfgIp,cfgPort);
						    	return initSid(cfgId);
						    }
						}
					}else if(arrIps.length==3){
						if(!cfgPort.equals("")){
							for (String key : allIps.keySet()) {
								String _ips=key+":"+cfgPort;
							    if(ips.containsKey(_ips)){
							    	if(cfgId.equals(""))cfgId=getIps(cfgIp,cfgIp,cfgPort);
							    	return initSid(cfgId);
							    }
							}
						}
						// A path entry matches when its text occurs in the class-path directory;
						// without an id, the last number in that path stands in for the port.
						if(!cfgPath.equals("")&&allPath.indexOf(cfgPath)!=-1){
							if(cfgId.equals("")){
								String port=parsePath(allPath);
								if(!port.equals("")){
								    cfgId=getIps(cfgIp,cfgIp,port);
								    return initSid(cfgId);
								}
							}
							return initSid(cfgId);
						}
					}else if(allIps.containsKey(cfgIp)){
						return initSid(cfgId);
					}
					
				}
			}
			// Second pass, for two-part entries only: the port text may instead appear in the
			// class-path directory, for example app-8080 in the path.
			for(int i=0;i<confs.length;i++){
				String[] cs=confs[i].split("\\=");
				String cfgIds=cs[0].trim();
				String[] arrIps=cfgIds.split("\\:");
				String cfgIp="";
				String cfgPort="";
				String cfgIps="";
				String cfgId="";
				if(arrIps.length==2){
					cfgIp=arrIps[0].trim();
					cfgPort= arrIps[1].trim();
				}else if(arrIps.length==3){
					cfgIp=arrIps[0].trim();
					cfgPort=arrIps[1].trim();
				}else{
					cfgIp=arrIps[0].trim();
					cfgPort="";
				}
				if(cs.length>1)cfgId=cs[1].trim();
				cfgIps=cfgIp+":"+cfgPort;
				if(ips.containsKey(cfgIps)){
					if(cfgId.equals(""))cfgId=getIps(cfgIp,cfgIp,cfgPort);
					return initSid(cfgId);
				}else if(allIps.containsKey(cfgIp)&&arrIps.length==2){
					for (String key : allIps.keySet()) {
						String _ips=key+":"+cfgPort;
					    if(ips.containsKey(_ips)){
					    	if(cfgId.equals(""))cfgId=getIps(cfgIp,cfgIp,cfgPort);
					    	return initSid(cfgId);
					    }
					}
					if(allPath.indexOf(cfgPort)!=-1){
						if(cfgId.equals("")){
							String port=parsePath(allPath);
							if(!port.equals("")){
							    cfgId=getIps(cfgIp,cfgIp,port);
							    return initSid(cfgId);
							}
						}
						return initSid(cfgId);
					}
				}
			}
			
			// Nothing matched, so initSid turns null into "0" and pads it to "00".
			return initSid(null);
		}
	}
	
	/**
	 * Resolves entries written as ip[:port[:path]] with no ids, deriving every sid through getIps.
	 * The first pass needs the address to be local; the second treats each rule ip as a prefix of
	 * the real address.
	 */
	public static String getSidLike(String conf){
		Map<String,Integer> ips = getIp();
		Map<String,String> allIps = getIpAddr();
		String allPath=getPath();
		System.out.println("配置conf:"+conf);
		String[] confs=conf.split("\\|");
		for(int i=0;i<confs.length;i++){
			String cs=confs[i];
			String cfgIds=cs.trim();
			String[] arrIps=cfgIds.split("\\:");
			String cfgIp="";
			String cfgPath="";
			String cfgPort="";
			String cfgIps="";
			if(arrIps.length==2){
				cfgIp=arrIps[0].trim();
				cfgPort=arrIps[1].trim();
				cfgPath="";
			}else if(arrIps.length==3){
				cfgIp=arrIps[0].trim();
				cfgPort=arrIps[1].trim();
				cfgPath=arrIps[2].trim().toLowerCase();
			}else{
				cfgIp=arrIps[0].trim();
				cfgPort="";
				cfgPath="";
			}
			cfgIps=cfgIp+":"+cfgPort;
			if(ips.containsKey(cfgIps)){
			    String cfgId=getIps(cfgIp,cfgIp,cfgPort);
				return initSid(cfgId);
			}else if(allIps.containsKey(cfgIp)){
				if(arrIps.length==2){
					for (String key : allIps.keySet()) {
						String _ips=key+":"+cfgPort;
					    if(ips.containsKey(_ips)){
					    	String cfgId=getIps(cfgIp,cfgIp,cfgPort);
					    	return initSid(cfgId);
					    }
					}
				}else if(arrIps.length==3){
					if(!cfgPort.equals("")){
						for (String key : allIps.keySet()) {
							String _ips=key+":"+cfgPort;
						    if(ips.containsKey(_ips)){
						    	String cfgId=getIps(cfgIp,cfgIp,cfgPort);
						    	return initSid(cfgId);
						    }
						}
					}
					if(!cfgPath.equals("")&&allPath.indexOf(cfgPath)!=-1){
						String port=parsePath(allPath);
						if(!port.equals("")){
						    String cfgId=getIps(cfgIp,cfgIp,port);
						    return initSid(cfgId);
						}
					}
				}else if(allIps.containsKey(cfgIp)){
					// A one-part entry uses its last octet as the sid, which needs four
					// dot-separated parts.
					String[] sip=cfgIp.split("\\.");
					String cfgId=sip[3];
					return initSid(cfgId);
				}
			}
		}
		for(int i=0;i<confs.length;i++){
			String cs=confs[i];
			String cfgIds=cs.trim();
			String[] arrIps=cfgIds.split("\\:");
			String cfgIp="";
			String cfgPath="";
			String cfgPort="";
			if(arrIps.length==2){
				cfgIp=arrIps[0].trim();
				cfgPort=arrIps[1].trim();
				cfgPath="";
			}else if(arrIps.length==3){
				cfgIp=arrIps[0].trim();
				cfgPort=arrIps[1].trim();
				cfgPath=arrIps[2].trim().toLowerCase();
			}else{
				cfgIp=arrIps[0].trim();
				cfgPort="";
				cfgPath="";
			}
			for(Entry<String, Integer> e:ips.entrySet()){
				String sip=e.getKey().substring(0,e.getKey().lastIndexOf(":"));
				// The port is compared as text with the netstat port number, so "8080" matches
				// 8080 exactly.
				if(sip.startsWith(cfgIp)&&cfgPort.equals(e.getValue().toString())){
				    String cfgId=getIps(sip,cfgIp,cfgPort);
					return initSid(cfgId);
				}
			}
			for(Entry<String, String> es:allIps.entrySet()){
				String _sip=es.getKey();
				if(_sip.startsWith(cfgIp)){
					if(arrIps.length==2){
						for (String key : allIps.keySet()) {
							String _ips=key+":"+cfgPort;
						    if(ips.containsKey(_ips)){
						    	String cfgId=getIps(_sip,cfgIp,cfgPort);
						    	return initSid(cfgId);
						    }
						}
					}else if(arrIps.length==3){
						if(!cfgPort.equals("")){
							for (String key : allIps.keySet()) {
								String _ips=key+":"+cfgPort;
							    if(ips.containsKey(_ips)){
							    	String cfgId=getIps(_sip,cfgIp,cfgPort);
							    	return initSid(cfgId);
							    }
							}
						}
						if(!cfgPath.equals("")&&allPath.indexOf(cfgPath)!=-1){
							String port=parsePath(allPath);
							if(!port.equals("")){
							    String cfgId=getIps(_sip,cfgIp,port);
							    return initSid(cfgId);
							}
						}
					}else{
						String cfgId=getIps(_sip,cfgIp,null);
					    return initSid(cfgId);
					}
				}
			}
		}
		// No entry matched, so the sid falls back to "00".
		String id=null;
		return initSid(id);
	}
	
	/**
	 * Returns the last run of digits in the path, "" if none, so /opt/app-8081/classes gives
	 * "8081".
	 */
	private static String parsePath(String path){
		String regex="\\d+";
		Pattern pattern=Pattern.compile(regex);
		Matcher matcher=pattern.matcher(path);
		String port="";
		while(matcher.find()){
			port=matcher.group();
		}
		return port;
	}
	
	// 由IP末段和端口末位(无端口时取IP第三段末位)拼成sid
	private static String getIps(String src,String des,String port){
	    // Every occurrence of des is removed; with des empty, src stays whole. A dotted or empty
	    // remainder means the whole address is used, which needs four dot-separated parts.
	    String l=src.replace(des, "");
	    String flag="";
	    String flag1="0";
	    if("".equals(l)||l.indexOf(".")!=-1){
			String[] sip=src.split("\\.");
			flag=sip[3];
			flag1=sip[2];
	    }else{
	    	flag=l;
	    }
	    if(port==null||port.equals("")){
	    	// Without a port, the third octet's last digit leads: octets 3 and 23 give "3"+"023",
	    	// that is "3023".
	    	flag=flag1.substring(flag1.length()-PortFix)+format(flag,3);
	        return format(flag,SidLen);
	    }else{
	    	// With a port, its last digit follows the address part: 5 and 8080 give "50", padded
	    	// to "0050".
	    	flag=flag+port.substring(port.length()-PortFix);
	        return format(flag,SidLen);
	    }
	}
	
	public static String initSid(String sid){
		// null and "" both become "0", which padding turns into "00".
		if(sid==null)sid="0";
		String id=format(sid,MinSidLen);
		SimpleDateFormat sdf;
		int len=id.length();
		// A 2-digit sid gets the 17-digit rule2, longer sids a 15-digit pattern, so ids with sids of
		// up to 4 digits fit a long.
		if(len==2){
			sdf= new SimpleDateFormat(rule2);
		}else if(len==3){
			sdf= new SimpleDateFormat(rule3);
		}else if(len==4){
			sdf= new SimpleDateFormat(rule4);
		}else{
			sdf= new SimpleDateFormat(rule4);
		}
		// Each call replaces the shared counter with a fresh one.
		autoId=new SnoBean(sdf);
		// uid is set only now, so a caller that sees it on getSid's unlocked path finds autoId.
		uid=id;
		System.out.println("标识myid:"+uid);
		System.out.println("开始uuid:"+autoId.value());
		return uid;
	}
	
	/**
	 * Builds a named counter whose pattern follows the length of uid, so uid must already be set;
	 * the first value is only logged.
	 */
	public static SnoBean initAuotId(String name){
		SimpleDateFormat  sdf;
		int len=uid.length();
		if(len==2){
			sdf= new SimpleDateFormat(rule2);
		}else if(len==3){
			sdf= new SimpleDateFormat(rule3);
		}else if(len==4){
			sdf= new SimpleDateFormat(rule4);
		}else{
			sdf= new SimpleDateFormat(rule4);
		}
		SnoBean sno = new SnoBean(sdf);
		long startId=sno.value();
		System.out.println("开始uuid:"+name+"="+startId);
		return sno;
	}
	
	/**
	 * Lists the listening addresses of this JVM's own process, keyed as address:port.
	 */
	public static Map<String,Integer> getIp(){
        String pid=getPid();
        return getIp(pid);
	}
	
    /**
     * Filled once; an empty map lets a later call run netstat again.
     */
    private static Map<String,Integer> pidIps=new HashMap<String,Integer>();
    public static Map<String,Integer> getIp(String pid){
    	BufferedReader  buffereReader = null;
		Process  process = null;
		// 进程号只允许数字，避免拼入shell命令
		if(pidIps.isEmpty()&&pid!=null&&pid.matches("-?\\d+")){
	    		// step counts attempts: with nothing found, the loop runs twice and sleeps 500 ms
	    		// after each attempt.
	    		int step=0;
	    	while(true){
	            // 调用系统命令netstat获取当前进程监听的端口
	    		try {
	    			// getOs is lower-cased, so "window" matches every Windows os.name.
	    			if(getOs().indexOf("window")!=-1){
	                    // findstr matches substrings, so pid 12 also passes lines for 123; the
	                    // exact pid check below drops those.
	                    String cmd="cmd /c netstat -anop TCP|findstr \""+pid+"\"";
	    				process = Runtime.getRuntime().exec(cmd);
	    				// A failed command is retried once after 500 ms; a second failure returns
	    				// the map unchanged.
	    				if(process.waitFor()!=0){
	                        Thread.sleep(500);
	                        process = Runtime.getRuntime().exec(cmd);
    				        if(process.waitFor()!=0){
    				          System.out.println("警告:执行netstat命令失败pid-IP");
    				          return pidIps;
    				        }
	    				}
	    				buffereReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		    			String line = null;
			    		while( (line = buffereReader.readLine()) != null){
			               line=line.trim();
			               // Expects five columns: protocol, local address, foreign address, state
			               // and pid; the local address is the key.
			               String[] sts=line.split("[\\s]{1,}");
			               if(sts.length!=5)continue;
			               int idx=sts[1].lastIndexOf(":");
			               if(idx==-1)continue;
			               String _port=sts[1].substring(idx+1);
			               String stat=sts[3].toUpperCase();
			               if(pid.equals(sts[4])&&stat.startsWith("LISTEN")){
			                   pidIps.put(sts[1], Integer.valueOf(_port));
			               }
		    			}
	    			}else{
	    			    // The text pid comes from getPid; if sh fails, the same pipeline is
	    			    // retried with bash.
	    			    String[] cmds = new String[] {"/bin/sh", "-c", "netstat -tlnp|grep \""+pid+"\""};
	    			    process = Runtime.getRuntime().exec(cmds);
	                    // grep exits nonzero when no line matches, so a process with no listening
	                    // port ends up here after the retry.
	                    if(process.waitFor()!=0){
                            Thread.sleep(500);
                            String[] cmd1s = new String[] {"/bin/bash", "-c", "netstat -tlnp|grep \""+pid+"\""};
                            process = Runtime.getRuntime().exec(cmd1s);
                            if(process.waitFor()!=0){
                              System.out.println("警告:执行netstat命令失败pid-IP");
                              return pidIps;
                            }
	    			    }
	    			    buffereReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    			    String line = null;
			    		while( (line = buffereReader.readLine()) != null){
			    		       line=line.trim();
				           String[] sts=line.split("[\\s]{1,}");
				           // netstat -tlnp rows have seven columns; the local address is the
				           // fourth, the state the sixth and "pid/program" the seventh.
				           if(sts.length!=7)continue;
				           int idx=sts[3].lastIndexOf(":");
				           if(idx==-1)continue;
				           String _port=sts[3].substring(idx+1);
				           // Only the part before '/' is compared with our pid.
				           idx=sts[6].indexOf("/");
				           String _pid=sts[6];
				           String stat=sts[5].toUpperCase();
				           if(idx!=-1)_pid=_pid.substring(0,idx);
				           if(pid.equals(_pid)&&stat.startsWith("LISTEN")){
				               pidIps.put(sts[3], Integer.valueOf(_port));
				           }
		    			}
	    			}
	    			
		   		} catch (Exception e) {
		    			e.printStackTrace();
		        }finally{
		           try{
		        	   if(buffereReader!=null)buffereReader.close();
		           }catch(Exception e){}
		           buffereReader=null;
		           process=null;
		        }
                // Stops after the first attempt that finds ports, or after the second attempt even
                // if nothing was found.
                if(pidIps.isEmpty()){
                	try{
                		Thread.sleep(500);
                	}catch(Exception e){}
			       if(step==1)break;
                }else{
                	break;
                }
                step++;
		    }
		}
		System.out.println("当前port:"+pidIps);
		return pidIps;
	    }
    
    private static String PID=null;
    /**
     * Takes the text before '@' in the runtime name; any failure caches "-1".
     */
    public static String getPid(){
    	if(PID==null){
	    	try{
		    	RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		        String name = runtime.getName();
		        PID= name.substring(0, name.indexOf('@'));
	    	}catch(Throwable e){
	    		System.out.println("警告:无法获取当前进程号");
	    		e.printStackTrace();
	    		PID="-1";
	    	}
    	}
        System.out.println("当前cpid:"+PID);
        return PID;
    }
    
    private static String OS=null;
    public static String getOs(){
    	if(OS!=null)return OS;
	    // Cached on first call.
	    OS = System.getProperty("os.name").toLowerCase();
	    return OS;
    }
    private static Map<String,String> IPS=new HashMap<String,String>();
    /**
     * Maps each interface address, IPv4 and IPv6, to its host name; filled once while empty.
     */
    public static Map<String,String> getIpAddr(){
    	if(IPS.isEmpty()){
            try{
                Enumeration<?> allNetInterfaces =  NetworkInterface.getNetworkInterfaces();  
                InetAddress ip = null;  
                while (allNetInterfaces.hasMoreElements()){  
                    NetworkInterface netInterface = (NetworkInterface) allNetInterfaces.nextElement();  
                    Enumeration<?> addresses = netInterface.getInetAddresses();  
                    while (addresses.hasMoreElements()){  
                        ip = (InetAddress) addresses.nextElement();  
                        if (ip != null && ip instanceof Inet4Address){
                        	// getHostName may perform a reverse lookup, so the first call can be
                        	// slow.
                        	IPS.put(ip.getHostAddress(),ip.getHostName());
                        }else if(ip != null && ip instanceof Inet6Address){
                        	IPS.put(ip.getHostAddress(),ip.getHostName());
                        }
                    }
                }
            }catch(SocketException e){
                System.err.println("警告:系统获取IP地址异常"); 
                
            }
            IPS.put("127.0.0.1", "localhost");
            IPS.put("0.0.0.0", "localhost");
            IPS.put("::", "localhost");
            IPS.put("::1", "localhost");
    	}
        System.out.println("当前addr:"+IPS.toString());
        return IPS;
    }
    
    /**
     * Left-pads with zeros to the given width; null or "" becomes "0" first, and longer input is
     * returned unchanged.
     */
    private static String format(String id,int length){
    	if(id==null||"".equals(id))id="0";
    	int len=id.length();
    	for(int i=length-len;i>0;i--){
			id="0"+id;
		}
        return id;
    }
    /**
     * Any dot counts as IPv4; IPv6 text such as "::" has none.
     */
    private static boolean isIpv4(String ip){
    	if(ip.indexOf('.')!=-1)return true;
    	return false;
    }
    
    
    private static boolean isInternalIp(String ip) {
        // Converts the text to four bytes via IPAddressUtil.textToNumericFormatV4 and checks the
        // private ranges.
        byte[] addr = IPAddressUtil.textToNumericFormatV4(ip);
        return isInternalIp(addr);
    }

    private static boolean isInternalIp(byte[] addr) {
        // Bytes are signed, so an octet of 172 reads as -84; the constants are cast to byte so
        // both sides compare in the same signed form.
        final byte b0 = addr[0];
        final byte b1 = addr[1];
        // 10.x.x.x/8
        final byte SECTION_1 = 0x0A;
        // 172.16.x.x/12
        final byte SECTION_2 = (byte) 0xAC;
        final byte SECTION_3 = (byte) 0x10;
        final byte SECTION_4 = (byte) 0x1F;
        // 192.168.x.x/16
        final byte SECTION_5 = (byte) 0xC0;
        final byte SECTION_6 = (byte) 0xA8;
        switch (b0) {
            case SECTION_1:
                return true;
            case SECTION_2:
                if (b1 >= SECTION_3 && b1 <= SECTION_4) {
                    return true;
                }
            case SECTION_5:
                switch (b1) {
                    case SECTION_6:
                        return true;
                }
            default:
                return false;
        }

    }
    
	private static String selfId(){
		// Derives a sid with no rule string: chooses an address and port, then hands them to
		// getIps with an empty prefix.
		Map<String,Integer> ips = getIp();
		Map<String,String> allIps = getIpAddr();
		String path =getPath();
		int port=Integer.MAX_VALUE;
		String ip="";
		if(!ips.isEmpty()){
			for(Entry<String, Integer> e:ips.entrySet()){
				int p=e.getValue();
				String s=e.getKey();
				int idx = s.lastIndexOf(":"); 
				String _sip=s.substring(0,idx);
				if(isIpv4(_sip)&&p<port&&isInternalIp(_sip)){
					port=p;
					ip=_sip;
				}
			}
			
		    // Fallbacks widen the choice to any IPv4 address and then to any address, still taking
		    // the lowest port.
		    if("".equals(ip)||port==Integer.MAX_VALUE){
		    	for(Entry<String, Integer> e:ips.entrySet()){
					int p=e.getValue();
					String s=e.getKey();
					int idx = s.lastIndexOf(":"); 
					String _sip=s.substring(0,idx);
					if(isIpv4(_sip)&&p<port){
						port=p;
						ip=_sip;
					}
				}
			}  
		    
		    if("".equals(ip)||port==Integer.MAX_VALUE){
		    	for(Entry<String, Integer> e:ips.entrySet()){
					int p=e.getValue();
					String s=e.getKey();
					int idx = s.lastIndexOf(":"); 
					String _sip=s.substring(0,idx);
					if(p<port){
						port=p;
						ip=_sip;
					}
				}
		    }
		}
		// With no usable IPv4 listener, takes the last private IPv4 address in the map's iteration
		// order, then any IPv4 address.
		if("".equals(ip)||!isIpv4(ip)){
			for(String key:allIps.keySet()){
				if(isIpv4(key)&&isInternalIp(key)){
					ip=key;
				}
			}
	    	if("".equals(ip)||"0.0.0.0".equals(ip)){
			    for(String key:allIps.keySet()){
				    if(isIpv4(key)){
					    ip=key;
				    }
			    }
			}
		}
		// With no listening port, the last number in the class-path directory becomes the port.
		if(port==Integer.MAX_VALUE){
			String regex="\\d+"; 
			Pattern pattern=Pattern.compile(regex);  
			Matcher matcher=pattern.matcher(path);  
			while(matcher.find()){
				String p=matcher.group();
				port=Integer.parseInt(p);
			}
		}
		// A port of 0 is passed as "", so getIps uses the address-only form.
		if(port==Integer.MAX_VALUE)port=0;
		String sport="";
		if(port!=0)sport=String.valueOf(port);
		System.out.println("地址addr:"+ip);
		System.out.println("端口port:"+sport);
		String sid="0";
        sid=getIps(ip,"",sport);
        return sid;
	}
	
	private static String selfId(String prefixIp){
		Map<String,Integer> ips = getIp();
		Map<String,String> allIps = getIpAddr();
		String ip="";
		if(!ips.isEmpty()){
			for(Entry<String, Integer> e:ips.entrySet()){
				String s=e.getKey();
				int idx = s.lastIndexOf(":"); 
				String _sip=s.substring(0,idx);
				if(isIpv4(_sip)&&isInternalIp(_sip)&&_sip.startsWith(prefixIp)){
					ip=_sip;
					break;
				}
			}
		    if("".equals(ip)){
		    	for(Entry<String, Integer> e:ips.entrySet()){
					String s=e.getKey();
					int idx = s.lastIndexOf(":"); 
					String _sip=s.substring(0,idx);
					if(isIpv4(_sip)&&_sip.startsWith(prefixIp)){
						ip=_sip;
						break;
					}
				}
			}  
		    
		    if("".equals(ip)){
		    	for(Entry<String, Integer> e:ips.entrySet()){
					String s=e.getKey();
					int idx = s.lastIndexOf(":"); 
					String _sip=s.substring(0,idx);
					if(_sip.startsWith(prefixIp)){
						ip=_sip;
						break;
					}
				}
		    }
		}
		if("".equals(ip)||!isIpv4(ip)){
			for(String key:allIps.keySet()){
				if(isIpv4(key)&&isInternalIp(key)){
					ip=key;
					break;
				}
			}
	    	if("".equals(ip)||"0.0.0.0".equals(ip)){
			    for(String key:allIps.keySet()){
				    if(isIpv4(key)){
					    ip=key;
					    break;
				    }
			    }
			}
		}
		System.out.println("地址addr:"+ip);
		String sid="0";
		String[] s = ip.split("\\.");
		if(s.length==4) sid=s[3];
		sid=format(sid,3);
		return sid;
	}
	
	private static String getEnv(){
    	// The environment variable wins; the system property is read only when it is absent or
    	// blank.
    	String conf=trim(System.getenv(uuidEnv));
    	if("".equals(conf))conf=trim(System.getProperty(uuidEnv));
        if(conf.startsWith("\"")){
        	conf=conf.substring(1);
        }
        if(conf.endsWith("\"")){
        	conf=conf.substring(0,conf.length()-1);
        }
		return conf;
	}
	/**
	 * Maps null to "", so callers can use equals and startsWith without a null check.
	 */
	private static String trim(String s){
	    if(s==null)return "";
        s=s.trim();
        return s;
	}
}
