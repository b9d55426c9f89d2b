/*
 * Keeps one background client thread that sends bus messages from this node to its own node and to
 * every registered node over Netty. Callers queue messages with addMsg into a bounded queue. The
 * thread waits until startNotify is called, connects, starts the worker tasks and then queues a
 * connect message. Workers drain the queue in batches and hand each batch to ClientObjectTransfer,
 * which routes each message by its scope over the open channels. The channel list is shared by the
 * workers, the connect code and the Netty handlers, which synchronize on it.
 */
package com.calnotor.ocm.smbus.service;

import com.calnotor.ocm.smbus.comm.ExtThreadFactory;
import com.calnotor.ocm.smbus.comm.SmbApplicationContext;
import com.calnotor.ocm.smbus.comm.SmbMessage;
import com.calnotor.ocm.proxy.service.StringUtils;
import com.calnotor.ocm.proxy.service.UUID;
import com.calnotor.ocm.smbus.entity.n.SmbRegister;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.serialization.ObjectEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The singleton is built and started once, through LazyHolder, so run executes on a single daemon
 * thread.
 */
public class SmbusNodeClient extends Thread {
	private Logger logger=LoggerFactory.getLogger(SmbusNodeClient.class);
	/**
	 * Holds at most 1024 messages; addMsg blocks while it is full.
	 */
	private BlockingQueue<SmbMessage> buffer=new ArrayBlockingQueue<SmbMessage>(1024);	
	private int capacity=1;//线程池的大小	
	/**
	 * Starts with one worker; run replaces this pool with one of the configured size before any
	 * worker is submitted.
	 */
	private ExecutorService executor=Executors.newFixedThreadPool(capacity, new ExtThreadFactory("smbus-clint"));

	/**
	 * Its constructor fetches the info service from the application context, so that bean must be
	 * available when getInstance is first called.
	 */
	private ClientObjectTransfer client=new ClientObjectTransfer();
	/**
	 * The holder class is initialized only on the first getInstance call, and class initialization
	 * runs this static block once, which names and starts the thread.
	 */
	static private class LazyHolder{
		private static final SmbusNodeClient INSTANCE = new SmbusNodeClient();
		static{
			INSTANCE.setDaemon(true);
			INSTANCE.setName("smbus client node");
			INSTANCE.start();
		}
	}
	static public SmbusNodeClient getInstance(){
		return LazyHolder.INSTANCE;
	}
	/**
	 * Starts with no permits, so run blocks in acquire until startNotify releases one.
	 */
	static private Semaphore semapClient=new Semaphore(0);
	
