package com.jalrorel.sdk.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Property table read from KEY=VALUE resource files.
 */
public final class Strings {
	private static final Hashtable<String, String> properties = new Hashtable<String, String>();
	private static boolean utfReadMode = true;

	public static void reset() {
		properties.clear();
	}

	public static void setUTFReadMode(boolean utf) {
		utfReadMode = utf;
	}

	/**
	 * Loads the KEY=VALUE lines of the named resource, as UTF-8 in UTF read mode and as
	 * ISO-8859-1 otherwise. Lines without "=" are skipped.
	 */
	public static void readFile(String name, Object arg1, Object arg2, Object arg3) throws IOException {
		InputStream in = Strings.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, utfReadMode ? "UTF-8" : "ISO-8859-1"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					properties.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	public static String getProperty(String key) {
		return properties.get(key);
	}

	public static boolean getProperty(String key, boolean defaultValue) {
		String value = properties.get(key);
		return value == null ? defaultValue : value.equals("true");
	}

	/**
	 * The config file's name is kept encoded; no decoder for it ships with this build, so the
	 * caller's fallback applies.
	 */
	public static String utfBytes2String(byte[] bytes, boolean utf) {
		throw new UnsupportedOperationException("utfBytes2String");
	}
}
