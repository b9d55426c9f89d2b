package com.calnotor.ocp.taskcore.service;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocp.common.util.EnvironmentParaUtils;

import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts a task on RocketMQ for the services that carry it out (the message bus takes SENDMSG):
 * topic and tag from the task type, the key as message key, the JSON as body. The producer starts
 * on first use, on the name server in rocketmq.namesrv.
 */
public class TaskProducer {

	private static Logger logger = LoggerFactory.getLogger(TaskProducer.class);

	private static DefaultMQProducer producer = null;

	public static void produce(long ent_id, String topic, String tag, String key, JSONObject data) {
		Message msg = new Message(topic, tag, key, data.toJSONString().getBytes(StandardCharsets.UTF_8));
		msg.putUserProperty("ent_id", String.valueOf(ent_id));
		try {
			SendResult rs = getProducer().send(msg);
			logger.info("任务已发送:{},{},{}", topic, key, rs.getSendStatus());
		} catch (Exception e) {
			throw new RuntimeException("任务发送失败:" + topic + "," + key, e);
		}
	}

	private static synchronized DefaultMQProducer getProducer() throws Exception {
		if (producer == null) {
			DefaultMQProducer p = new DefaultMQProducer("taskcore_produce");
			p.setNamesrvAddr(EnvironmentParaUtils.getEnvPra("rocketmq.namesrv", null));
			p.setVipChannelEnabled(false);
			p.start();
			producer = p;
		}
		return producer;
	}
}
