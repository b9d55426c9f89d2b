/*
 * Runs the node's message-centre server as a lazily started singleton daemon thread. The thread
 * registers this node, takes the registered gzport as its listening port and starts two helper
 * threads: a heartbeat that periodically refreshes the registration and a WeChat access_token
 * watcher. It then serves Netty connections that carry Java-serialized objects, and only classes
 * from a short prefix whitelist may be deserialized. SmbMessage objects are dispatched by type to
 * the token watcher, the WeChat service or the cluster client. Every read object is echoed back to
 * the sender.
 */
package com.calnotor.ocm.smbus.service;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.smbus.comm.ExtThreadFactory;
import com.calnotor.ocm.smbus.comm.SmbApplicationContext;
import com.calnotor.ocm.smbus.comm.SmbMessage;
import com.calnotor.ocm.proxy.service.StringUtils;
import com.calnotor.ocm.proxy.service.UUID;
import com.calnotor.ocm.smbus.comm.wechat.WApiUtils;
import com.calnotor.ocm.smbus.comm.wechat.WConfig;
import com.calnotor.ocm.smbus.entity.n.SmbRegister;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelWithBLOBs;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本服务为消息中心服务
 */
public class SmbusNodeServer extends Thread {

	private Logger logger = LoggerFactory.getLogger(SmbusNodeServer.class);

	/*
	 * 允许从网络通道反序列化的类型前缀
	 */
	private static final String[] ACCEPTED_CLASS_PREFIXES = { "com.calnotor.ocm.smbus.", "java.lang.", "java.math.",
			"java.util.Date" };

	/*
	 * 只解析消息中心自身及基础数据类型的类解析器
	 */
	private static final ClassResolver MESSAGE_CLASS_RESOLVER = new ClassResolver() {
		// Loads a class only after the whitelist check in resolve has passed, and does no caching.
		private final ClassResolver delegate = ClassResolvers.cacheDisabled(null);

		@Override
		public Class<?> resolve(String className) throws ClassNotFoundException {
			// Fails with SecurityException, not ClassNotFoundException, so a rejected name stops
			// decoding instead of being treated as an absent class.
			if (!isAcceptedClass(className)) {
				throw new SecurityException("不允许反序列化的类型:" + className);
			}
			return delegate.resolve(className);
		}
	};

