/*
 * Static helpers for strings, HTML escaping, dates, JavaBeans reflection and classpath reading.
 * The bean helpers use JavaBeans introspection and skip the "class" property. beanToMap and
 * convertBeanToMap read a bean's properties into a map. copyMapToBean and convertMapToBean go the
 * other way: each map value becomes text, and toClass and convertValue turn that text into the
 * property's type. Date handling is split between one per-thread yyyy-MM-dd formatter in sdf and
 * formatters created on each call.
 */
package com.calnotor.ocm.proxy.service;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.ConvertUtils;

public class StringUtils {
   
	 /**
	  * These are the ASCII control characters record separator (0x1E), file separator (0x1C) and
	  * group separator (0x1D), which do not appear in ordinary text.
	  */
	 public static char arraySplit = 0x1E;		//分隔符
	 public static char objectChar  = 0x1C;		//对象起始符
	 public static char objectSplit = 0x1D;		//对象间分割符	
	
	 public static String arraySplits = String.valueOf(arraySplit);
	 public static String objectChars = String.valueOf(objectChar);
	 public static String objectSplits = String.valueOf(objectSplit);
	 public static String fmtDateTime="yyyy-MM-dd HH:mm:ss";
	 /**
	  * sdf reads this pattern only when a thread first uses it, so reassigning fmtDate later
	  * changes convertValue at once but leaves per-thread formatters that already exist on the old
	  * pattern.
	  */
	 public static String fmtDate="yyyy-MM-dd";
	 /**
	  * One yyyy-MM-dd formatter per thread is used by formatDate, beanToMap and convertBeanToMap, so
	  * any time of day is dropped in their output.
	  */
	 public static ThreadLocal<SimpleDateFormat>  sdf=ThreadLocal.withInitial(() -> new SimpleDateFormat(fmtDate));
	
