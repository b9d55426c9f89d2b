/*
 * Polls for delayed-send tasks and releases the ones whose window has opened. Each run fetches all
 * tasks through ProxyMsgService.getMqTask with an empty filter and keeps rows whose tdfs reads
 * "1". It then checks today against the tdksrq to tdjsrq date range and the clock against the time
 * of day in tdkssj. A due row goes to getSendDataByScene as JSON and is then removed with
 * deleteMqTask, so a later poll does not fire it again.
 */
package com.calnotor.ocm.proxy.rest;

import com.alibaba.fastjson.JSONObject;
import com.calnotor.ocm.proxy.service.ProxyApplicationContext;
import com.calnotor.ocm.proxy.service.ProxyCommService;
import com.calnotor.ocm.proxy.service.ProxyMsgService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * @description 定时执行延时发送消息
 * 
 */
public class MqTask {
    private Logger logger = LoggerFactory.getLogger(MqTask.class);
    /**
     * fixedDelay counts the 10,000 ms from the end of the previous run, so a slow poll pushes the
     * next one back instead of overlapping it.
     */
    @Scheduled(fixedDelay = 1000*10)
    public void scheduled(){
        logger.info("=============定时轮询中......");
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("HH:mm");
        SimpleDateFormat sformat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat seformat =  new SimpleDateFormat("yyyy-MM-dd");
        ProxyMsgService msgSrv = (ProxyMsgService)ProxyApplicationContext.getInstance().getBean(ProxyCommService.MsgServiceName);
        List<Map<String,Object>> mqTask= msgSrv.getMqTask(new HashMap<String,Object>()); //查询待推送任务

        if(!mqTask.isEmpty()){
            for (Map<String,Object> map:mqTask) {
                if(String.valueOf(map.get("tdfs")).equals("1")){
                    Date dat = new Date();
                    Date date = new Date();
                    String format = simpleDateFormat.format(date); //获取当前时间HH:mm
                    try {
                        // Formatting to HH:mm and parsing back keeps only the time of day on the
                        // epoch's first day, so nowtime and startTime compare clock times alone:
                        // with tdkssj ending 09:30:45 and the clock at 09:30, both become 09:30
                        // and the row is due.
                        long nowtime = simpleDateFormat.parse(format).getTime(); //时间转成时间戳HH:mm
                        String start = String.valueOf(map.get("tdkssj"));
                        Date parse = sformat.parse(start);  //执行开始时间 字符串转换成date
                        String sdate = simpleDateFormat.format(parse);  //取开始时间的HH:mm
                        long startTime = simpleDateFormat.parse(sdate).getTime(); //时间转成时间戳HH:mm
                        long startDate = seformat.parse(String.valueOf(map.get("tdksrq"))).getTime();   //yyyy-MM-dd格式获取时间戳
                        long endDate = seformat.parse(String.valueOf(map.get("tdjsrq"))).getTime();   //yyyy-MM-dd格式获取时间戳
                        // Today's date at midnight, comparable with startDate and endDate, which
                        // also carry midnight; both ends of the range count.
                        long sdatime = seformat.parse(seformat.format(dat)).getTime();

                        if(sdatime >= startDate && sdatime <= endDate && nowtime >= startTime ) {  //当天在开始、结束日期之间且已到开始时间
                            JSONObject jsonObject = new JSONObject(map);
                            msgSrv.getSendDataByScene(jsonObject);
                            // Deletion follows the send, so if getSendDataByScene throws, the
                            // exception leaves the loop, this row stays and later rows wait for
                            // the next poll.
                            msgSrv.deleteMqTask(map);
                        }
                    } catch (ParseException e) {
                        // A missing or unparseable field, which String.valueOf turns into the text
                        // "null", only skips this row; it is not deleted and is tried again on
                        // every poll.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
