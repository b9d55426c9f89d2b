package com.calnotor.ocm.common.util;

import java.io.File;
import java.net.URL;

/**
 * The folder the program's classes and resources are read from (without a trailing slash).
 * Run from a packaged jar, whose classes are no folder, it is the folder that holds the jar.
 */
public class WebPathUtils {

	public static String getWebRootClassPath() {
		try {
			URL url = WebPathUtils.class.getProtectionDomain().getCodeSource().getLocation();
			String path = url.toString();
			if (path.startsWith("jar:")) {
				path = path.substring(4, path.indexOf("!/"));
				return new File(new URL(path).toURI()).getParentFile().getAbsolutePath();
			}
			File dir = new File(url.toURI());
			return dir.isDirectory() ? dir.getAbsolutePath() : dir.getParentFile().getAbsolutePath();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
