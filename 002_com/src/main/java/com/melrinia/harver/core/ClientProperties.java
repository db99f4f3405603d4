/*
 * Holds user settings in a Properties table saved to a file in the home directory, encrypted with
 * a key derived from the user name. Reads and writes are scoped by an optional host and root, each
 * lowercased and prefixed with @, so one file holds per-host and per-root values plus shared
 * defaults. Nothing is read or saved automatically: call load before reading and store after
 * changing.
 */
package com.melrinia.harver.core;

import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Digest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ClientProperties {

  private static final String PROPERTY_KEY_SEPARATOR = "@";

  private static final String PROPERTIES_FILE_NAME = ".iBank2";
  private String USER_HOME = System.getProperty("user.home");
  private String USER_NAME = System.getProperty("user.name");
  // Key material mixed with the user name to derive the file encryption key
  private static final byte[] KEY = new byte[32];
  private String host;
  private String root;
  private Properties props;
  private File propsFile;

  public ClientProperties() {
    this(null, null);
  }

  public ClientProperties(String host, String root) {
    this.host = prepareKey(host);
    this.root = prepareKey(root);
    this.propsFile = new File(USER_HOME + File.separator + PROPERTIES_FILE_NAME);
    this.props = new Properties();
  }

  /**
   * Null or empty input becomes an empty suffix, so any key built with it collapses to the bare
   * key.
   */
  private String prepareKey(String key) {
    return ((key == null) || (key.length() == 0)) ? "" : (PROPERTY_KEY_SEPARATOR + key.toLowerCase());
  }

  /**
   * If the file is missing, the current table is kept; a read or decrypt error is printed and also
   * leaves the table unchanged.
   */
  public void load() {
    if (propsFile.exists()) {
      try {
        FileInputStream fis = new FileInputStream(propsFile);
        try {
          byte[] buff = new byte[1024];
          ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
          int len;
          // read returns -1 at end of file, so the whole file is gathered before it is decoded.
          while ((len = fis.read(buff)) >= 0) {
            bos.write(buff, 0, len);
          }
          props = decode(bos.toByteArray());
        } finally {
          fis.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void store() {
    synchronized (propsFile) {
      try {
        FileOutputStream fos = new FileOutputStream(propsFile);
        try {
          fos.write(encode(props));
          fos.flush();
        } finally {
          fos.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void delete() {
    props.clear();
    propsFile.delete();
  }

  /**
   * Tries the most specific key first: with host Bank and root /x, key lang is looked up as
   * lang@bank@/x, then lang@bank, then lang@/x, then lang.
   */
  public String getProperty(String key) {
    String value = props.getProperty(key + host + root);
    if (value == null) {
      value = props.getProperty(key + host);
    }
    if (value == null) {
      value = props.getProperty(key + root);
    }
    if (value == null) {
      value = props.getProperty(key);
    }
    return value;
  }

  public void setProperty(String key, String value) {
    setProperty(key, value, false);
  }

  /**
   * A local default sets only the bare key, which getProperty tries last; otherwise the value goes
   * under the host, root and combined keys but not the bare key.
   */
  public void setProperty(String key, String value, boolean localDefault) {
    if (localDefault) {
      props.setProperty(key, value);
    } else {
      props.setProperty(key + host, value);
      props.setProperty(key + root, value);
      props.setProperty(key + host + root, value);
    }
  }

  /**
   * Hashes the user name and then KEY, so a different user.name value gives a different key and
   * the stored file will not decode to the same properties.
   */
  private byte[] getCryptoKey() {
    Digest digest = CryptoFactory.getInstance().getDigestEngine();
    digest.init(new byte[32]);
    digest.update(USER_NAME.getBytes());
    digest.update(KEY);
    return digest.doFinal();
  }

  private byte[] encode(Properties props) {
    Cipher cipher = CryptoFactory.getInstance().getCipherOFB();
    cipher.init(0, getCryptoKey(), new byte[8]);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    props.save(bos, null);
    byte[] bytes = bos.toByteArray();
    return cipher.crypt(bytes);
  }

  /**
   * Mirrors encode with the same key and initial vector, then parses the decrypted bytes as
   * properties.
   */
  private Properties decode(byte[] bytes) throws IOException {
    Cipher cipher = CryptoFactory.getInstance().getCipherOFB();
    cipher.init(1, getCryptoKey(), new byte[8]);
    bytes = cipher.crypt(bytes);
    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
    Properties props = new Properties();
    props.load(bis);
    return props;
  }

}