	 /**
	  * 获取两个时间差的天数
	  * @param smdate 起
	  * @param bdate  止
	  * @return
	  */
    public static int daysBetween(String smdate,String bdate) {
        // This local formatter shadows the static sdf field, so setting its zone to UTC here does
        // not affect other callers.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long time2 = cal.getTimeInMillis();
            // Both days are read in UTC, which has no daylight saving, so the millisecond
            // difference is always a whole number of days of 86,400,000.
            long between_days=(time2-time1)/(1000*3600*24);
            // Going through text and parseInt throws NumberFormatException if the day count falls
            // outside the int range; only ParseException is caught below.
            int d=Integer.parseInt(String.valueOf(between_days));
            // The sign is dropped, so the argument order does not matter: two days ten apart give
            // 10 either way.
            if( d>= 0) return d;
            else return -d;
        } catch (ParseException x) {
            // Unparsable input prints the trace and yields 0, the same result as two equal days.
            x.printStackTrace();
            return 0;
        }
    }

    /**
     * 将List以某个字符串连接成一个字符串
     * @param list
     * @param seperate
     * @return
     */
	 public static String join(List list,String seperate) {
	        if(list==null||list.isEmpty())
	            return "";
	        
	        int s=list.size();
	        
	        StringBuffer sb=new StringBuffer();
	        // Elements are appended through their toString, so a null element appears as "null";
	        // for [a, b, c] and "-" the loop gives "a-b-c", with no separator after the last item.
	        for(int i=0;i<s;i++){
	            sb.append(list.get(i));
	            if(i<s-1)
	                sb.append(seperate);
	        }
	        return sb.toString();
	    }

	 /**
	  * 将字符串分割成一个List,或数组转成List
	  * @param o 支持分割String和Object数组
	  * @return
	  */
	   public static Object toList(Object o){
	      if(o==null) return null;
	      
	      if(o instanceof String){
	          String s=(String)o;
	          // split drops trailing empty pieces, so "a,b," gives [a, b], and "a," gives one
	          // piece, so the original text "a," comes back unchanged. Any text without a comma is
	          // returned as the same String, not as a one-item list.
	          String[] ar=s.split("\\,");
	          if(ar.length>1){
	              List l=new ArrayList();
	              for(int i=0;i<ar.length;i++){
	                  l.add(ar[i]);
	              }
	              return l;
	          }else
	              return s;
	      }
	      
	      
	      if(o.getClass().isArray()){
	          // The cast accepts only arrays of reference types; an int[] or other primitive array
	          // throws ClassCastException here.
	          Object[] d=(Object[])o;
	          List l=new ArrayList();
                 for(int i=0;i<d.length;i++){
                     l.add(d[i]);
                 }
	        
	        return l;
		      }
	      
	        if(o instanceof List) return o;
		    
		    return o;
		}
		
	   /**
	    * 格式化日期对象，默认日期格式是yyyy-MM-dd
	    * @param t
	    * @return
	    */
	   public static String formatDate(Date t){
	       // SimpleDateFormat is not thread-safe, so the calling thread's own instance from sdf is
	       // used instead of a shared one.
	       if(t!=null)
                return sdf.get().format(t);
		    
		    return "";
		}
		
	   /**
	    * 获取字符串子串包含前不包含后
	    * @param str 源字符串
	    * @param start 起始位置
	    * @param end 结束位置
	    * @return
	    */
	public static String subStr(String str,int start,int end){
	      if(str==null) return "";
	      
	      int l=str.length();
	      // Only the end is clamped: subStr("hello", 1, 10) returns "ello", a start past the
	      // clamped end returns "", but a negative start still throws
	      // StringIndexOutOfBoundsException.
	      if(end>l) end=l;
	      if(start>end) return "";
	      return str.substring(start,end);
		}
		
		public static boolean strReg(String str, String reg){
		      // The pattern is compiled on every call and must match the whole string, so "ab"
		      // against "a" is false.
		      Pattern pattern = Pattern.compile(reg);
		      Matcher matcher = pattern.matcher(str);
		      if(matcher.matches())
		    			  return true;

		    		  return false;
		}
		
		public static boolean isNumeric(String str){
			
		      // The * quantifier accepts the empty string, so "" counts as numeric, while signs,
		      // decimal points and spaces make it false, as with "-1" or "1.5".
		      Pattern pattern = Pattern.compile("[0-9]*");
		      Matcher isNum = pattern.matcher(str);
		      if(!isNum.matches())
		    			  return false;

		    		  return true;

		}
		
		public static String getASCII(String src){
		      if(src==null) return "";
		      
		      StringBuffer strBuf = new StringBuffer();  
		      // Bytes come from the platform default charset, so non-ASCII text can give different
		      // output on different machines.
		      byte[] bytes = src.getBytes();  
		      for (int i = 0; i < bytes.length; i++) {  
		         // Each byte is written as unpadded hex, so a byte below 16 adds a single digit: a
		         // tab (9) gives "9" while "A" gives "41".
		         strBuf.append(Integer.toHexString(bytes[i] & 0xff));  
		      }  
		      return strBuf.toString();
		}
		
		public static String fillString(int len, String str, char fill){
		      
		      if(str==null) str="";
		      
		      // The loop starts at the text length modulo 8, not at the length: "abc" with len 5
		      // gets 2 fill chars, a 10-char text with len 5 starts at 2 and gets 3, and nothing
		      // is added once the start is at or past len.
		      int n=str.length()%8;
		      String des=str;
		      for(int i=n;i<len;i++){
		          des=des+fill;
		    		  }
		      return des;
		}
		
		public static String html2text(String html) {
	      if(html==null) return "";
	      
	      // Null is handled here, so WebFormatter only receives a non-null string.
	      return WebFormatter.html2text(html);
			}
	
		/**
		* 替换字符串中的单引号为两个单引号
		* @param str 源字符串
		* @return
		*/
		  public static String addSingleQuotes(String str) {
	      if(str==null||str.equals("")) return "";
	      
		      // Doubling each quote is the SQL string-literal escape: "it's" becomes "it''s".
		      return str.replaceAll("'", "''");
			}
			
	  		public static String addSlashs(String src,String rep) {
		      if(src==null||src.equals("")) return "";
		      
		      // rep is used twice: once as a regular expression to find matches and once as
		      // replacement text after a backslash. So addSlashs("a'b", "'") gives "a\'b", but
		      // characters such as . or $ in rep keep their regex or replacement meaning.
		      return src.replaceAll(rep,"\\\\"+rep);
			}
	
		public static String htmlEncoder(String source){
		      StringBuffer dest=new StringBuffer();
		      // Null and empty input both give an empty string.
		      if(source != null && !source.equals("")){
		          for (int i = 0; i < source.length(); i++) {
		              char c = source.charAt(i);
		              // Only < > & " and the space are replaced, so runs of spaces keep their
		              // width in HTML; single quotes and line breaks pass through unchanged,
		              // unlike in htmlEncoders.
		              switch (source.charAt(i)) {
		              case '<':
		                  dest.append("&lt;");
		                  break;
		              case '>':
		                  dest.append("&gt;");
		                  break;
		              case '&':
		                  dest.append("&amp;");
		                  break;
		              case '"':
		                  dest.append("&quot;");
		                  break;
		              case ' ':
		                  dest.append("&nbsp;");
		                  break;
		              default:
		                  dest.append(c);
		            }
		          }
		      }else{
		          dest.append("");
		      }
		      return String.valueOf(dest);
			}
			public static String htmlSpaceEncoder(String source){
		      if(source != null && !source.equals("")){
		          return htmlEncoder(source);
		      }else{
		          // An empty value becomes &nbsp; so the output is never blank.
		          return "&nbsp;";
		      }
			}
			public static String getFileName(String file){
		      if(file == null||"".equals(file.trim()))
		          return "";
		      // File.getName keeps only the last path segment, so "dir/report.txt" gives
		      // "report.txt"; nothing is checked on disk, and whitespace-only input gives "".
		      File fp = new File(file);
		      return fp.getName();
			}
			public static String htmlEncoders(String source){
		      StringBuffer dest=new StringBuffer();
		      if(source != null && !source.equals("")){
		          for (int i = 0; i < source.length(); i++) {
		              char c = source.charAt(i);
		              switch (source.charAt(i)) {
		              case '<':
		                  dest.append("&lt;");
		                  break;
		              case '>':
		                  dest.append("&gt;");
		                  break;
		              case '&':
		                  dest.append("&amp;");
		                  break;
		              case '"':
		                  dest.append("&quot;");
		                  break;
		              // The apostrophe becomes the numeric reference &#039;, so the output can
		              // also sit inside single-quoted attribute values.
		              case  '\'':
		                  dest.append("&#039;");
		                  break;
		              // Newlines become <br/>; tab and backspace each become a single &nbsp;.
		              case '\n':
		                  dest.append("<br/>");
		                  break;
		              case '\t':
		              case ' ':
		              case '\b':
		                  dest.append("&nbsp;");
		                  break;
		              default:
		                  dest.append(c);
		            }
		          }
		      }else{
		          dest.append("");
		      }
		      return String.valueOf(dest);
			}
			
			public static String htmlSpaceEncoders(String source){
		      // Same empty-input rule as htmlSpaceEncoder, but non-empty text goes through the
		      // fuller htmlEncoders.
		      if(source != null && !source.equals("")){
		          return htmlEncoders(source);
		      }else{
		          return "&nbsp;";
		      }
		}
			public static String utf8String(String src) {
		      if(src==null||"".equals(src)) return "";
		      
		      StringBuffer buf = new StringBuffer();
		      int len = src.length();
		      for (int i = 0; i< len; i++) {
		          char c = src.charAt(i);
		            // Characters up to 255 are copied as they are, including '%' and spaces, so
		            // only characters above Latin-1 are percent-encoded.
		            if ((c >= 0) && (c <= 255)) {
		                buf.append(c);
		            } else {
		                byte[] bt = new byte[0];
		                try {
		                 // Each such character becomes its UTF-8 bytes as uppercase hex, for
		                 // example '中' gives "%E4%B8%AD".
		                 bt = Character.toString(c).getBytes("utf-8");
		                 for (int j = 0; j < bt.length; j++) {
		                        int k = bt[j];
		                        if (k < 0) {
		                            // Java bytes are signed, so adding 256 maps -28 back to 228
		                            // (E4) before it is formatted.
		                            k+= 256;
		                        }
		                        buf.append("%" + Integer.toHexString(k).toUpperCase());
		                    }
		                } catch (UnsupportedEncodingException x) {
		                    return null;
		                }
		            }
		      }
		      return buf.toString();
		}
		
		/**
		  * 检查一个字符串是否包含另一个字符串
		  * @param src  源字符串
		  * @param split 分割符(java正则表达式)
		  * @param de    待检查子串
		  * @return
		  */
		 public static boolean strInString(String src,String split,String de){
	      
	      //源子串不能为空且长度不能小于待检查子串
			    if(src==null||de==null||src.length()<de.length()) return false;
			    	 	
	      // split is a regular expression, and the pieces are compared exactly without trimming:
	      // with src "a, b" and split ",", the piece is " b", so "b" is not found.
	      String[] chk=src.split(split);
	      if(chk!=null) {
    				  	for(int i=0;i<chk.length;i++){
	        	    		   if(chk[i].equals(de)) return true;
	        }
	      }
			   
	      return false;
	  }
		 
		 /**
		  * 检查值是否在列表(以,或|分隔)中
		  * @param value 待检查值
		  * @param list  列表
		  * @return
		  */
		 public static boolean instr(String value,String list){
		      // The argument order flips here: the list is the source and the value is the piece
		      // searched for, so instr("b", "a,b|c") is true.
		      return strInString(list,"[,|]",value);
		 }

		 /**
		  * 分割列表(以,或|分隔),每项前加前缀,忽略空项
		  * @param prefix 前缀
		  * @param list   列表
		  * @return
		  */
		 public static List<String> split(String prefix,String list){
		      List<String> rs=new ArrayList<String>();
		      // trim maps null to "", whose single empty piece is skipped, so a null list gives an
		      // empty list; for prefix "x." and "a, b||c" the result is [x.a, x.b, x.c].
		      for(String s:trim(list).split("[,|]")){
		          if(!s.trim().equals("")) rs.add(prefix+s.trim());
		      }
		      return rs;
		 }

		 /**
		  * 用参数替换模板中的${name},没有的参数替换为空
		  * @param tpl    模板
		  * @param params 参数
		  * @return
		  */
		 public static String processTemplate(String tpl,Map<String,Object> params){
		      // [^}]* stops at the first closing brace, and the name is trimmed before lookup, so
		      // "${ name }" reads the key "name".
		      Matcher m=Pattern.compile("\\$\\{([^}]*)\\}").matcher(tpl);
		      StringBuffer sb=new StringBuffer();
		      while(m.find()){
		          Object v=params==null?null:params.get(m.group(1).trim());
		          // quoteReplacement keeps $ and \ in values literal; a missing key, a null value
		          // and a null map all insert an empty string.
		          m.appendReplacement(sb,Matcher.quoteReplacement(v==null?"":String.valueOf(v)));
		      }
		      m.appendTail(sb);
		      return sb.toString();
		 }

		 /**
		  * 去除字符串两边的空格
		  * @param str 源字符串
		  * @return
		  */
		 public static String trim(String str){
	      if(str==null) return "";
	      return str.trim();
		 }
		 public static String trim(Object str){
		      if(str==null) return "";
		      // Because of the cast, any non-String argument such as an Integer throws
		      // ClassCastException.
		      return ((String)str).trim();
			 }
		
		 /**
		  * 将bean对象显示输出
		  * @param bean
		  * @return
		  */
		 public static String toString(Object bean) {
			      String buffer = "";
			      // Only the bean's own class and its direct superclass are read, static fields
			      // included; a null bean throws here, before the try.
			      Field[] fields = bean.getClass().getDeclaredFields();
			      try {
			        Field.setAccessible(fields, true);
			        for (int i = 0; i < fields.length; i++) {
			          buffer += fields[i].getName() + "->" + fields[i].get(bean) + "; ";
			        }
			        Class<?> superClass = bean.getClass().getSuperclass();
			        fields = superClass.getDeclaredFields();
			        Field.setAccessible(fields, true);
			        for (int i = 0; i < fields.length; i++) {
			          buffer += fields[i].getName() + "->" + fields[i].get(bean) + "; ";
			        }
			      }
			      catch (Exception e)
			      {
			      }
			      // If an exception stopped the loops, this is the partial text built up to the
			      // failing field.
			      return buffer;
		}
			 
		 public static String beanToString(Object bean) throws IntrospectionException,
			      IllegalAccessException, InvocationTargetException     {
			      String msg = "\t[\n";
			      if (bean != null)
			      {
			          Class type = bean.getClass();
			          BeanInfo beanInfo = Introspector.getBeanInfo(type);

			          PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
			          for (int i = 0; i<propertyDescriptors.length; ++i)
			          {
			              PropertyDescriptor descriptor = propertyDescriptors[i];
			              String propertyName = descriptor.getName();
			              
			              if (!propertyName.equals("class"))
			              {
			                  Method readMethod = descriptor.getReadMethod();
			                  // A property with a setter but no getter has a null read method, so
			                  // this call then throws NullPointerException to the caller.
			                  Object result = readMethod.invoke(bean);
			                  msg += "\t\t"+propertyName+" = "+result+"\n";
			              }
			          }
			      }	      
			      msg += "\t]";
			      return msg;
		}
			      
		 public static String mapToString(Map param){
		      Iterator it = param.keySet().iterator();
		      String msg = "\t[\n";
		      while (it.hasNext())
		      {
		          // Keys must be Strings or the cast fails, and a null map throws at the iterator;
		          // values go through convertValue(Object), so a null value prints as empty.
		          String key = (String)it.next();
		          msg +="\t\t"+key+"="+convertValue(param.get(key))+"\n";
		      }
		      msg += "\t]";
		      return msg;
		}
		public static String listBeanToString(List list) {
		      String msg="{";	
		      // The null check comes after msg is set, so a null list returns "" without braces,
		      // while an empty list returns "{}".
		      if(list==null) return "";
		    		  
		      try{  
		          for(int i=0;i<list.size();i++) {
		              Object s = list.get(i);	
		              msg += beanToString(s)+"\n";
		            }
		      }catch(Exception x){
		          // An exception from one bean stops the loop, but the closing brace is still
		          // added after the beans done so far.
		          x.printStackTrace();
		      }
		    		  
		      msg +="}";
		      return msg;		
		}
		public static String listMapToString(List<Map> list) {
		      String msg="{";	
		      // A null list gives "" and an empty list gives "{}", just as in listBeanToString.
		      if(list==null) return "";
		    		  
		      try{  
		          for(int i=0;i<list.size();i++) {
		              Map s = list.get(i);	
		              msg += mapToString(s)+"\n";
		            }
		      }catch(Exception x){
		          x.printStackTrace();
		      }
		    		  
		      msg +="}";
		      return msg;		
		}
			
		 public static Object copyBeanToBean(Object srcBeanObj, Object desBeanObj) {
		try {
		      // 获取属性
		      BeanInfo srcBean = Introspector.getBeanInfo(srcBeanObj.getClass());
			      BeanInfo desBean = Introspector.getBeanInfo(desBeanObj.getClass());
	
			      PropertyDescriptor[] srcDescriptors = srcBean.getPropertyDescriptors();
			      PropertyDescriptor[] desDescriptors = desBean.getPropertyDescriptors();
  
			      // Target properties are taken by the source's array position, not by name, so
			      // both classes must expose the same properties at the same positions. A shorter
			      // target array or a property without a setter throws, and the catch turns that
			      // into a null result.
			      for (int i=0; i<srcDescriptors.length; i++) {
			          String propertyName = srcDescriptors[i].getName();
			
		          if (!"class".equals(propertyName)) {
		              // 获取值
		              Object value = srcDescriptors[i].getReadMethod().invoke(srcBeanObj);
		              // 按相同下标写入目标对象
		              desDescriptors[i].getWriteMethod().invoke(desBeanObj, value);
		          	}
		     		}
	
		      return desBeanObj;
	
			}catch (Exception x) {
			      // Any failure, including a null argument, prints a trace and returns null, even
			      // if the target was already partly written.
			      System.err.println("系统复制对象出现异常");
			      x.printStackTrace();
		    }
			    return null;
		}
			 /**
			  * 将List或数组以逗号连接成字符串，其他对象直接转成字符串
			  * @param o
			  * @return
			  */
		 public String convertVal(Object o){
			      if(o!=null) {				    			  
		          if(o instanceof List) {						  
		              String s="";
		              List l=(List)o;
		              
		              if(l.isEmpty()) return "";
		              int size=l.size();
		    			    	  for(int j=0;j<size-1;j++){
		    			    		  // List elements are cast to String, so a list holding
		    			    		  // numbers throws ClassCastException; array elements are
		    			    		  // joined by string concatenation and accept any type, so
		    			    		  // ["a", "b"] gives "a,b".
		    			    		  s+=(String)l.get(j)+",";
		    			    	  }
		    			    	  s+=(String)l.get(size-1);
		    			    	  return s;
				      }else if(o.getClass().isArray()){
					      String s="";
					      Object[] l=(Object[])o;
	
					      if(l.length==0) return "";
						  int size=l.length;
						  for(int j=0;j<size-1;j++){
						  	  s+=l[j]+",";
						    }
						  s+=l[size-1];
						  
					  return s;			    			  
					}else{			    				  
						return String.valueOf(o);
					}
			  }			    				  
			  return "";
		} 
		 		/**将一个Map对象的值复制到指定对象实例，值为String时转换成符合该属性的数据类型
		 		  * 数组和List类型的值以逗号连接后再转换
		 		  * @param beanObj 目标对象
		 		  * @param map 数据字典
		 		  * @return 目标对象，出现异常时返回null
		 		  */
		 		public static Object copyMapToBean(Object beanObj, Map map){
		 		    try {
		 		        BeanInfo bean = Introspector.getBeanInfo(beanObj.getClass());
		 		        PropertyDescriptor[] propertyDescriptors = bean.getPropertyDescriptors();
		 		        // A null map leaves the bean unchanged, but this check runs after
		 		        // introspection, so a null beanObj fails first and ends in the catch.
		 		        if(map == null) return beanObj;
		 		        for(int i = 0; i<propertyDescriptors.length; i++)
		 		        {
		 		            PropertyDescriptor descriptor = propertyDescriptors[i];
		 		            String propertyName = descriptor.getName();
		 		            if(!"class".equals(propertyName) && map.containsKey(propertyName)){
		 		                Object val = map.get(propertyName);
		 		                String value = "";
		 		                // Every value is first turned into text: arrays and lists are
		 		                // joined with commas, so ["1", "2"] gives "1,2", and an empty one
		 		                // gives "". A key present with a null value makes val.getClass()
		 		                // throw, which the catch turns into a null return.
		 		                if(val.getClass().isArray() ){
		 		                	Object[] arr = (Object[]) val;
		 		                	if(arr.length > 0 ){
		 		                		for(int j = 0 ; j<arr.length-1 ; j++){
	 		                				value = value + String.valueOf(arr[j]) +",";
	 		                			}
		 		                		value = value + String.valueOf(arr[arr.length - 1]);
		 		                	}
		 		                }else if(val instanceof List){
		 		                	List arr = (List) val;
		 		                	if(!arr.isEmpty()){
	 		                			int len = arr.size();
	 		                			for(int j = 0 ; j<len-1 ; j++){
	 		                				value = value + String.valueOf(arr.get(j)) +",";
	 		                			}
	 		                			value = value + String.valueOf(arr.get(len-1));
	 		                		} 
		 		                }else{
		 		                		value = String.valueOf(map.get(propertyName));
		 		                }
		 		                Type propType = descriptor.getPropertyType();
		 		                Class<?> propertyClass = toClass(propType);
		 		                // toClass reduces generic property types to their raw class before
		 		                // convertValue parses the text; empty text for a primitive
		 		                // property throws IllegalArgumentException, which also ends in the
		 		                // catch.
		 		                Object args = convertValue(value, propertyClass);
		 		                descriptor.getWriteMethod().invoke(beanObj, args);
		 		            }
		 		        }
		 		        return beanObj;
		 		    } catch (Exception x) {
		 		        System.err.println("系统复制对象出现异常");
		    		    x.printStackTrace();
	    		    	}
	    		    	return null;	
	    }
		
		/**
		 * 将一个Bean转换成MAP格式数据
		  * @param bean 指定的对象
		  * @return 出现异常时返回null
		  */
		public static Map beanToMap(Object bean){
		      // A null bean gives an empty map, while any reflection failure gives null.
		      Map returnMap = new HashMap();
		      if (bean != null){
		          Class type = bean.getClass();
		          try {
		              BeanInfo beanInfo = Introspector.getBeanInfo(type);
		              PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
		              for (int i = 0; i<propertyDescriptors.length; ++i){
		                  PropertyDescriptor descriptor = propertyDescriptors[i];
		                  String propertyName = descriptor.getName();
		                  if(!propertyName.equals("class")){
		                        Method readMethod = descriptor.getReadMethod();
			                        // Only properties declared exactly as java.util.Date are
			                        // formatted, with the per-thread yyyy-MM-dd formatter, and a
			                        // null date becomes ""; other values, nulls included, are
			                        // stored as they are.
			                        if(descriptor.getPropertyType().equals(java.util.Date.class)){
			                        	Object result = readMethod.invoke(bean);
			                            if(result != null){
			                            	returnMap.put(propertyName, sdf.get().format(result));
			                            }else{
			                            	returnMap.put(propertyName, "");
			                            }
			                        }else{
			                        	Object result = readMethod.invoke(bean);
			                            returnMap.put(propertyName, result);
			                        }
		                  }
		              }
		          }catch(Exception x){
		              x.printStackTrace();
		              return null;
		          }
		      }
		      return returnMap;
		}
		/**
		 * 将一个Bean转换成MAP格式数据
		  * @param bean 指定的对象
		  * @return
		  * @throws IntrospectionException
		  * @throws IllegalAccessException
		  * @throws InvocationTargetException
		  */
		 public static Map convertBeanToMap(Object bean) throws IntrospectionException, IllegalAccessException, InvocationTargetException{
		      // Same mapping as beanToMap, but reflection errors propagate to the caller instead
		      // of turning into a null result.
		      Map returnMap = new HashMap();
		      if (bean != null){
		          Class type = bean.getClass();
		          BeanInfo beanInfo = Introspector.getBeanInfo(type);
		          PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
		          for (int i = 0; i<propertyDescriptors.length; ++i){
		              PropertyDescriptor descriptor = propertyDescriptors[i];
		              String propertyName = descriptor.getName();
		              if(!propertyName.equals("class")){
		                    Method readMethod = descriptor.getReadMethod();
		                        if(descriptor.getPropertyType().equals(java.util.Date.class)){
		                        	Object result = readMethod.invoke(bean);
		                            if(result != null){
		                            	returnMap.put(propertyName, sdf.get().format(result));
		                            }else{
		                            	returnMap.put(propertyName, "");
		                            }
		                        }else{
		                        	Object result = readMethod.invoke(bean);
		                            returnMap.put(propertyName, result);
		                        }
		              }
		          }
		      }
		      return returnMap;
		}
		
		/**将一个Map对象转换成指定对象实例，如果对象中包含有类型为String的值则转换成符合该值的数据类型
		 * @param beanClass 对象反射信息
		 * @param map 数据字典
		 * @return
		 * @throws IntrospectionException
		 * @throws IllegalAccessException
		 * @throws InstantiationException
		 * @throws InvocationTargetException
		 * @throws ParseException
		 */
		public static Object convertMapToBean(Class beanClass, Map map) throws IntrospectionException, IllegalAccessException, InstantiationException, InvocationTargetException, ParseException
		  {
		      BeanInfo bean = Introspector.getBeanInfo(beanClass);
		      // newInstance needs an accessible no-argument constructor, and the instance is
		      // created even when map is null.
		      Object beanObj = beanClass.newInstance();
		      PropertyDescriptor[] propertyDescriptors = bean.getPropertyDescriptors();
		      if(map == null) return beanObj;
		      for(int i = 0; i<propertyDescriptors.length; i++)
		      {
		          PropertyDescriptor descriptor = propertyDescriptors[i];
		          String propertyName = descriptor.getName();
		          if(!"class".equals(propertyName) && map.containsKey(propertyName)){
		              // String.valueOf turns a null map value into the text "null", which is then
		              // converted like any other text; arrays and lists are not comma-joined here,
		              // unlike in copyMapToBean.
		              String value = String.valueOf(map.get(propertyName));
		              Type propType = descriptor.getPropertyType();
		              Class propertyClass = toClass(propType);
		              Object args = convertValue(value, propertyClass);
		              descriptor.getWriteMethod().invoke(beanObj, args);
		          }
		      }
		      return beanObj;
		}
		
		public static Object convertValue(String val, Class targetClass) {
		      if(val != null && !"".equals(val)){
		        // Object targets get the raw text, Date targets are parsed below, and every other
		        // type goes to Commons BeanUtils ConvertUtils, so "12" with Integer.class gives
		        // 12.
		        if(Object.class.equals(targetClass))
		            return val;
		        if(Date.class.equals(targetClass)){
		        		SimpleDateFormat sdf;
		        		try {
		        			// Text with a colon is parsed as yyyy-MM-dd HH:mm:ss and text without
		        			// one as yyyy-MM-dd; parse(String) reads from the start and need not
		        			// use the whole text.
		        			if(val.indexOf(':')>-1){
		        				sdf= new SimpleDateFormat(fmtDateTime);
		        			}else {
		        				sdf= new SimpleDateFormat(fmtDate);
		        			}
		        			return sdf.parse(val);
			        } catch (ParseException e) {
			        		System.out.println(val + "格式无法识别");
				        	// On a parse failure the message goes to standard output, and
				        	// ConvertUtils gets a second try with the same text.
				        	return ConvertUtils.convert(val, targetClass);
			        }
		        }else{
		        	return ConvertUtils.convert(val, targetClass);
		        }
		      }else if(!targetClass.isPrimitive()){
		        if(String.class.equals(targetClass))
		            return "";
		        else
		            return null;
		      }else{
		        throw new IllegalArgumentException(targetClass.getName()+" 参数类型不匹配");
		      }
		}
			
			public static String longTodate(String v){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// v must be epoch milliseconds as decimal text; other text throws
				// NumberFormatException, and the result uses the JVM default time zone.
				java.util.Date date = new Date(Long.valueOf(v));
				return sdf.format(date);
			}
			
			public static List<Map<String,Object>> convertMapToList(Map<String,Map> maps){
				List<Map<String,Object>> listMap = new ArrayList<Map<String,Object>>();
				if(maps!=null) {
					List<String> keys = new ArrayList<String>(maps.keySet());
					// Keys are compared as integers, so "10", "2", "1" come out as 1, 2, 10 rather
					// than in text order; a key that is not an integer throws
					// NumberFormatException.
					Collections.sort(keys, new Comparator() {
						public int compare(Object a,Object b){
							return Integer.valueOf(a.toString()).compareTo(Integer.valueOf(b.toString()));
						}
					});
					  for (int i = 0 ; i< keys.size() ; i++){
						  listMap.add((Map<String,Object>)maps.get(keys.get(i)));
					  }
				}
				return listMap;
			}

			public static String convertValue(Object val) {
		      // null becomes "" here; other values are turned into text by ConvertUtils.
		      if(val == null) return "";
		      return ConvertUtils.convert(val);
			}
		
		 /**
		  * Keyed by class name; each value maps method names to Method objects of that class.
		  */
		 private static HashMap methodCache=new HashMap();
			/**
			  * 按名称获取类的公共方法
			  * @param cls
			  * @param name
			  * @return
			  */
		 public static Method getMethod(Class cls, String name)   {
		      // The lookup uses the class name, so two classes with the same name from different
		      // class loaders would share one entry.
		      HashMap clsCache = (HashMap)methodCache.get(cls.getName());
		      Method found = null;
		   			   
		      // On a miss, the public methods, inherited ones included, are scanned. When several
		      // share the name, as with overloads, both the map and found keep the last one
		      // getMethods returns, and that order is not defined.
		      if(clsCache == null){
			          clsCache = new HashMap();
			          Method[] methods = cls.getMethods();
			          for(Method method : methods){
		              clsCache.put(method.getName(), method);
		              if(method.getName().equals(name))
		                  found = method;
			      	}
		      }else
		       			  found = (Method)clsCache.get(name);
			  		  
		      return found;
		}
		public static Class<?> toClass(Type parameterType){
		      // Plain classes come back as they are, List<String> reduces to List, and a generic
		      // array such as List<String>[] becomes List[]; type variables and wildcards fall
		      // through to String.class, so T[] becomes String[].
		      if (parameterType instanceof Class) {
		          return (Class<?>) parameterType;
		        }
		        if (parameterType instanceof ParameterizedType) {
		          return toClass(((ParameterizedType) parameterType).getRawType());
		        }
		        if (parameterType instanceof GenericArrayType) {
		          Type componentType = ((GenericArrayType) parameterType).getGenericComponentType();
		          Class<?> componentClass = toClass(componentType);
		          if (componentClass != null) {
		            return Array.newInstance(componentClass, 0).getClass();
		          }
		          else {
		            System.out.println("The Arrays component class is null.");
			        }
		        }
		        return String.class;
		  }
		  
		  public static String getCurYear(){
		        // Both this and getCurDate() use the JVM default time zone.
		        Calendar date = Calendar.getInstance();
		        return String.valueOf(date.get(Calendar.YEAR));
		    	}
		
		public static java.util.Date getCurDate(){
		      Calendar date = Calendar.getInstance();
		      return date.getTime();
		    		  }
		public static String getCurDate(String format){
		      java.util.Date date=new java.util.Date();
		      if(format==null) format=fmtDateTime;
			
		      // A null format falls back to yyyy-MM-dd HH:mm:ss; an invalid pattern makes the
		      // SimpleDateFormat constructor throw IllegalArgumentException.
		      SimpleDateFormat df=new SimpleDateFormat(format);
		      return df.format(date);
		}
			
		/**
		 * 获取报错堆栈
		  * @param t
		  * @return
		  */
		public static String getTrace(Throwable t) {
		      StringWriter stringWriter= new StringWriter();
		      PrintWriter writer= new PrintWriter(stringWriter);
		      // Captures exactly what printStackTrace would print, causes included, as one string.
		      t.printStackTrace(writer);
		      StringBuffer buffer= stringWriter.getBuffer();
		      return buffer.toString();
		    		  }
		  
		  public static String read(String fname) throws IOException {
		      final StringBuffer buf = new StringBuffer(512);
		      // The context class loader is tried first; the class-based lookup resolves a name
		      // without a leading / relative to this class's package.
		      InputStream is = Thread .currentThread().getContextClassLoader().getResourceAsStream(fname);
	
		      if (is == null) {
		          is = StringUtils.class.getResourceAsStream(fname);
		      }
		      try {
		          // If neither lookup finds the resource, is stays null and creating the Scanner
		          // throws NullPointerException. The Scanner reads with the platform default
		          // charset.
		          Scanner scanner = new Scanner(is);
		          try {
		              while (scanner.hasNextLine()){
		                  // nextLine drops line endings and nothing is put in their place, so all
		                  // lines of the file run together into one.
		                  buf.append(scanner.nextLine());
		              }
		          } finally {
		              if (scanner != null) {
		                  scanner.close();
		              }
		          }
		      } finally {
		          try {
		              is.close();
		          } catch (Exception e) {
		          }
		      }
		      return buf.toString();
		}
		  
		  public static void main(String[] args){
	   }
}
