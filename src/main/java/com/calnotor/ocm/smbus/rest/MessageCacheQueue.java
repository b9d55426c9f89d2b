/*
 * Holds three process-wide bounded queues of SendMessage (to send, awaiting results, to retry),
 * exposed through static getters; SmbusRestService.test hands the send queue to the message
 * service and then takes from it.
 */
package com.calnotor.ocm.smbus.rest;

import com.calnotor.ocm.smbus.comm.SendMessage;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class MessageCacheQueue {
    // 待发送消息队列
    private static BlockingQueue<SendMessage> sendCache = new ArrayBlockingQueue<SendMessage>(1024);
    // 待取结果消息队列
    private static BlockingQueue<SendMessage> endCache = new ArrayBlockingQueue<SendMessage>(1024);
    // 重试消息队列
    private static BlockingQueue<SendMessage> retryCache = new ArrayBlockingQueue<SendMessage>(1024);

    public static BlockingQueue<SendMessage> getSendCache() {
        return sendCache;
    }

    public static BlockingQueue<SendMessage> getEndCache() {
        return endCache;
    }

    public static BlockingQueue<SendMessage> getRetryCache() {
        return retryCache;
    }
}
