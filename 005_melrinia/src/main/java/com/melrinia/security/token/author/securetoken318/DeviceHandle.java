/*
 * Identifies a device by its id string and caches one context number per id in a static table
 * shared by all handles. The number is read from the provider the first time an id is seen.
 * getSerial reads a hex value using that cached number and the id. clearCache empties the table,
 * so the next handle for each id reads the number again.
 */
package com.melrinia.security.token.author.securetoken318;

import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;

import java.util.Hashtable;

/**
 * Дескриптор устройства: идентификатор и кэшированный номер контекста
 */
public final class DeviceHandle extends TokenHandle {

  private final String devId;
  private static Hashtable contextIdsByName = new Hashtable();

  public DeviceHandle(String devId) throws TokenException {
    this.devId = devId;
    Integer nid = (Integer) contextIdsByName.get(devId);
    // A later handle with the same id reuses the cached number and does not call the provider.
    if (nid == null) {
      SecureToken318Provider provider;
      provider = SecureToken318Provider.getInstance();
      Integer id = new Integer(provider.readInfo(3).intValue());
      contextIdsByName.put(devId, id);
    }
  }

  @Override
  public final Object getHandle() {
    throw new IllegalStateException("Not implemented!");
  }

  public final String getDevId() {
    return this.devId;
  }

  public final Integer getContextId() {
    return (Integer) contextIdsByName.get(devId);
  }

  public final String getSerial() throws TokenException {

    String sn = null;
    SecureToken318Provider tn;
    tn = SecureToken318Provider.getInstance();
    sn = tn.readHexValue(((Integer) contextIdsByName.get(devId)).intValue(), devId);
    return sn;
  }

  public static void clearCache() {
    contextIdsByName = new Hashtable();
  }

}
