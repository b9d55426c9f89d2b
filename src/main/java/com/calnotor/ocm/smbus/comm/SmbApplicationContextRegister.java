/*
 * Spring calls setApplicationContext when it sets up this bean, and the method prints a start
 * notice and hands the same context to both SmbApplicationContext's singleton and
 * SpringBeanFactory.
 */
package com.calnotor.ocm.smbus.comm;

import com.calnotor.ocp.common.util.SpringBeanFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SmbApplicationContextRegister implements ApplicationContextAware {

	@Override
	public void setApplicationContext(ApplicationContext context) {
		
		System.out.println("开始注册smbus上下文......");
		
		SmbApplicationContext.getInstance().setContext(context);
		
		SpringBeanFactory.setContext(context);
	}

}
