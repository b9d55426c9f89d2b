/*
 * Checks how UUID.matchSid turns a configuration string into a sid, and that getId's ids end with
 * that sid. initSid changes shared static state. For that reason, keep records uid, ip and port
 * before each case, and restore puts them back after it. Later tests then see the program's own
 * sid again.
 */
package com.calnotor.ocm.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calnotor.ocm.proxy.service.UUID;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The id generator's sid as its configuration gives it; the program's own sid is put back after each case. */
public class UUIDTest {

	private String uid, ip, port;

	@Before
	public void keep() {
		uid = UUID.getUid();
		ip = UUID.getSelfIp();
		port = UUID.getSelfPort();
	}

	@After
	public void restore() {
		UUID.initSid(ip, port, uid);
	}

	@Test
	public void threeDigitSidGivesNumericIds() {
		assertEquals("123", UUID.matchSid("127.0.0.1=123"));
		assertTrue(String.valueOf(UUID.getId("127.0.0.1=123")).endsWith("123"));
	}

	@Test
	public void addressPrefixGivesNumericSid() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			assertEquals("001" + server.getLocalPort() % 10, UUID.matchSid("127.0.0:" + server.getLocalPort()));
			assertEquals("127.0.0.1", UUID.getSelfIp());
		}
		assertEquals("0001", UUID.matchSid("127.0.0."));
	}
}
