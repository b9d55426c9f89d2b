package com.calnotor.ocm.proxy.comm;

import com.calnotor.ocm.smbus.comm.SmbApplicationContext;
import com.calnotor.ocp.common.util.SpringBeanFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring calls this once the bean exists, which passes the context to the SmbApplicationContext
 * singleton (also serving as ProxyApplicationContext) and to SpringBeanFactory.
 */
public class SmbApplicationContextRegister implements ApplicationContextAware {
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        System.out.println("开始注册smbus上下文......");
        SmbApplicationContext.getInstance().setContext(applicationContext);
        SpringBeanFactory.setContext(applicationContext);
    }

}
