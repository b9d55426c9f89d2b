/*
 * Spring service registered under the name registerService that receives the register mapper and
 * the shared settings by injection but declares no methods.
 */
package com.calnotor.ocm.smbus.service;

import com.calnotor.ocm.smbus.dao.n.SmbRegisterMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("registerService")
public class SmbRegisterService {

	private static Logger logger = LoggerFactory.getLogger(SmbRegisterService.class);
	
	@Autowired
	private SmbRegisterMapper smbRegisterMapper;
	
	@Autowired
	private SmbCommService smbCommService;
	
	
}
