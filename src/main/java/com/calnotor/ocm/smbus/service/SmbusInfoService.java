/*
 * Spring service that reads message templates, scenes and send/source channels through table
 * mappers, records per-message delivery rows, and keeps a table of registered service instances.
 * insertDelivery writes a row per message keyed by its uuid, and updateDelivery later finds that
 * row by the same key and adds the outcome. register (and refresh) is the heartbeat: it deletes
 * stale rows, merges duplicate rows of the caller, inserts or re-stamps the caller, then marks the
 * earliest-registered row as master and every other row as not master. The stale limit is
 * getDelaySrv() times getInterval() seconds, so each instance must call refresh within that span
 * to stay listed.
 */
package com.calnotor.ocm.smbus.service;

import com.calnotor.ocm.smbus.comm.MsgCode;
import com.calnotor.ocm.smbus.comm.SendMessage;
import com.calnotor.ocm.proxy.service.UUID;
import com.calnotor.ocm.smbus.dao.n.SmbDeliverydetailMapper;
import com.calnotor.ocm.smbus.dao.n.SmbRegisterMapper;
import com.calnotor.ocm.smbus.dao.n.SmbScenedefMapper;
import com.calnotor.ocm.smbus.dao.n.SmbSendchannelMapper;
import com.calnotor.ocm.smbus.dao.n.SmbSourcechannelMapper;
import com.calnotor.ocm.smbus.dao.n.VsmbScenetempletMapper;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydetail;
import com.calnotor.ocm.smbus.entity.n.SmbDeliverydetailCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbRegister;
import com.calnotor.ocm.smbus.entity.n.SmbRegisterCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbScenedef;
import com.calnotor.ocm.smbus.entity.n.SmbScenedefKey;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelKey;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelWithBLOBs;
import com.calnotor.ocm.smbus.entity.n.SmbSourcechannelKey;
import com.calnotor.ocm.smbus.entity.n.SmbSourcechannelWithBLOBs;
import com.calnotor.ocm.smbus.entity.n.VsmbScenetempletCriteria;
import com.calnotor.ocm.smbus.entity.n.VsmbScenetempletWithBLOBs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/*
 * 短信总线信息获取服务
 */
@Service("smbus.info.service")
public class SmbusInfoService{

	private  Logger logger = LoggerFactory.getLogger(SmbusInfoService.class);
	
	@Autowired
	private VsmbScenetempletMapper smbScenetempletMapper;
	
	@Autowired
	private SmbDeliverydetailMapper smbDeliverydetailMapper;
	
	@Autowired
	private SmbScenedefMapper smbScenedefMapper;
	
	@Autowired
	private SmbSendchannelMapper smbSendchannelMapper;
	
	@Autowired
	private SmbSourcechannelMapper smbSourcechannelMapper;
	
	@Autowired
	private SmbRegisterMapper smbRegisterMapper;
	
	/**
	 * Supplies the clock (sysdate), the stale-registration limits and this instance's id used by
	 * the register methods.
	 */
	@Autowired
	private SmbCommService smbCommService;
	
	/*
	 * 获取所有可用的短信模板
	 */
	public List<VsmbScenetempletWithBLOBs> listScenetempletsUseful(){

		VsmbScenetempletCriteria tempCa=new VsmbScenetempletCriteria();
		
		VsmbScenetempletCriteria.Criteria tempCas=tempCa.createCriteria();
		
		// Keeps only templates whose sfqy and tdsfqy flags are both "1".
		tempCas.andSfqyEqualTo("1");
		
		tempCas.andTdsfqyEqualTo("1");
		
		return smbScenetempletMapper.selectByCriteriaWithBLOBs(tempCa);
	}
	
