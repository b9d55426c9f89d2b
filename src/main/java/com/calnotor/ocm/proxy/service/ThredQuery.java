/*
 * Holds one page of delivery data. The constructor looks up the bean named
 * ProxyCommService.MsgServiceName and passes a map of pageNo and pageSize to its getDeliverData,
 * keeping the result in page.
 */
package com.calnotor.ocm.proxy.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** 
 * 加载一次分页数据所分配线程任务
 */
public class ThredQuery implements Callable<List>
{
	//字符串
	private String search;
	//页数
	private int pageNo;
	//分页数据
	private List<Map<String,Object>> page;
	private int pageSize;
	
	public ThredQuery(int pageNo,int pageSize){
		ProxyMsgService msgSrv = (ProxyMsgService) ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgServiceName);
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		this.page = msgSrv.getDeliverData(map);
	}
	
	@Override
	public List call() throws Exception {
		return null;
	}
}