	/**
	 * If the caller is interrupted while waiting for space, the message is dropped after the stack
	 * trace is printed.
	 */
	public void addMsg(SmbMessage msg){
		try {
			buffer.put(msg);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each call adds one permit, but run acquires only one.
	 */
	public void startNotify(){
		semapClient.release();//允许client的执行绪继续跑
	}
	/**
	 * shutdownNow interrupts the workers, which ends their loops through the InterruptedException
	 * branch of MessageProcessor.
	 */
	public void shutdown(){
		logger.warn("结束客户节点:UID={},IP={},PORT={}",UUID.getUid(),UUID.getSelfIp(),UUID.getSelfPort());
		for(SmbChannel c:channels){
			try{
				logger.warn("关闭客户通道:{}", c.getChannel().localAddress());
				c.getChannel().close();
			}catch(Exception x){
				logger.error(StringUtils.getTrace(x));
				x.printStackTrace();
			}
		}
		executor.shutdownNow();
	}
	@Override
	public void run(){
		SmbCommService smbCommService=(SmbCommService) SmbApplicationContext.getInstance().getBean(SmbCommService.CommServiceName);
		// A configured count of 0 keeps the single default worker.
		if(smbCommService.getNode_client_worker_num()!=0){
			capacity=smbCommService.getNode_client_worker_num();
			executor=Executors.newFixedThreadPool(capacity, new ExtThreadFactory("smbus-clint"));
		}
		//等待startNotify通知节点服务启动完成
		logger.info("提示:等待节点服务启动完成:{},{}",UUID.getSelfIp(),UUID.getSelfPort());	
		try {
			// An interrupt here becomes a RuntimeException, which ends this thread before any
			// connection is made.
			semapClient.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new RuntimeException("等待节点服务启动出现系统异常");
		}
		logger.info("提示:开始启动节点客户端:{},{}",UUID.getSelfIp(),UUID.getSelfPort());
		//增加连接机器
		selfStart();
		clusterStart();
		// All workers take from the same buffer, so message order across batches is not fixed when
		// capacity is above 1.
		for(int i=0;i<capacity;i++){
			MessageProcessor task=new MessageProcessor();
            executor.execute(task);  
		}
		//发送初始消息
		SmbMessage msg=new SmbMessage();
		msg.setCode("0");
		msg.setExt("");
		msg.setSid(UUID.getUid());
		msg.setType(SmbCommService.MSG_SERVER_CLIENT_CONNECT);
		addMsg(msg);
	}	
	/**
	 * Any failure, including a missing registration for this node, is only logged, leaving the
	 * channel list without the own node.
	 */
	public void selfStart() {
		try{
			// 连接本节点
			SmbusInfoService infoSrv=(SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);	
			SmbRegister reg=infoSrv.getRegister(UUID.getSelfIp(), UUID.getSelfPort());
			client.connect(reg);
		}catch(Exception x){
			x.printStackTrace();			
			logger.error("客户服务节点启动失败:{},{}",UUID.getSelfIp(),UUID.getSelfPort());
		}
	}

	/**
	 * Each register gets its own try, so one failed connection does not stop the rest; the outer
	 * catch covers errors in the loop itself, such as a null list.
	 */
	public void clusterStart() {
		SmbusInfoService infoSrv=(SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);	
		List<SmbRegister> regs=infoSrv.listRegister();
		try{
			for(SmbRegister reg:regs){
				try{
					client.connect(reg);
				}catch(Exception x){
					x.printStackTrace();			
					logger.error("客户服务节点启动失败:{},{}",reg.getZcip(),reg.getZcport());
				}
			}
		}catch(Exception x){
			x.printStackTrace();			
			logger.error("客户服务节点启动失败:{},{}",UUID.getSelfIp(),UUID.getSelfPort());
		}
	}
	/**
	 * Removes every channel that is no longer active or open and deletes its registration,
	 * restarting the scan after each removal until a full pass removes nothing; for example [A
	 * dead, B live, C dead] takes three passes: remove A, keep B and remove C, then keep B.
	 */
	public void refreshChannel(){
		SmbusInfoService infoSrv=(SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);	
		synchronized(channels){
			boolean isExist=false;
			while(!isExist){
				isExist=true;
				// i advances only when a channel is kept, because remove(i) shifts the later
				// entries down.
				for(int i=0;i<channels.size();){
					SmbChannel c=channels.get(i);
					if(!c.getChannel().isActive()||!c.getChannel().isOpen()){
						channels.remove(i);
						//待处理,将非活动节点删除掉,根据心跳可能存在问题
						try{
							infoSrv.deleteRegister(c.getIp(),c.getSport());
						}catch(Exception x){
							x.printStackTrace();
							logger.error("删除非活动节点失败:{},{}",c.getIp(),c.getSport());
						}
						logger.warn("删除非活动节点:{},{}",c.getIp(),c.getSport());
						isExist=false;
						break;
					}
					isExist=true;
					 i++;	
				}
			}
		}
	}	
	private List<SmbChannel> channels=new ArrayList<SmbChannel>();//保存的是终端通道
	/**
	 * ip and sport (the register's zcport) identify the node in connect, wport is the port
	 * actually connected to and is matched against the master's gzport, and number counts scope 3
	 * sends.
	 */
	private class SmbChannel{
		private String ip;
		private int sport;
		private int wport;
		private Channel channel;
		private long number=0;
		private long bytes=0;//统计发送数量与字节数
		public long getNumber() {
			return number;
		}
		public void setNumber(long number) {
			this.number = number;
		}
		public long getBytes() {
			return bytes;
		}
		public void setBytes(long bytes) {
			this.bytes = bytes;
		}
		public String getIp() {
			return ip;
		}
		public void setIp(String ip) {
			this.ip = ip;
		}
		public int getSport() {
			return sport;
		}
		public void setSport(int sport) {
			this.sport = sport;
		}
		public int getWport() {
			return wport;
		}
		public void setWport(int wport) {
			this.wport = wport;
		}
		public Channel getChannel() {
			return channel;
		}
		public void setChannel(Channel channel) {
			this.channel = channel;
		}		
	}
	
	private class ClientObjectTransfer{
		SmbusInfoService infoSrv=null;

		private class TransferHandler extends ChannelInboundHandlerAdapter{
			public TransferHandler(){
			}
			@Override
			public void channelActive(ChannelHandlerContext ctx) throws Exception {
			}	
			@Override
			public void channelInactive(ChannelHandlerContext ctx) throws Exception {
				synchronized(channels){
					channels.removeIf(c->c.getChannel()==ctx.channel());//待处理,不知道是不是得删除,因为是客户与服务器交互,服务器会自已删除掉的可能有问题,后继处理
				}
				// Each connection has its own event loop group, released with it.
				ctx.channel().eventLoop().parent().shutdownGracefully();
				super.channelInactive(ctx);
			}
			@Override
			public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
					throws Exception {	
				// ctx.close later fires channelInactive, which repeats the removal harmlessly and
				// shuts down the connection's event loop group.
				logger.error("异常关闭通讯:"+StringUtils.getTrace(cause));
				synchronized(channels){
					channels.removeIf(c->c.getChannel()==ctx.channel());
				}
				ctx.close();
			}
		}
		public ClientObjectTransfer(){
			infoSrv=(SmbusInfoService) SmbApplicationContext.getInstance().getBean(SmbCommService.InfoServiceName);	
		}
		/**
		 * The whole check and connect run under the channels lock, so await holds every other user
		 * of the list until the attempt completes.
		 */
		public void connect(SmbRegister reg) throws Exception{	
			boolean e=false;
			synchronized(channels){
				for(SmbChannel c:channels){
					if(!reg.getZcip().equals(c.getIp())||reg.getZcport()!=c.getSport()){
						continue;
					}
					e=true;
					break;
				}
				if(!e){
					final String host=reg.getZcip();
					final int port=reg.getGzport();
					ThreadFactory workerthreadFactory = new ExtThreadFactory("client_worker");
					Bootstrap bootstrap = new Bootstrap();
					// One event loop thread per connection, which channelInactive shuts down when
					// the channel closes.
					EventLoopGroup eventLoopGroup=new NioEventLoopGroup(1,workerthreadFactory);
			        bootstrap.group(eventLoopGroup)
			        		 .channel(NioSocketChannel.class)
			        		 .handler(new ChannelInitializer<SocketChannel>() {
								@Override
								protected void initChannel(SocketChannel ch) throws Exception {
									ch.pipeline().addLast(
											new ObjectEncoder(),										
											new TransferHandler());		
								}			        	 
			                 });
			          bootstrap.option(ChannelOption.TCP_NODELAY, true);
			          bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
			          // await does not throw on a failed connect; isSuccess tells the two outcomes
			          // apart.
			          ChannelFuture future=bootstrap.connect(host,port).await();		          
			          if(future.isSuccess()){
			        	  SmbChannel c=new SmbChannel();
			        	  c.setIp(host);
			        	  c.setSport(reg.getZcport());
			        	  c.setWport(port);
			        	  c.setChannel(future.channel());
			        	  channels.add(c);
			        	  logger.info("客户端开启成功:sid={}, {}, {}",reg.getYybh(),host,port);
			          }else{
			        	  // On failure no channel exists to close the group later, so it is
			        	  // released here.
			        	  eventLoopGroup.shutdownGracefully();
			        	  logger.error("客户端开启失败:sid={}, {}, {}",reg.getYybh(),host,port,future.cause());
			          }			          
				}
			}
		}
		public void sendMsg(List<SmbMessage> msg){
			// An empty list triggers a new attempt on the own node even when the batch is empty.
			if(channels.isEmpty()){
				selfStart();
			}
			if(msg==null||msg.isEmpty()){
				return;
			}
			// The channels are used under their lock, since connect and refreshChannel change them.
			synchronized(channels){
			for(SmbMessage m:msg){
				// Scope 0 goes to every channel, 1 only to the master, 2 to every channel except
				// the master and nothing when no master is known, 3 to the least used channel; any
				// other value is sent nowhere.
				switch(m.getScope()){
					case 0:
						for(SmbChannel c:channels){
							c.getChannel().writeAndFlush(m);//异步						
						}
						break;
					case 1:
						SmbRegister m1=infoSrv.getMaster();
						if(m1!=null){
							for(SmbChannel c:channels){
								if(m1.getZcip().equals(c.getIp())&&c.getWport()==m1.getGzport()){
									c.getChannel().writeAndFlush(m);
								}
							}
						}
						break;
					case 2:
						SmbRegister m2=infoSrv.getMaster();
						if(m2!=null){
							for(SmbChannel c:channels){
								if(m2.getZcip().equals(c.getIp())&&c.getWport()==m2.getGzport()){
									continue;
								}
								c.getChannel().writeAndFlush(m);
							}
						}				
						break;
					case 3://平均算法待处理
						// Only scope 3 sends raise a channel's number, so the balance counts only
						// these messages.
						SmbChannel c=getChannel();
						if(c!=null){
							c.getChannel().writeAndFlush(m);
							c.setNumber(c.getNumber()+1);
						}
						break;
				}
				}
			}
		}		
		//找到个数最小的通道
		public SmbChannel getChannel(){
			// Strict less-than keeps the earliest channel on ties: numbers [3, 1, 1] pick the
			// second; an empty list returns null.
			long i=Long.MAX_VALUE;
			SmbChannel cs=null;
			for(SmbChannel c:channels){	
				if(c.getNumber()<i){
					i=c.getNumber();
					cs=c;
				}
			}
			return cs;
		}
	}	
	//工作线程
	private class MessageProcessor implements Runnable{  
		boolean isRunning=true;
        public void run(){  
        	logger.info("启动客户节点:{}",Thread.currentThread().getName());
        	while (!Thread.currentThread().isInterrupted()&&isRunning){   
        		try {  
        			// take waits for the first message, then poll drains the rest without waiting,
        			// up to 32 per batch; with 50 queued the batches are 32 and 18.
        			SmbMessage msg = buffer.take(); // 一直阻塞直到有数据  				
        			List<SmbMessage> msgs=new ArrayList<SmbMessage>();
        			msgs.add(msg);
        			int i=1;
        			//此时获取多个消息,节约网络IO提高效率
        			while((msg=buffer.poll())!=null){
        				i++;
        				msgs.add(msg);
        				if(i==32){
        					break;
        				}
        			}
    				logger.info("处理消息:{}",msgs.toString());
        			// The whole batch is routed under one acquisition of the channels lock inside
        			// sendMsg.
        			client.sendMsg(msgs);	
                } catch (InterruptedException e) { 
                	logger.warn("线程出现异常,中止执行,可能是结束命令.....");
                	// An interrupt ends this worker's loop; any other exception is logged and the
                	// worker goes on with the next messages.
                	isRunning=false;
                	e.printStackTrace();
                }catch (Exception x) {			
                	logger.error("regular数据处理线程出现异常:"+StringUtils.getTrace(x));
                	x.printStackTrace();
        		}
          }
        } 
    }  
}