	/*
	 * 获取指定企业和场景的可用短信模板
	 */
	public List<VsmbScenetempletWithBLOBs> listScenetempletsUseful(String entid,String scid){

		VsmbScenetempletCriteria tempCa=new VsmbScenetempletCriteria();
		
		VsmbScenetempletCriteria.Criteria tempCas=tempCa.createCriteria();
		
		tempCas.andSfqyEqualTo("1");

		tempCas.andEntIdEqualTo(entid);
		
		tempCas.andTdsfqyEqualTo("1");
		
		// Same "1" flag filters as the no-argument overload, also narrowed to one entId and one
		// scene code cjbm.
		tempCas.andCjbmEqualTo(scid);
		
		return smbScenetempletMapper.selectByCriteriaWithBLOBs(tempCa);
	}
	
	public void insertDelivery(List<SendMessage> msgs){

		// Each message becomes one delivery row with state MsgCode.SEND_NEW, start time kssj in
		// epoch milliseconds and end time jssj 0; bh is set from the message uuid so
		// updateDelivery can find the row again.
		for(SendMessage msg:msgs){
			
			SmbDeliverydetail task=new SmbDeliverydetail();
			
			task.setEntId(msg.getEntId());
			
			task.setBh(msg.getUuid());
			
			task.setCid(msg.getCid());
			
			task.setClzt(MsgCode.SEND_NEW);
			
			task.setFsnr(msg.getContent());
			
			task.setFszt(0);
			
			task.setJssj(0L);
			
			task.setKssj(System.currentTimeMillis());
			
			task.setRwbh(SmbCommService.DEFAULT_DELIVERY_TASK_ID);
			
			task.setSrc(msg.getSrc());
			
			task.setSuid(msg.getSuid());
			
			task.setTdbh(msg.getSendChannel());
			
			task.setXm("");
			
			task.setXxlx("0");
			
			smbDeliverydetailMapper.insert(task);
		}
	}
	
	public int countDelivery(String entId,String src,String suid){

		SmbDeliverydetailCriteria ca=new SmbDeliverydetailCriteria();
		
		// Counts rows matching all three values at once, not any one of them.
		ca.createCriteria().andEntIdEqualTo(entId).andSrcEqualTo(src).andSuidEqualTo(suid);
		
		return smbDeliverydetailMapper.countByCriteria(ca);
	}
	
	public void updateDelivery(List<SendMessage> msgs){
	
		for(SendMessage msg:msgs){
			
			// Only bh and entId identify the row, and only the fields set below are written by the
			// selective update, so the content and channel stored at insert stay as they were.
			SmbDeliverydetail task=new SmbDeliverydetail();
			
			task.setBh(msg.getUuid());
			
			task.setEntId(msg.getEntId());
			
			task.setClzt(MsgCode.SEND_FINISH);
			
			task.setFszt(msg.getStatus());
			
			// jssj is the local end time in milliseconds, while fsks and fsjs carry the send times
			// reported in the message.
			task.setJssj(System.currentTimeMillis());

			task.setFsks(msg.getSendtime());
			
			task.setFsjs(msg.getEndtime());
			
			logger.info("修改消息发送状态:{}",task.toString());
			
			smbDeliverydetailMapper.updateByPrimaryKeySelective(task);
		}
	}
	
	public List<SmbScenedef> listScene(){
		
		// Passes no criteria, so no filter is added to the select.
		return smbScenedefMapper.selectByCriteria(null);
	}
	
	/*
	 * 获取情景定义
	 */
	public SmbScenedef getScene(String entid,String scene){
		
		SmbScenedefKey key=new SmbScenedefKey();
		
		key.setEntId(entid);
		
		key.setCjbm(scene);
		
		return smbScenedefMapper.selectByPrimaryKey(key);
	}
	
	public List<SmbSendchannelWithBLOBs> listSendChannel(){
		
		return smbSendchannelMapper.selectByCriteriaWithBLOBs(null);
	}
	
	public List<SmbSendchannelWithBLOBs> listSendChannelUserful(){
	
		SmbSendchannelCriteria ca=new SmbSendchannelCriteria();
		
		// Only channels whose sfqy flag is "1".
		ca.createCriteria().andSfqyEqualTo("1");
		
		return smbSendchannelMapper.selectByCriteriaWithBLOBs(ca);
	}
	
