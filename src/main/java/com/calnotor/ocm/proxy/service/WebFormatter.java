/*
 * Strips script and style blocks, then every remaining tag, and only then unescapes entities, so
 * escaped markup survives as text.
 */
package com.calnotor.ocm.proxy.service;

import org.springframework.web.util.HtmlUtils;

/**
 * @description HTML转纯文本
 * 
 */
class WebFormatter {

	static String html2text(String html) {
		String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", "");
		return HtmlUtils.htmlUnescape(text).trim();
	}
}
