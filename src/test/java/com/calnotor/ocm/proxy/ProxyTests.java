package com.calnotor.ocm.proxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * What the proxy's tests share: their rows (enterprise 905, proxy-data.sql), putting events on RocketMQ, and the
 * SENDMSG tasks the proxy produced, read back from RocketMQ.
 */
class ProxyTests {

	private static final List<JSONObject> sendmsgs = new CopyOnWriteArrayList<>();

	private static DefaultMQProducer producer;

	static synchronized void setUp(DataSource ds, String namesrv) throws Exception {
		if (producer != null) {
			return;
		}
		try (Connection c = ds.getConnection()) {
			ScriptUtils.executeSqlScript(c, new ClassPathResource("proxy-data.sql"));
		}
		// a new group each run reads the topic from its start: only the tasks made since this run began count
		long start = System.currentTimeMillis();
		DefaultMQPushConsumer consumer = new DefaultMQPushConsumer("proxy_test_sendmsg" + start);
		consumer.setNamesrvAddr(namesrv);
		consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
		consumer.subscribe("SENDMSG", "*");
		consumer.registerMessageListener((MessageListenerConcurrently) (msgs, context) -> {
			for (MessageExt m : msgs) {
				if (m.getBornTimestamp() >= start) {
					sendmsgs.add(JSON.parseObject(new String(m.getBody(), StandardCharsets.UTF_8)));
				}
			}
			return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
		});
		consumer.start();
		producer = new DefaultMQProducer("proxy_test_produce");
		producer.setNamesrvAddr(namesrv);
		producer.setVipChannelEnabled(false);
		producer.start();
	}

	static void send(String topic, JSONObject event) throws Exception {
		producer.send(new Message(topic, "*", event.toJSONString().getBytes(StandardCharsets.UTF_8)));
	}

	/** The SENDMSG tasks of member cid, once n have come (or 30 s passed) and no more in the next second. */
	static List<JSONObject> sendmsgs(String cid, int n) throws InterruptedException {
		for (int i = 0; i < 300 && of(cid).size() < n; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		return of(cid);
	}

	private static List<JSONObject> of(String cid) {
		return sendmsgs.stream().filter(m -> cid.equals(m.getString("cid"))).collect(Collectors.toList());
	}
}