	public List<SmbSendchannelWithBLOBs> listSendChannel(String type){

		SmbSendchannelCriteria ca=new SmbSendchannelCriteria();
		
		ca.createCriteria().andLxEqualTo(type);
		
		return smbSendchannelMapper.selectByCriteriaWithBLOBs(ca);
	}
	
	public SmbSendchannelWithBLOBs getSendChannel(String entId,String bh){
		
		SmbSendchannelKey key=new SmbSendchannelKey();
		
		key.setEntId(entId);
		
		key.setBh(bh);
		
		return smbSendchannelMapper.selectByPrimaryKey(key);
	}
	
	public void updateSendChannel(SmbSendchannelWithBLOBs ch) {

		// Selective update by the key in ch, so fields left null in ch are not written.
		smbSendchannelMapper.updateByPrimaryKeySelective(ch);
	}

	public List<SmbSourcechannelWithBLOBs> listSrcChannel(){
		
		return smbSourcechannelMapper.selectByCriteriaWithBLOBs(null);
	}
	
	public SmbSourcechannelWithBLOBs getSrcChannel(String entId,String bh){
		
		SmbSourcechannelKey key=new SmbSourcechannelKey();
		
		key.setEntId(entId);
		
		key.setBh(bh);
		
		return smbSourcechannelMapper.selectByPrimaryKey(key);
	}
	
	/**
	 * NOT_SUPPORTED runs this without a Spring transaction, so each delete, insert and update
	 * below takes effect on its own and other instances see it without waiting for the whole
	 * method.
	 */
	@Transactional(value = "transactionManagerSmbus", propagation = Propagation.NOT_SUPPORTED)
	public SmbRegister register(String sip,String sport){
		
		// The limit is in seconds because delRegisterDelay compares whole-second timestamps; for
		// example a delay of 3 and an interval of 10 drop rows whose last heartbeat is more than
		// 30 seconds old. The returned survivors are ordered by zcsj ascending.
		List<SmbRegister> regs=delRegisterDelay(smbCommService.getDelaySrv()*smbCommService.getInterval());
		
		if(sport==null||sport.equals("")){
			
			sport="0";
		}
		
		// An empty or null port counts as 0; a non-numeric port throws NumberFormatException
		// before anything else changes.
		int sp=Integer.valueOf(sport);
		
		List<SmbRegister> selfs=new ArrayList<SmbRegister>();
		
		//检索注册服务列表
		for(int i=0;i<regs.size();i++){
			
			SmbRegister r=regs.get(i);
			
			if(sip.equals(r.getZcip())&&sp==r.getZcport()){
			
				selfs.add(r);
				
				// Rows for this ip and port move from regs to selfs, so regs is left holding only
				// the other live instances, which getPort checks against.
				regs.remove(i);
				
				// Stepping back keeps the element that shifted into slot i from being skipped.
				i--;
			}
		}
		
		//检索自己
		SmbRegister self=null;

		if(!selfs.isEmpty()){
		
			// The first match is the earliest-registered row and is kept; every later match for
			// the same ip and port is a duplicate deleted below.
			self=selfs.get(0);
			
			selfs.remove(0);
		}
		
		//删除重复注册服务
		List<String> sno=new ArrayList<String>();
		
		for(SmbRegister r:selfs){
			
			sno.add(r.getBh());
		}
		
		if(!sno.isEmpty()){
		
			SmbRegisterCriteria ca=new SmbRegisterCriteria();
			
			ca.createCriteria().andBhIn(sno);
			
			smbRegisterMapper.deleteByCriteria(ca);
		}
		
		//更新注册或者添加
		if(self==null){
			
			// A new registration gets a work port that no other live instance in regs uses.
			String wport=getPort(regs);
			
			self=init(sip,sport,wport);
			
			smbRegisterMapper.insert(self);
			
		}else{
			
			// Heartbeat: the previous stamp moves to zjsj1 and zjsj0 takes the current time, which
			// is what delRegisterDelay checks on the next call.
			self.setZjsj1(self.getZjsj0());
			
			self.setZjsj0(smbCommService.sysdate());
			
			smbRegisterMapper.updateByPrimaryKey(self);
		}
		
		//刷新注册服务
		regs=listRegister();
		
		if(regs.isEmpty()){
			
			return self;
		}
		
		//更新主服务
		String bh=regs.get(0).getBh(); 
		
		// The earliest-registered surviving row becomes master "Y", then all other rows are set to
		// "N" in a second update; the two updates are separate statements, not one atomic step.
		SmbRegister master=new SmbRegister();
		
		master.setZfw("Y");
		
		master.setBh(bh);
		
		smbRegisterMapper.updateByPrimaryKeySelective(master);
		
		SmbRegisterCriteria ca=new SmbRegisterCriteria();
		
		ca.createCriteria().andBhNotEqualTo(bh);
		
		SmbRegister reg=new SmbRegister();
		
		reg.setZfw("N");
		
		smbRegisterMapper.updateByCriteriaSelective(reg,ca);
		
		return self;
	}
	
