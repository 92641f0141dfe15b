/*
 * Reads test settings from EncryptionConfig.properties on the system class path into static fields
 * once, when the class first loads, and getProperties wraps any load failure in an
 * IllegalStateException.
 */
package com.solmeno.mfx.encryption;

import java.io.InputStream;
import java.util.Properties;

public class EncryptionConfig {

	public static String testRemoteKeyStoreURL;
	public static String testMFXDirectory;
	public static String testFileName;
		
	static {
		// An exception here becomes ExceptionInInitializerError, so any test using these fields
		// fails at class load; a missing resource gives a null stream, which load rejects, and a
		// key absent from the file leaves its field null.
		Properties properties = getProperties();
		testRemoteKeyStoreURL = properties.getProperty("testRemoteKeyStoreURL");
		testMFXDirectory = properties.getProperty("testMFXDirectory");
		testFileName = properties.getProperty("testFileName");
	}

	public static Properties getProperties() {
		Properties properties = null;
		try {
			properties = loadTPAConfigProperties();
		}
		catch (Exception e) {
			System.out.println("Could not load EncryptionConfig.properties");
			e.printStackTrace();
			throw new IllegalStateException("Could not load EncryptionConfig.properties", e);
		}
		return properties;
	}

	public static Properties loadTPAConfigProperties() throws Exception {
		Properties p = new Properties();
		try (InputStream input = ClassLoader.getSystemResourceAsStream("EncryptionConfig.properties")) {
			p.load(input);
		}
		return p;
	}

}
