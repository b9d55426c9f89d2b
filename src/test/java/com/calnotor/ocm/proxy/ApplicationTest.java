/*
 * Starts the full Spring Boot context from Application on the configured fixed port and asserts
 * only that a context was injected. The test fails if any bean, such as a datasource, cannot be
 * built.
 */
package com.calnotor.ocm.proxy;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;

/** The program's Spring context starts from Application against the started services. */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = Application.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public class ApplicationTest {

	@Autowired
	private ApplicationContext context;

	@Test
	public void contextStarts() {
		assertNotNull(context);
	}
}