	public SmbRegister getMaster(){
		
		SmbRegisterCriteria ca=new SmbRegisterCriteria();
		
		// If several rows hold "Y", the earliest registered one is returned.
		ca.setOrderByClause("zcsj asc");
		
		ca.createCriteria().andZfwEqualTo("Y");
		
		List<SmbRegister> list=smbRegisterMapper.selectByCriteria(ca);
		
		if(!list.isEmpty()){
		
			return list.get(0);
		}else{

			return null;
		}
	}
	
	public SmbRegister getRegister(String ip,String sport){
		
		if(sport==null||sport.equals("")){
			
			sport="0";
		}
		
		int sp=Integer.valueOf(sport);
		
		SmbRegisterCriteria ca=new SmbRegisterCriteria();
		
		ca.setOrderByClause("zcsj asc");
		
		// With several rows for the same ip and port, the earliest registered is returned; null
		// when there is none.
		ca.createCriteria().andZcipEqualTo(ip).andZcportEqualTo(sp);
		
		List<SmbRegister> list=smbRegisterMapper.selectByCriteria(ca);
		
		if(!list.isEmpty()){
			
			return list.get(0);
			
		}else{
			
			return null;
		}
	}
	
	public List<SmbRegister> getExclude(String ip,String sport){
		
		if(sport==null||sport.equals("")){
			
			sport="0";
		}
		
		int sp=Integer.valueOf(sport);
		
		SmbRegisterCriteria ca=new SmbRegisterCriteria();
		
		ca.setOrderByClause("zcsj asc");
		
		ca.createCriteria().andZcipNotEqualTo(ip);
		
		// The two criteria are joined by OR, so a row is returned unless both ip and port match; a
		// row on the same ip but another port is still included.
		ca.or().andZcportNotEqualTo(sp);
		
		return smbRegisterMapper.selectByCriteria(ca);
	}
	
	public SmbRegister getMaster(String ip,String sport){

		if(sport==null||sport.equals("")){
			
			sport="0";
		}
		
		int sp=Integer.valueOf(sport);
		
		SmbRegisterCriteria ca=new SmbRegisterCriteria();
		
		ca.setOrderByClause("zcsj asc");
		
		// Returns the master row only when it belongs to this ip and port, otherwise null.
		ca.createCriteria().andZfwEqualTo("Y").andZcipEqualTo(ip).andZcportEqualTo(sp);
		
		List<SmbRegister> list=smbRegisterMapper.selectByCriteria(ca);
		
		if(!list.isEmpty()){
			
			return list.get(0);
			
		}else{
			
			return null;
		}
	}
	
