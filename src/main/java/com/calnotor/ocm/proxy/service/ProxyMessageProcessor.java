/*
 * Bridges RocketMQ topics to the translate-and-save services. init splits the configured topic
 * list, builds a push consumer subscribed to every tag of each topic and a producer, then calls
 * start. start launches the producer, registers a concurrent listener and launches the consumer.
 * For each delivered message the listener skips bodies without data or whose keyvalue already has
 * rows from selectSmbMsgBykey. It turns the rest into CommonMessages through getMqMessageList,
 * saves each through the data service, then records the incoming key and one trace row per
 * generated message. shutdown stops whichever clients exist.
 */
package com.calnotor.ocm.proxy.service;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.entity.CommonMessage;
import com.calnotor.ocm.proxy.intl.ProxyMessageTransDataService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description RocketMQ消费消息、生产消息处理器
 * 
 */
public class ProxyMessageProcessor {

	private Logger logger = LoggerFactory.getLogger(ProxyMessageProcessor.class);

	/**
	 * Defaults apply unless setters change them before init: the consumer group, a batch size of
	 * 32 and a fixed pool of two consume threads.
	 */
	private String consumeGroupId = "smbus_proxy_consume";

	private String consumeNameSrv;

	private String consumeTopics;

	private int consumeMessageBatchMaxSize = 32;

	private int consumeThreadMax = 2;
	
	private int consumeThreadMin = 2;

	/**
	 * Filled by init, one trimmed entry per configured topic.
	 */
	private List<String> topicArray = new ArrayList<String>();

	private DefaultMQPushConsumer consumer = null;

	private String producerGroupId = "smbus_proxy_produce";

	private String producerNameSrv;

	private String producerTopics = "smbus";

	private DefaultMQProducer producer = null;

	private boolean init() {

		consumeTopics = StringUtils.trim(consumeTopics);

		// Topics may be separated by commas or pipes: "A, B|C" yields A, B and C after trimming.
		String[] sa = consumeTopics.split(",|\\|");

		for (int i = 0; i < sa.length; i++) {

			String s = sa[i].trim();

			topicArray.add(s);
		}

		consumer = new DefaultMQPushConsumer(consumeGroupId);

		consumer.setNamesrvAddr(consumeNameSrv);

		consumer.setConsumeThreadMax(consumeThreadMax);
		
		consumer.setConsumeThreadMin(consumeThreadMin);

		consumer.setConsumeMessageBatchMaxSize(consumeMessageBatchMaxSize);

		try {
			for (String t : topicArray) {
				// The "*" expression subscribes to every tag of the topic.
				consumer.subscribe(t, "*");

			}

		} catch (Exception x) {
			// A subscription failure returns false before the producer is created and before start
			// runs, so neither client is started.
			logger.error("初始化获取数据任务失败:{}", StringUtils.getTrace(x));
			return (false);
		}
		producer = new DefaultMQProducer(producerGroupId);
		producer.setNamesrvAddr(producerNameSrv);
		// The VIP channel is turned off on both clients before either starts.
		producer.setVipChannelEnabled(false);
		consumer.setVipChannelEnabled(false);
		start();
		return (true);
	}

