package com.calnotor.ocm.proxy.service;

import com.calnotor.ocm.smbus.comm.SmbApplicationContext;

/**
 * The proxy's name for the one context holder (SmbApplicationContext).
 */
public class ProxyApplicationContext extends SmbApplicationContext {
}