	private String getPort(List<SmbRegister> regs){
		
		//局部私有端口
		String sid=UUID.getUid();
		
		String port=SmbCommService.DEFAULT_WORKPORT;
		
		// The candidate is "2" plus at most four characters from UUID.format(sid,4), or
		// DEFAULT_WORKPORT when isZeroFix is true; either way it must parse as an integer.
		if(!UUID.isZeroFix(sid)){
			
			String sp=UUID.format(sid,4);
			
			if(sp.length()>4){
				
				sp=sp.substring(0,4);
			}
			
			port="2"+sp;
		}
		
		//检验是否重复
		int iport=Integer.valueOf(port);
		
		for(int i=0;i<regs.size();i++){
			
			if(iport==regs.get(i).getGzport()){
				
				iport++;
				
				// On a clash the port goes up by one and the scan restarts from the first row; for
				// example 21234 with rows using 21234 and 21235 ends at 21236.
				i=-1;
			}
		}
		
		return String.valueOf(iport);
	}
	
	public SmbRegister refresh(String sip,String sport){
		
		// Same work as register, including the expiry sweep and master election.
		return register(sip,sport);
	}
	
	public List<SmbRegister> listRegister(){
		
		SmbRegisterCriteria ca=new SmbRegisterCriteria();
		
		ca.setOrderByClause("zcsj asc");
		
		return smbRegisterMapper.selectByCriteria(ca);
	}
	
	public List<SmbRegister> delRegisterDelay(int interval){
		
		SmbRegisterCriteria ca=new SmbRegisterCriteria();
		
		ca.setOrderByClause("zcsj asc");
		
		List<SmbRegister> list=smbRegisterMapper.selectByCriteria(ca);
		
		Date cur=smbCommService.sysdate();
		
		// Both the current time and each zjsj0 are cut to whole seconds; with now at 1000 s and an
		// interval of 30, a row stamped 970 s is kept (difference 30 is not above 30) and one
		// stamped 969 s is deleted.
		long curLong=cur.getTime()/1000;
		
		List<SmbRegister> save=new ArrayList<SmbRegister>();
		
		for(SmbRegister r:list){
			
			Date s0=r.getZjsj0();
			
			if(s0!=null){
			
				long l=s0.getTime()/1000;
				
				if((curLong-l)>interval){
				
					logger.error("服务注册过期删除:"+r.toString());
					
					smbRegisterMapper.deleteByPrimaryKey(r.getBh());
					
				}else{
					
					save.add(r);
				}
				
			}else{
				
				// A row that has never been stamped is treated as expired.
				logger.error("服务注册过期删除:"+r.toString());
				
				smbRegisterMapper.deleteByPrimaryKey(r.getBh());
			}
		}
		
		return save;
	}
	
	public void deleteRegister(String ip,int sport){
	
		SmbRegisterCriteria ca=new SmbRegisterCriteria();
		
		// Removes every row for this ip and port, including duplicates.
		ca.createCriteria().andZcipEqualTo(ip).andZcportEqualTo(sport);
		
		smbRegisterMapper.deleteByCriteria(ca);
	}
	
	public SmbRegister init(String ip,String sport,String wport){

		SmbRegister register=new SmbRegister();
		
		int port=0;
		
		// A null or empty port is stored as 0.
		if(sport!=null&&!"".equals(sport)){
			
			port=Integer.valueOf(sport);
		}
	
		// zcsj, zjsj0 and zjsj1 all get the same time, so the new row starts fresh for the expiry
		// check.
		Date c=smbCommService.sysdate();
		
		register.setBh(UUID.getIds("REG",smbCommService.getSelfId()));
		
		register.setSfhd("Y");
		
		register.setSxjg(smbCommService.getDelaySrv());
		
		register.setYybh("01");
		
		register.setZcip(ip);
		
		register.setZcport(port);
		
		register.setZcsj(c);
		
		// Starts as not master; register runs the election after the insert.
		register.setZfw("N");
		
		register.setZjsj0(c);
		
		register.setZjsj1(c);
		
		register.setGzport(Integer.valueOf(wport));

		return register;
	}
}
