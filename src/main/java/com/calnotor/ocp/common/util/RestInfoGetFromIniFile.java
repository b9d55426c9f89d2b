package com.calnotor.ocp.common.util;

import java.io.InputStream;
import java.util.Properties;

import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;

/**
 * Method name → URL from the rest-service ini (a properties file: "method = URL"). The file is the
 * one given to init, read through Spring (e.g. "classpath:x.ini", "file:/dir/x.ini"; a bare name is
 * read from ${config.path:classpath:}), by default ocmsmproxy-restservice.ini. ${…} in a URL is
 * resolved against Spring's Environment (e.g. ${server.port}). A URL given for "method.mktid" or
 * "ent_id.method" wins over the one for the bare method name.
 */
public class RestInfoGetFromIniFile implements RestInfoGet {

	private Properties props;
	private Environment env;

	@Override
	public void init(String cfg) {
		env = SpringBeanFactory.getContext().getEnvironment();
		if (cfg == null || cfg.length() == 0) cfg = "ocmsmproxy-restservice.ini";
		if (cfg.indexOf(':') < 0) cfg = env.getProperty("config.path", "classpath:") + cfg;
		Properties p = new Properties();
		try {
			Resource res = SpringBeanFactory.getContext().getResource(cfg);
			InputStream in = res.getInputStream();
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("can't read rest service ini " + cfg, e);
		}
		props = p;
	}

	@Override
	public String queryServiceURI(long ent_id, String method) {
		String url = lookup(ent_id + "." + method);
		return url != null ? url : queryServiceURI(method);
	}

	@Override
	public String queryServiceURI(String method) {
		return lookup(method);
	}

	@Override
	public String queryServiceURIbymkt(String method, String mktid) throws Exception {
		String url = lookup(method + "." + mktid);
		return url != null ? url : queryServiceURI(method);
	}

	private String lookup(String key) {
		String url = props.getProperty(key);
		return url == null ? null : env.resolvePlaceholders(url.trim());
	}
}