	/**
	 * Accepts a class name only if it starts with a whitelisted prefix; array names are first
	 * reduced to their element type. For example "[[Ljava.lang.String;" becomes
	 * "java.lang.String", which passes, and "[I" becomes "I", which passes as a primitive array. A
	 * null name is rejected.
	 */
	private static boolean isAcceptedClass(String className) {
		if (className == null) {
			return false;
		}
		String name = className;
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		// A shorter name means leading '[' characters were stripped, so this is an array
		// descriptor.
		if (name.length() != className.length()) {
			// A single remaining character is a primitive element code, so the array is accepted
			// without a prefix check.
			if (name.length() == 1) {
				return true;
			}
			// An object element is written as "L<name>;", so the wrapper is removed before prefix
			// matching.
			if (name.startsWith("L") && name.endsWith(";")) {
				name = name.substring(1, name.length() - 1);
			}
		}
		for (String prefix : ACCEPTED_CLASS_PREFIXES) {
			if (name.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 服务侦听端口
	 */
	private int port;

	/*
	 * netty的服务端通道
	 */
	private ChannelFuture channelFuture;

	/*
	 * 单例模式运行
	 */
	private static class LazyHolder {
		/**
		 * Class initialization runs on the first getInstance call, so the server thread is
		 * created, made daemon, named and started exactly once, when first needed.
		 */
		private static final SmbusNodeServer INSTANCE = new SmbusNodeServer();
		static {
			INSTANCE.setDaemon(true);
			INSTANCE.setName("smbus server node");
			INSTANCE.start();
		}
	}

	public static SmbusNodeServer getInstance() {
		return LazyHolder.INSTANCE;
	}

	/*
	 * netty接收消息线程数量
	 */
	private int boss_threads = 1;
	/*
	 * netty工作线程数量
	 */
	private int worker_threads = 1;

	ThreadFactory bossthreadFactory = new ExtThreadFactory("node_server_boss");
	ThreadFactory workerthreadFactory = new ExtThreadFactory("node_server_worker");

	EventLoopGroup boss = null;
	EventLoopGroup worker = null;

	/*
	 * 本机标识
	 */
	private String selfId = "";

	/**
	 * Building the heartbeat thread reads SmbCommService from SmbApplicationContext in its field
	 * initializers. The application context must therefore be ready before this server is
	 * constructed.
	 */
	private SmbHeartThread heart = new SmbHeartThread();
	private SmsWetchatThread wetchat = new SmsWetchatThread();

	/*
	 * 所有的客户端通道
	 */
	private ChannelGroup clientGroup = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

	public SmbusNodeServer() {
		super();
	}

	/**
	 * Queues a channel number whose current token should be resent to the cluster, and wakes the
	 * token watcher early.
	 */
	public void refreshWetchat(SmbMessage msg) {
		wetchat.refresh(msg);
	}

	/**
	 * Cuts the heartbeat wait short so the registration is refreshed at once.
	 */
	public void refreshHeart() {
		heart.refresh();
	}

	@Override
	public void run() {

		try {
			SmbCommService comSrv = (SmbCommService) SmbApplicationContext.getInstance()
					.getBean(SmbCommService.CommServiceName);
			SmbusInfoService infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance()
					.getBean(SmbCommService.InfoServiceName);

			this.selfId = comSrv.getSelfId();

			// Netty thread counts stay at 1 unless the configured value is non-zero.
			if (comSrv.getNode_sever_worker_num() != 0)
				worker_threads = comSrv.getNode_sever_worker_num();
			if (comSrv.getNode_sever_boss_num() != 0)
				boss_threads = comSrv.getNode_sever_boss_num();

			worker = new NioEventLoopGroup(worker_threads, workerthreadFactory);
			boss = new NioEventLoopGroup(boss_threads, bossthreadFactory);

			logger.info("开始注册本服务ip地址:{}", this.selfId);
			// Sets up the node identity before the UID, IP and port are logged and registered.
			UUID.getIds(this.selfId);
			logger.warn("服务节点标识:UID={},IP={},PORT={}", UUID.getUid(), UUID.getSelfIp(), UUID.getSelfPort());
			// The register record decides the listening port. A failure here reaches the catch
			// below before any thread or socket is started.
			SmbRegister register = infoSrv.register(UUID.getSelfIp(), UUID.getSelfPort());
			this.port = register.getGzport();

			// The helper threads start before the socket is bound, so they keep running even if
			// binding fails.
			heart.setDaemon(true);
			heart.setName("server node heart");
			heart.start();

			wetchat.setDaemon(true);
			wetchat.setName("server node wetchat");
			wetchat.start();

			ServerBootstrap sb = new ServerBootstrap();
			sb.group(boss, worker).channel(NioServerSocketChannel.class)
					.childHandler(new ChannelInitializer<SocketChannel>() {
						@Override
						protected void initChannel(SocketChannel ch) throws Exception {
							logger.info("connected...; Client:" + ch.remoteAddress());
							ch.pipeline().addLast(new ObjectEncoder());
							// Frames above 1048576 bytes (1 MiB) are refused, and every class name
							// passes through the whitelist resolver.
							ch.pipeline().addLast(
									new ObjectDecoder(1048576, MESSAGE_CLASS_RESOLVER));
							// Fires a reader-idle event after 10 seconds with no inbound data.
							// Writer and all-idle checks are disabled by the zeros.
							ch.pipeline().addLast(new IdleStateHandler(10, 0, 0, TimeUnit.SECONDS));
							ch.pipeline().addLast(new SmbServerHandler());
						}
					});
			sb.option(ChannelOption.SO_BACKLOG, 1024);
			sb.childOption(ChannelOption.TCP_NODELAY, true);
			sb.childOption(ChannelOption.SO_KEEPALIVE, true);

			// Blocks until the port is bound, so the cluster notification below happens only once
			// the server is listening.
			channelFuture = sb.bind(port).sync();

			logger.info(SmbusNodeServer.class + " 开始监听 " + channelFuture.channel().localAddress());
			
			SmbusNodeClient.getInstance().startNotify();

			// Parks this thread until the server channel closes, for example through shutdown().
			channelFuture.channel().closeFuture().sync();

			logger.warn("关闭服务器通道:{}" + channelFuture.channel().localAddress());

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("启动服务节点失败:UID={},IP={},PORT={}=GZport={}", UUID.getUid(), UUID.getSelfIp(),
					UUID.getSelfPort(), this.port);
		} finally {
			// The groups are null if startup failed before they were created. The empty catches
			// absorb the resulting exception so the second shutdown still runs.
			try {
				boss.shutdownGracefully();
			} catch (Exception x) {
			}
			try {
				worker.shutdownGracefully();
			} catch (Exception x) {
			}
		}
	}

	/**
	 * Closing the server channel releases the closeFuture wait in run(). Each event-loop group is
	 * then given up to one second before graceful shutdown, and both helper threads and this
	 * thread are stopped.
	 */
	public void shutdown() {
		logger.warn("结束服务节点:UID={},IP={},PORT={}=GZport={}", UUID.getUid(), UUID.getSelfIp(), UUID.getSelfPort(),
				this.port);
		try {
			if (channelFuture != null) {
				logger.warn("关闭通道监测:{}", channelFuture.channel().localAddress());
				channelFuture.channel().close();
			}
		} catch (Exception x) {
			logger.error(StringUtils.getTrace(x));
			x.printStackTrace();
		}
		try {
			// A group that was never created throws here, and the exception is only printed.
			boss.awaitTermination(1, TimeUnit.SECONDS);
			boss.shutdownGracefully();
		} catch (Exception x) {
			x.printStackTrace();
		}

		try {
			worker.awaitTermination(1, TimeUnit.SECONDS);
			worker.shutdownGracefully();
		} catch (Exception x) {
			x.printStackTrace();
		}

		heart.shutdown();
		wetchat.shutdown();
		interrupt();
	}

	/**
	 * 服务器处理器,用来处理收到的消息和客户端异常关闭
	 */
	private class SmbServerHandler extends ChannelInboundHandlerAdapter {

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

			logger.info("收到消息:" + msg);

			// Objects that are not SmbMessage skip dispatch but are still echoed below.
			if (msg instanceof SmbMessage) {
				try {
					SmbMessage cmsg = (SmbMessage) msg;
					switch (cmsg.getType()) {
					// A token refresh request is buffered in the watcher thread through the
					// singleton, which then resends the current token.
					case SmbCommService.MSG_WETCHAT_TOKEN_REFRESH:
						// 刷新access_token,并向集群推送
						SmbusNodeServer.getInstance().refreshWetchat(cmsg);
						break;
					case SmbCommService.MSG_WETCHAT_TOKEN_DELIVERY:
						SmbWechatService.getInstance().receiveAccessToken(cmsg);
						break;
					case SmbCommService.MSG_SERVER_CLIENT_CONNECT:
						SmbusNodeClient.getInstance().clusterStart();
						break;
					}
				} catch (Exception x) {
					logger.error("处理消息出现异常:{},{}", msg, StringUtils.getTrace(x));
				}
			}

			// Echoes the received object back whether or not dispatch succeeded.
			ctx.writeAndFlush(msg);

		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			logger.info("客户端与服务端连接开始:{}" + ctx.channel().remoteAddress());
			// Tracks the connection in the group; channelInactive removes it again.
			clientGroup.add(ctx.channel());
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			logger.info("客户端与服务端连接关闭:{}" + ctx.channel().remoteAddress());
			clientGroup.remove(ctx.channel());
			// On disconnect the cluster client rebuilds its channels, and the heartbeat wakes to
			// re-register immediately.
			SmbusNodeClient.getInstance().refreshChannel();
			refreshHeart();
		}

		@Override
		public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
		}

		@Override
		public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
			logger.info("关闭通道:{}", ctx.channel().localAddress());
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
			logger.error("异常关闭通讯:" + StringUtils.getTrace(e));
			ctx.close();
		}
	}

