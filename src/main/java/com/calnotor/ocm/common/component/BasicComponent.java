package com.calnotor.ocm.common.component;

import com.calnotor.ocp.common.util.SpringBeanFactory;
import com.calnotor.omd.storage.FMybatisTemplate;

import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the components called through the dispatcher. Its storage works on the database whose
 * SqlSessionTemplate the component's bean declares (property sqlSessionTemplate, e.g.
 * sqlSession_ocmaccnt); without one it is the prototype bean "StorageOperation".
 */
public abstract class BasicComponent {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private SqlSessionTemplate sqlSessionTemplate;

	public SqlSessionTemplate getSqlSessionTemplate() {
		return sqlSessionTemplate;
	}

	public void setSqlSessionTemplate(SqlSessionTemplate sqlSessionTemplate) {
		this.sqlSessionTemplate = sqlSessionTemplate;
	}

	/** A new FMybatisTemplate for one use; the caller destroy()s it. */
	public Object getStorageOperations() {
		if (sqlSessionTemplate == null) {
			return SpringBeanFactory.getBean("StorageOperation", FMybatisTemplate.class);
		}
		return new FMybatisTemplate(sqlSessionTemplate);
	}

	public Logger getLogger() {
		return logger;
	}
}
