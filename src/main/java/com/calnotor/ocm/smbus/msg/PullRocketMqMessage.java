/*
 * Consumes RocketMQ messages and turns each into zero or more SendMessage objects placed on a
 * shared blocking queue. init parses the JSON config and builds and subscribes a push consumer,
 * start registers the listener and starts it, and shutdown stops it. init must run first, because
 * start uses the consumer that init creates. For each delivered batch, the listener looks up the
 * translation service from the application context, decodes each body as UTF-8, translates it with
 * this channel and type, and puts the results on the queue.
 */
package com.calnotor.ocm.smbus.msg;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.smbus.comm.SendMessage;
import com.calnotor.ocm.smbus.comm.SmbApplicationContext;
import com.calnotor.ocm.proxy.service.StringUtils;
import com.calnotor.ocm.smbus.service.SmbCommService;
import com.calnotor.ocm.smbus.service.SmbusMsgService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * ROCKETMQ参数说明:
 * { nameServer:'nameserver',topic:'topic',groupId:'groupId'}
 */

public class PullRocketMqMessage implements IPullMessage {
	private Logger logger = LoggerFactory.getLogger(PullRocketMqMessage.class);

	private BlockingQueue<SendMessage> cache;
	private String config, fromChannel, ctype, groupId, nameSrv, topics;
	/**
	 * Defaults that stand when the config gives no value: two consumer threads at minimum and at
	 * maximum, and up to 32 messages per listener call.
	 */
	private int maxThread = 2, minThread = 2, consumeMessageBatchMaxSize = 32;
	private List<String> topicArray = new ArrayList<String>();
	private DefaultMQPushConsumer consumer = null;

	@Override
	public boolean init(String channel, String ctype, String config, BlockingQueue<SendMessage> cache) {

		// The config is a JSON object; fastjson returns it as a JSONObject, which is used here as
		// a plain map of keys to values.
		Map<String, Object> c = JSONObject.parseObject(config);

		this.cache = cache;
		this.config = config;
		this.fromChannel = channel;
		this.ctype = ctype;

		nameSrv = StringUtils.trim(c.get("nameServer"));
		groupId = StringUtils.trim(c.get("groupId"));
		topics = StringUtils.trim(c.get("topic"));

		// topic可以指定多个
		String[] sa = topics.split(",|\\|");
		// Topics are separated by commas or vertical bars and each piece is trimmed, so orders,
		// refunds|audit subscribes to orders, refunds and audit.
		for (int i = 0; i < sa.length; i++) {
			String s = sa[i].trim();
			topicArray.add(s);
		}

		if (groupId.equals(""))
			groupId = "smbus_group";

		// Each value overrides its default only when it is given. A non-numeric value throws
		// NumberFormatException out of init, because this runs before the try block.
		String ts = StringUtils.trim(c.get("consumeThreadMin"));
		if (!"".equals(ts))
			minThread = Integer.valueOf(ts);
		ts = StringUtils.trim(c.get("consumeThreadMax"));
		if (!"".equals(ts))
			maxThread = Integer.valueOf(ts);
		ts = StringUtils.trim(c.get("consumeMessageBatchMaxSize"));
		if (!"".equals(ts))
			consumeMessageBatchMaxSize = Integer.valueOf(ts);

		consumer = new DefaultMQPushConsumer(groupId);
		StringUtils.copyMapToBean(consumer, c);
		// These setters run after copyMapToBean, so the name server, thread counts and batch size
		// set here win over anything the copy applied.
		consumer.setNamesrvAddr(nameSrv);
		consumer.setConsumeThreadMax(maxThread);
		consumer.setConsumeThreadMin(minThread);
		consumer.setConsumeMessageBatchMaxSize(consumeMessageBatchMaxSize);

		// If a subscription fails, the error is logged and init returns false, leaving the
		// consumer built but not started.
		try {
			for (String t : topicArray)
				consumer.subscribe(t, "*");
		} catch (Exception x) {
			logger.error("初始化拉取数据通道失败:{},{},{}", channel, config, StringUtils.getTrace(x));
			return false;
		}

		// A consumer group with no stored offset starts from the earliest message still kept on
		// the broker, not only from new ones.
		consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);

		return true;
	}

	@Override
	public boolean start() {

		logger.info("启动拉取消息服务:{},{}", fromChannel, config);

		try {
			// The listener has to be registered before consumer.start, which is why both happen
			// here and not in init.
			consumer.registerMessageListener(new MessageListenerConcurrently() {

				@Override
				public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs,
						ConsumeConcurrentlyContext context) {
					String result = null;

					try {
						// The bean is fetched anew for each batch rather than held in a field.
						SmbusMsgService msgSrv = (SmbusMsgService) SmbApplicationContext.getInstance()
								.getBean(SmbCommService.MsgServiceName);

						for (MessageExt msg : msgs) {
							result = new String(msg.getBody(), "UTF-8");

							List<SendMessage> sends = msgSrv.translateMessage(fromChannel, ctype, result);
							// An empty translation, or none (a scene that does not exist), is only logged,
							// and the message still counts as consumed.
							if (sends == null || sends.isEmpty()) {
								logger.warn("忽略发送:{}", result);
								continue;
							}
							// put blocks while the queue is full, so a slow sending side stalls
							// this consumer thread rather than dropping messages.
							for (SendMessage s : sends)
								cache.put(s);
						}

					} catch (Exception e) {
						// Any failure returns RECONSUME_LATER for the whole batch, including
						// messages whose translations were already queued. result holds the body
						// being processed, or null if the failure came before the first decode.
						logger.info("消费数据失败:{},{}", result, StringUtils.getTrace(e));
						return ConsumeConcurrentlyStatus.RECONSUME_LATER;
					}

					return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
				}
			});
			consumer.start();
		} catch (MQClientException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public void shutdown() {
		// The null check lets shutdown run even when init never created a consumer.
		if (consumer != null)
			consumer.shutdown();
	}

}