	/*
	 * 当前线程实现监测刷新wechat access_token
	 */
	private class SmsWetchatThread extends Thread {
		/*
		 * keep信息
		 */
		private Map<String, String> refBuffer = new HashMap<String, String>();

		/**
		 * Shared monitor for both the periodic wait and the one-second retry wait. A refresh()
		 * notification can shorten either of them.
		 */
		Object waitObj = new Object();

		boolean isRunning = true;

		/**
		 * The channel number is used as both key and value, so duplicate requests for one channel
		 * collapse into a single entry.
		 */
		public void refresh(SmbMessage msg) {
			synchronized (refBuffer) {
				this.refBuffer.put(msg.getMsg(), msg.getMsg());
			}
			synchronized (waitObj) {
				waitObj.notifyAll();
			}
		}

		public void shutdown() {
			this.isRunning = false;
			this.interrupt();
		}

		public void run() {

			logger.info("启动微信access_token监测和过期刷新access_token服务");

			while (!Thread.currentThread().isInterrupted() && isRunning) {
				try {
					SmbCommService comSrv = (SmbCommService) SmbApplicationContext.getInstance()
							.getBean(SmbCommService.CommServiceName);
					// delaySrv is read again on every pass and is in seconds; zero falls back to
					// the service default.
					int delaySrv = (comSrv.getDelaySrv() == 0 ? SmbCommService.DEFAULT_CHECK_DELAYSRV : comSrv.getDelaySrv());
					// (2)定期检测共享数据是否需要更新
					SmbusInfoService infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance()
							.getBean(SmbCommService.InfoServiceName);
					SmbRegister register = null;

					register = infoSrv.getMaster(UUID.getSelfIp(), UUID.getSelfPort());

					// With no register returned, the pass only waits. Buffered requests stay
					// queued until a pass that gets a register.
					if (register == null) {
						synchronized (waitObj) {
							waitObj.wait(1000 * delaySrv);
						}
						continue;
					}

					// 检查微信的access_token
					List<SmbSendchannelWithBLOBs> channels = infoSrv.listSendChannel(SmbCommService.SENDCHANNEL_WECHAT);
					for (SmbSendchannelWithBLOBs c : channels) {
						SmbSendchannelWithBLOBs tmpChannel = null;

						// 当前系统时间
						Date cdate = comSrv.sysdate();
						// Expiry is judged against the service's system date, not this JVM's
						// clock.
						if (wechatTokenIsExpired(cdate, c, comSrv.getDef_wechat_token_expired())) {
							logger.info("access_token过期:{}, {}", c.getBh(), c.getCs0());

							// 获取微信access_token
							for (int i = 0; i < 5; i++) {
								// At most five fetch attempts, with a one-second wait after each
								// failure. If all five fail, tmpChannel stays null and nothing is
								// pushed.
								try {
									// 开始获取
									WConfig config = JSONObject.parseObject(c.getPz(), WConfig.class);
									Map<String, Object> token = WApiUtils.get_access_token(config);
									String access_token = (String) token.get("access_token");
									// The cast needs an Integer value; any other type throws and
									// counts as a failed attempt.
									int expires = (int) token.get("expires_in");
									// 刷新系统内部的access_token
									SmbSendchannelWithBLOBs ch = new SmbSendchannelWithBLOBs();
									ch.setBh(c.getBh());
									ch.setEntId(c.getEntId());
									ch.setCs0(access_token);
									// 标识access_token更新时间
									ch.setSj1(c.getSj0());
									ch.setSj0(cdate);
									// 过期时间
									ch.setCs4(new BigDecimal(expires));
									// 自动刷新access_token的默认时间,单位分钟
									ch.setCs3(new BigDecimal(comSrv.getDef_wechat_token_expired()));
									// 标识access_token更新毫秒数
									ch.setCs5(new BigDecimal(System.currentTimeMillis()));
									infoSrv.updateSendChannel(ch);

									logger.info("微信更新access_token:{}", ch.toString());
									tmpChannel = ch;
									// 待刷新的请求(下面)也要收到新的access_token
									c.setCs0(access_token);
									c.setSj0(cdate);
									c.setCs5(ch.getCs5());
									break;
								} catch (Exception x) {
									logger.error("获取access_token失败:{}次,{}", i + 1, StringUtils.getTrace(x));
									synchronized (waitObj) {
										waitObj.wait(1000);
									}
								}
							}
						}

						// 如果存在刷新,则需要向集群服务发送消息推送
						if (tmpChannel != null) {
							// Pushes each successfully refreshed token to the cluster through the
							// node client's outgoing queue.
							SmbMessage msg = new SmbMessage();
							msg.setUuid(UUID.getIds(comSrv.getSelfId()));
							msg.setEnt_id(tmpChannel.getEntId());
							msg.setMsg(tmpChannel.getBh());
							msg.setCode(tmpChannel.getCs0());
							msg.setTime((tmpChannel.getSj0() == null ? cdate.getTime() : tmpChannel.getSj0().getTime()));
							msg.setExt0((tmpChannel.getCs5() == null ? System.currentTimeMillis()
									: tmpChannel.getCs5().longValue()));
							msg.setType(SmbCommService.MSG_WETCHAT_TOKEN_DELIVERY);
							logger.info("更新过期access_token:{}", msg.toString());
							SmbusNodeClient.getInstance().addMsg(msg);
						}
					}

					// 整理需要刷新的请求access_token.重新读取access_token并刷新,避免过期
					synchronized (refBuffer) {
						for (SmbSendchannelWithBLOBs c : channels) {
							// Only buffered channel numbers that match a listed WeChat channel
							// produce a message; the rest are dropped by the clear below.
							if (refBuffer.containsKey(c.getBh())) {
								SmbMessage msg = new SmbMessage();
								msg.setUuid(UUID.getIds(comSrv.getSelfId()));
								msg.setEnt_id(c.getEntId());
								msg.setMsg(c.getBh());
								msg.setCode(c.getCs0());
								msg.setTime((c.getSj0() == null ? System.currentTimeMillis() : c.getSj0().getTime()));
								msg.setExt0((c.getCs5() == null ? System.currentTimeMillis() : c.getCs5().longValue()));
								msg.setType(SmbCommService.MSG_WETCHAT_TOKEN_DELIVERY);
								logger.info("更新请求access_token:{}", msg.toString());
								SmbusNodeClient.getInstance().addMsg(msg);
							}
						}
						refBuffer.clear();
					}

					synchronized (waitObj) {
						waitObj.wait(1000 * delaySrv);
					}

				} catch (InterruptedException e) {
					logger.error("微信access_token监测服务器检测出现异常退出,sid={},ip={}, port={}", UUID.getSid(selfId),
							UUID.getSelfIp(), UUID.getSelfPort());
					isRunning = false;
					e.printStackTrace();
					// Interruption ends this thread by rethrowing, and other exceptions are logged
					// before the loop tries again.
					throw new RuntimeException("退出微信access_token监测");
				} catch (Exception x) {
					logger.error("微信access_token获取出现异常:" + StringUtils.getTrace(x));
					x.printStackTrace();
				}
			}

		}

