package com.calnotor.ocm.proxy.comm;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring calls this once the bean exists, which passes the context to the SmbApplicationContext
 * singleton.
 */
public class SmbApplicationContextRegister implements ApplicationContextAware {
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        System.out.println("开始注册smbus上下文......");
        SmbApplicationContext.getInstance().setContext(applicationContext);
    }

}
