/*
 * Extends Properties so settings are read as UTF-8, and a property value can name a certificate
 * file.
 */
package com.melrinia.security.pkix.utils;

import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.x509.Certificate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Объект получения настройек в PKIX
 * */
public class PKIXProperties extends Properties {

	@Override
	public void load(InputStream ias) throws IOException {
		// Properties.load(InputStream) reads ISO-8859-1, so the stream is wrapped to decode UTF-8.
		Reader reader = new InputStreamReader(ias, "UTF-8");
		load(reader);
	}

	public Certificate readCertificate(String key) throws IOException,
			PKIXException {
		String fileName = getProperty(key);
		// If the key is missing, fileName is null and the File constructor throws
		// NullPointerException.
		return Certificate.getInstance(new File(fileName));
	}
}