		/**
		 * 检查access_token是否过期,如果过期需要刷新
		 */
		boolean wechatTokenIsExpired(Date cdate, SmbSendchannelWithBLOBs channel, int default_expired) {

			Date zdate = channel.getSj0();

			// 如果上次刷新access_token的时间没有,直接触发刷新
			if (zdate == null) {
				return true;
			}

			// 判断是否属于过期
			long c1 = cdate.getTime() / (1000 * 60);
			// Both times are reduced to whole epoch minutes, so seconds are dropped before
			// comparing.
			long z1 = zdate.getTime() / (1000 * 60);

			BigDecimal exp = channel.getCs3();
			int expired = default_expired;
			if (exp != null && exp.intValue() != 0)
				expired = exp.intValue();

			// The limit is Cs3 when non-zero, otherwise the default. For example, Sj0 at 10:00:30
			// and now 12:01:10 give 721 - 600 = 121 minutes, which exceeds 120, so the token
			// counts as expired; exactly 120 would not.
			if ((c1 - z1) > expired)
				return true;

			return false;
		}
	}

	/*
	 * 心跳监测线程
	 */
	private class SmbHeartThread extends Thread {

		public void shutdown() {
			this.isRunning = false;
			this.interrupt();
		}

		/**
		 * Only shortens the current wait; the registration refresh still runs right after it.
		 */
		public void refresh() {
			synchronized (waitObj) {
				waitObj.notifyAll();
			}
		}

