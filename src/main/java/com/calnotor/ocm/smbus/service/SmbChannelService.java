/*
 * Fetches send channels through SmbSendchannelMapper and returns them either as entity lists or,
 * for the session-based call, wrapped in a success ServiceResponse. The three listSendChannel
 * overloads differ only in the criteria passed to the mapper: null in the first and third, and an
 * Lx filter in the second.
 */
package com.calnotor.ocm.smbus.service;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.smbus.dao.n.SmbSendchannelMapper;
import com.calnotor.ocm.smbus.dao.n.SmbSourcechannelMapper;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelWithBLOBs;
import com.calnotor.ocm.common.entity.ServiceResponse;
import com.calnotor.ocm.common.entity.ServiceSession;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This bean name must equal SmbCommService.ChannelServiceName.
 */
@Service("channelService")
public class SmbChannelService {
	
	@Autowired
	private SmbSendchannelMapper smbSendchannelMapper;
	@Autowired
	private SmbSourcechannelMapper smbSourcechannelMapper;
	
	public List<SmbSendchannelWithBLOBs> listSendChannel() {
		return smbSendchannelMapper.selectByCriteriaWithBLOBs(null);
	}
	
	public List<SmbSendchannelWithBLOBs> listSendChannel(String type) {
		// A new criteria object is built on each call, so it holds only the single Lx condition
		// added below.
		SmbSendchannelCriteria ca = new SmbSendchannelCriteria();
		// Keeps only channels whose Lx equals type.
		ca.createCriteria().andLxEqualTo(type);
		return smbSendchannelMapper.selectByCriteriaWithBLOBs(ca);
	}
	
	/**
	 * Neither session nor params is read, so every caller gets the same payload, with both queries
	 * run with null criteria.
	 */
	public ServiceResponse listSendChannel(ServiceSession session, JSONObject params) {
		// The count and the list come from two separate queries, so a concurrent change can make
		// them disagree.
		Integer total = smbSendchannelMapper.countByCriteria(null);
		List<SmbSendchannelWithBLOBs> list = smbSendchannelMapper.selectByCriteriaWithBLOBs(null);
		
		// The keys total_results and channel become the field names of the response body.
		JSONObject rs = new JSONObject();
		rs.put("total_results", total);
		rs.put("channel", list);
		return ServiceResponse.buildSuccess(rs);
	}
}