	/**
	 * Expects init to have built both clients. The producer starts first, and the listener has to
	 * be registered before consumer.start. An MQClientException is only printed, and true is
	 * returned either way.
	 */
	public boolean start() {
		logger.info("启动smbus代理服务");
		try {
			producer.start();
			consumer.registerMessageListener(new MessageListenerConcurrently() {
				@Override
				public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs,
						ConsumeConcurrentlyContext context) {
					String result = null;
					try {
						ProxyMsgService msgSrv = (ProxyMsgService)ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgServiceName);
						ProxyMessageTransDataService dataSrv = (ProxyMessageTransDataService)ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgDataServiceName);
						for (MessageExt msg : msgs) {
							// result holds the most recently decoded body, so the catch block logs
							// the message being handled when a step fails.
							result = new String(msg.getBody(), "UTF-8");
							JSONObject ctx = JSONObject.parseObject(result);
							String topic = msg.getTopic();
							String data = ctx.getString("data");
							String msg_key = ctx.getString("keyvalue");
							Map<String, Object> map = new HashMap<>();
							map.put("msg_key", msg_key);
							List<Map<String,Object>> msgList = msgSrv.selectSmbMsgBykey(map);
							// A body without data, or a keyvalue for which selectSmbMsgBykey finds
							// rows, is logged and skipped while the rest of the batch goes on.
							if(data == null || msgList.size() >0 ){//无数据或已处理过的消息忽略
								logger.warn("忽略消息:{}",result);
								continue;
							}
							// Each CommonMessage is saved first; savePreDeleveryData writes its
							// key back into the message, and the trace rows below read that key.
							List<CommonMessage> messageList = msgSrv.getMqMessageList(topic,ctx);
							for (CommonMessage message: messageList) {
								dataSrv.savePreDeleveryData(message);
							}
							// A random UUID with its dashes removed, 32 hex characters, keys the
							// row. The same map, still holding msg_key, is reused for every insert
							// that follows, each put overwriting the earlier value.
							map.put("ph_key",java.util.UUID.randomUUID().toString().replace("-", ""));
							map.put("msg_type", "01");
							map.put("msg_key", msg_key);
							map.put("create_time", new Date());
							msgSrv.insertMsgTem(map);
							for (CommonMessage message: messageList) {
								map.put("ph_key", java.util.UUID.randomUUID().toString().replace("-", ""));
								map.put("from_key", msg_key);
								// msg_key becomes "SENDMSG-" plus the keyvalue set during saving,
								// while from_key points back to the incoming message key.
								map.put("msg_key", "SENDMSG-"+message.getKeyvalue());
								map.put("msg_type", message.getScene());
								map.put("create_time", new Date());
								map.put("cid", message.getCid());
								msgSrv.insertMsgTracelog(map);
							}

						}
					} catch (Exception e) {
						logger.info("消费数据失败:{},{}", result, StringUtils.getTrace(e));
						// Any failure returns RECONSUME_LATER for the whole batch, so earlier
						// messages in the batch, whose rows were already written, are delivered
						// again too.
						return ConsumeConcurrentlyStatus.RECONSUME_LATER;
					}
					return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
				}
			});
			consumer.start();
		} catch (MQClientException e) {
			e.printStackTrace();
		}
		return (true);
	}

	/**
	 * Either client can still be null if init never ran or returned early.
	 */
	public void shutdown() {
		if (consumer != null) {
			consumer.shutdown();
		}
		if (producer != null) {
			producer.shutdown();
		}
	}

	/**
	 * Null or empty input gives "", and text containing a dash is returned as is. Any other text
	 * is read as epoch milliseconds and formatted as yyyy-MM-dd HH:mm:ss in the default time zone.
	 * A negative count such as "-5000" also contains a dash and comes back unchanged, while
	 * non-numeric text throws NumberFormatException.
	 */
	public static String longTodate(String v) {
		if (v != null && !"".equals(v)) {
			if (v.indexOf("-") != -1) {
				return v;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(Long.valueOf(v));
			return sdf.format(date);
		}
		return "";
	}

	public String getConsumeGroupId() {
		return consumeGroupId;
	}

	public void setConsumeGroupId(String consumeGroupId) {
		this.consumeGroupId = consumeGroupId;
	}

	public String getConsumeNameSrv() {
		return consumeNameSrv;
	}

	public void setConsumeNameSrv(String consumeNameSrv) {
		this.consumeNameSrv = consumeNameSrv;
	}

	public String getConsumeTopics() {
		return consumeTopics;
	}

	public void setConsumeTopics(String consumeTopics) {
		this.consumeTopics = consumeTopics;
	}

	public int getConsumeMessageBatchMaxSize() {
		return consumeMessageBatchMaxSize;
	}

	public void setConsumeMessageBatchMaxSize(int consumeMessageBatchMaxSize) {
		this.consumeMessageBatchMaxSize = consumeMessageBatchMaxSize;
	}

	public int getConsumeThreadMax() {
		return consumeThreadMax;
	}

	public void setConsumeThreadMax(int consumeThreadMax) {
		this.consumeThreadMax = consumeThreadMax;
	}

	public int getConsumeThreadMin() {
		return consumeThreadMin;
	}

	public void setConsumeThreadMin(int consumeThreadMin) {
		this.consumeThreadMin = consumeThreadMin;
	}

	public String getProducerGroupId() {
		return producerGroupId;
	}

	public void setProducerGroupId(String producerGroupId) {
		this.producerGroupId = producerGroupId;
	}

	public String getProducerNameSrv() {
		return producerNameSrv;
	}

	public void setProducerNameSrv(String producerNameSrv) {
		this.producerNameSrv = producerNameSrv;
	}

	public String getProducerTopics() {
		return producerTopics;
	}

	public void setProducerTopics(String producerTopics) {
		this.producerTopics = producerTopics;
	}
}