		Object waitObj = new Object();

		boolean isRunning = true;

		/**
		 * delaySrv is read once when the thread object is built, so later configuration changes do
		 * not affect the heartbeat interval.
		 */
		SmbCommService comSrv = (SmbCommService) SmbApplicationContext.getInstance().getBean(SmbCommService.CommServiceName);
		int delaySrv = (comSrv.getDelaySrv() == 0 ? SmbCommService.DEFAULT_CHECK_DELAYSRV : comSrv.getDelaySrv());

		@SuppressWarnings("static-access")
		public void run() {

			logger.info("启动注册服务心跳监测,定期检查一些需要定时刷新数据");

			while (!Thread.currentThread().isInterrupted() && isRunning) {
				try {
					// Waits first, so the first registration refresh comes one interval after
					// start unless refresh() wakes it earlier.
					synchronized (waitObj) {
						waitObj.wait(1000 * delaySrv);
					}

					// (1)定期刷新本节点的注册信息
					try {
						// Errors from the refresh itself are caught here, so the heartbeat keeps
						// running.
						SmbusInfoService infoSrv = (SmbusInfoService) SmbApplicationContext.getInstance()
								.getBean(SmbCommService.InfoServiceName);
						infoSrv.refresh(UUID.getSelfIp(), UUID.getSelfPort());
					} catch (Exception x) {
						logger.error("刷新服务注册出现异常:{}", StringUtils.getTrace(x));
					}
				} catch (InterruptedException e) {
					logger.error("Master主控服务器检测出现异常退出,sid={},ip={}, port={}", UUID.getSid(selfId),
							UUID.getSelfIp(), UUID.getSelfPort());
					isRunning = false;
					e.printStackTrace();
					throw new RuntimeException("退出Master选择器");
				} catch (Exception x) {
					// Any other exception stops the heartbeat loop for good, because isRunning is
					// cleared.
					logger.error("数据处理线程出现异常:" + StringUtils.getTrace(x));
					x.printStackTrace();
					isRunning = false;
				}
			}
		}
	}

}
