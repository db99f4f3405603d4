package com.melrinia.security.token.iit.crystal1;

import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.token.KeyPairInfo;
import com.melrinia.security.token.KeyPairList;
import com.melrinia.security.token.TokenDriver;
import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;

import java.util.Vector;

/**
 * Драйвер токена Кристалл 1.
 */
public final class CrystalToken extends TokenDriver 
{		  
  /** singleton экземпляр драйвера */
  private static CrystalToken instance = new CrystalToken();

  /** Библиотека кристала 1 */
  private static CrystalDeviceSession storageKey = CrystalDeviceSession.getInstance();
  
  /**
   * Filled by getObjectCount and read by getObject by index, so getObject sees only the entries
   * built by the most recent getObjectCount call on this driver instance.
   */
  private Vector entries = new Vector();
	  
  /** Ключ по умолчанию (заполнитель) */
  private final static byte[] defaultKeyA = new byte[64];

  /** Ключ по умолчанию (заполнитель) */
  private final static byte[] defaultKeyB = new byte[64];

  private CrystalToken() {}

  /** Доступ к синглетону */
  public static CrystalToken getInstance() { return instance; }

  
  /**
   * Reports usable only when the library says it can be used and device enumeration returns
   * without throwing; any Throwable, including an Error, is turned into false.
   */
  public static boolean isAvailable3() 
  {
    try
    {
      if( ! storageKey.canBeUsed() )  return false;
      storageKey.enumDevices();          
    }
    catch(Throwable t) { return false; }

    return true;      
  }
  
  
  /**
   * Возвращает имя типа носителя.
   */
  @Override
  public final String getTypeName(TokenHandle key) { return "USB-Token"; }

  /**
   * Возвращает краткое название производителя носителя.
   */
  @Override
  public final String getVendorName() { return "CRYSTAL"; }

  /**
   * Возвращает полное название продукта.
   *  @param key дескриптор носителя
   *  @return название продукта
   */
  @Override
  public final String getProductName(TokenHandle key) { return "Crystal-1"; }

  /** Возвращает имя библиотеки, используюемой для работы с токеном */
  @Override
  public final String getStorageName() { return "crystal1"; }
  
  /** Возвращает число слотов */
  @Override
  public final int getSlotCount() { return 1; }
  
  @Override
  public final boolean isAvailable() { return false; }
  
	@Override
	public final int getMaxDevices() 
	{
	  return 257; 
	}

  /** Возвращает версию используемой библиотеки безопасности */
  @Override
  public final String getLibraryVersion() { return "DEFAULT_1"; }

  /**
   * Возвращает число подключённых устройств.
   *  @return число устройств, которые удалось открыть
   */
  public static int countKeys() throws TokenException
  {
    // Counts by opening indices 0, 1, 2... until an open fails with CrystalException, so a gap in
    // indices ends the count early. Each device is closed right after opening.
    storageKey.enumDevices();
    int i = 0;
    while(true)
    {
      try
      {
        storageKey.closeDevice2(
          storageKey.openDevice2(i)
        );
        i++;
      }
      catch(CrystalException x) { break; }
    }

    return i;
  }

  static public TokenHandle openDevice(int i)
    throws IllegalArgumentException,
           TokenException
  {
    TokenHandle handle = new TokenHandle(
      storageKey.openDevice2(i));
    // The handle wraps the native long returned by openDevice2; every method below unboxes it the
    // same way and assumes it is a Long.
    Long lh = (Long)handle.getHandle();
    
    // A device that fails the compatibility check is rejected with an unchecked exception, not a
    // TokenException.
    if( CrystalDeviceSession.isCompatible2(lh.longValue()) )
      CrystalDeviceSession.setCompatible2(lh.longValue());
    else
      throw new RuntimeException("Unsupported device version");
    
    return handle;
  }

  /** Закрытие носителя */  
  static protected void closeDevice(TokenHandle key) 
  { 
    try
    {	    
      // TokenException from closing is swallowed, so closing an already closed handle does not
      // fail.
      Long lh = (Long)key.getHandle();
      storageKey.closeDevice2(lh.longValue()); 
    }
    catch(TokenException x) { }
  }

  /**
   * Возвращает код статуса заданного носителя.
   *  @param key дескриптор ключа, хранящегося на носителе
   *  @return числовой код статуса носителя
   */
  @Override
  public final int getStatus(TokenHandle key) throws TokenException
  {
    byte[] blob;
    try
    {
      Long lh = (Long)key.getHandle();
      blob = storageKey.loadKeyData2(lh.longValue());
    }
    catch(CrystalException x)
    {
      // Code 13 from loading key data is treated as status 0 here and as "no model" in getModel.
      if( x.getCode() == 13 )
        return 0;

      throw x;
    }

    if( blob.length <= 0 ) 
      throw new RuntimeException("KeyData is incorrect");
      
    // The first byte of key data is the counter that storeKeyData resets to 16 and decrements on
    // each wrong PIN; a positive value gives status 1, zero or negative gives 3.
    if( blob[0] > 0 )
      return 1;
    else
      return 3;
  }

  /**
   * Метка, присвоенная носителю владельцем.
   *  @param key дескриптор ключа, хранящегося на носителе
   *  @return метку носителя
   */
  @Override
  public final String getLabel(TokenHandle key) throws TokenException
  {
    Long lh = (Long)key.getHandle();
    byte[] snum = storageKey.querySerialNumber2(lh.longValue());
    long val = 0;
    
    // Builds a number from the first five bytes as ASCII digits, e.g. bytes '0','0','4','2','7'
    // give 427, so leading zeros are dropped. Non-digit bytes give an arbitrary value, and fewer
    // than five bytes throw.
    for( int i = 0; i < 5; i++ )
      val = val * 10 + (((int)snum[i]) - 48);
    
    return Long.toString(val);
  }

  /** Возвращает описание драйвера (определяется вендором) */
  @Override
  public final String getDriverName() { return null; }
  
  /** Возвращает серийный номер устройства */
  @Override
  public final String getSerialNumber(TokenHandle key)  { return null; }

  /** Форматирует токен */
  @Override
  public final void logOut(TokenHandle key) throws TokenException
  {
    Long lh = (Long)key.getHandle();
    // Formatting comes before erasing the key data.
    storageKey.formatDevice(lh.longValue());
    storageKey.eraseKeyData2(lh.longValue());
  }
    
  /**
   * Возвращает название (номер) модели устройства;
   * если токен является инициализированным,
   * то возвращает номер модели,
   * а если токен является неинициализированным,
   * то возвращает null.
   *  @param key дескриптор ключа, хранящегося на носителе
   *  @return название (номер) модели устройства
   */
  @Override
  public final String getModel(TokenHandle key) throws TokenException
  {
    String model = "";
    Long lh = (Long)key.getHandle();
    byte[] blob;
    try
    {
      blob = storageKey.loadKeyData2(lh.longValue());
    }
    catch(CrystalException x)
    {
      if( x.getCode() == 13 ) 
        return null;
      throw x;
    }

    if( blob.length <= 0 ) 
      throw new RuntimeException("KeyData is incorrect");
    // Key data of one byte is the counter only, with no label, so the token counts as
    // uninitialised and null is returned.
    if( blob.length <= 1) return null;
    try { model = new String(blob, 1, blob.length - 1, "cp1251"); }
    catch(java.io.UnsupportedEncodingException x) { }
    
    return model; 
  }

  /**
   * Инициализирует неинициализированное устройство.
   * @param key дескриптор ключа
   * @param securedLabel пароль для входа на устройство
   * @param password значение PIN-кода для доступа к устройству
   * @throws TokenException если произошла ошибка обращения к токену
   */
  @Override
  public final void initializeToken(
    TokenHandle key, byte[] securedLabel, byte[] password) 
    throws TokenException
  {
    Long lh = (Long)key.getHandle();

    try
    {
      // Error code 2 on the first password change leads to logging on with securedLabel, setting
      // the password and logging off. Code 4 is rethrown as code 17, which mapCode turns into 210.
      storageKey.changePassword2(lh.longValue(), Asn1Util.digest32(password));
    }
    catch(CrystalException x)
    {
      if( x.getCode() == 2 )
      {
        storeKeyData(lh.longValue(), securedLabel);
        storageKey.changePassword2(lh.longValue(), Asn1Util.digest32(password));
        storageKey.logOff2(lh.longValue());
      }
      else if( x.getCode() == 4 ) 
        throw new CrystalException(17);
      else throw x;
    }
  }

  @Override
  public final void logIn(TokenHandle key) throws TokenException
  {
    String model = getModel(key);
    if( model == null ) 
      throw new TokenException(211);
  }

  /**
   * Производит аутентификацию субъекта для заданного носителя.
   * @param key дескриптор ключа, хранящегося на носителе
   * @param password пароль пользователя обращающегося к сессионной
   * таблице ключей
   */
  @Override
  public final KeyPairList openSession(TokenHandle key, byte[] password) 
    throws TokenException
  {
    Long lh = (Long)key.getHandle();

    // Calls logOff2 repeatedly until it throws, so that any nested logons are all dropped before
    // the new logon. Every Throwable ends the loop.
    try
    {
      while(true) storageKey.logOff2(lh.longValue()); 
    }
    catch(Throwable x) {}	
    
    // Logs on with the password; a wrong PIN decrements the counter in key data. See storeKeyData.
    storeKeyData(lh.longValue(), password);
    storageKey.provideStorageKey2(lh.longValue());
    
    return new KeyPairList(key);
  }

  /**
   * Сбрасывает статус аутентификации субъекта.
   * @param l список пар ключей
   */
  @Override
  public final void closeSession(KeyPairList l) throws TokenException
  {
    while(true)
    {
      try
      {
        Long lh = (Long)l.getConnection().getHandle();
        storageKey.logOff2(lh.longValue());
      }
      catch(Throwable x) { break; }
    }
  }
  
  /**
   * Возвращает число контейнеров с описанием пары ключей на носителе.
   * @return число контейнеров с описанием ключей
   * @throws TokenException если произошла ошибка обращения к токену
   */
  @Override
  public final int getObjectCount(KeyPairList l) throws TokenException
  {
    // The second container is checked only if the first exists, so there can never be an entry 1
    // without an entry 0.
    entries = new Vector();
  	  
  	KeyPairInfo entry;
  	if( (entry = buildEntry(l.getConnection(), 0)) != null )
  	{
  		entries.add(entry);
  		if( (entry = buildEntry(l.getConnection(), 1)) != null )
  			entries.add(entry);
  	}

  	return entries.size();
  }
  
  /**
   * Возвращает описание пары ключей на носителе.
   *  @param <code>i</code> номер контейнера с описанием
   *  @return экземпляр класса, описывающего ключи, 
   *  расположенный в заданном контейнере
   *  @throws TokenException если произошла ошибка обращения к токену
   */
  @Override
  public final KeyPairInfo getObject(KeyPairList l, int i)
    throws IllegalArgumentException, TokenException
  {
    // Valid indices are 0 to entries.size()-1 as built by the last getObjectCount.
    if( (i+1) > entries.size() || i < 0 )
      throw new IllegalArgumentException("Illegal argument i");

    return (KeyPairInfo)entries.get(i);
  }
  
  /**
   * Возвращает число свободных пар ключей на носителе.
   * @return число свободных пар ключей на носителе
   * @throws TokenException если произошла ошибка обращения к токену
   */
  @Override
  public final int getFreeCount(KeyPairList l) throws TokenException
  {
    Long lh = (Long)l.getConnection().getHandle();	  
    int ret = 1;

    // When slot 0 has no keys, the placeholder keys are installed first and 0 is returned;
    // generated keys are then applied as private. Otherwise 1 is returned and keys are only
    // generated.
    if( ! storageKey.isKeysPresent2(lh.longValue(), 0) )
    {
      storageKey.setLongtermKeys2(lh.longValue(), defaultKeyA, defaultKeyA);
      ret = 0;
    }

    storageKey.generateKeys2(lh.longValue(), defaultKeyB, 
      33);

    if(ret == 0) storageKey.applyPrivateKey2(lh.longValue());

    return ret;
  }
  
  /**
   * Сохраняет на носителе данные, описывающие пару ключей.
   * @param <code>i</code> номер контейнера, в который осуществляется запись
   * @param kind тип ключа
   * @param keyID идентификатор ключа
   * @param label метка ключа
   * @throws TokenException если произошла ошибка обращения к носителю
   */
  @Override
  public final void createObject(KeyPairList l, int i,
    int kind, long keyID, String label) throws TokenException
  {
    Long lh = (Long)l.getConnection().getHandle();
    
    byte[] blob = storageKey.loadKeyData2(lh.longValue());
    if( blob.length <= 0 ) 
      throw new RuntimeException("KeyData is incorrect");

    byte[] clabel = Asn1Util.toCp1251Bytes(label);
    // New key data: byte 0 keeps the existing counter, and bytes 1 onwards hold the label in
    // cp1251, the layout getModel decodes.
    byte[] nblob = new byte[clabel.length + 1];
    System.arraycopy(clabel, 0, nblob, 1, clabel.length);
    nblob[0] = blob[0];

  	storageKey.storeKeyData2(lh.longValue(), nblob);
  	
    // Запись ключа
    
    byte[] b = Asn1Util.longToBytes(keyID);
    byte[] k = new byte[20];
    byte[] cur = storageKey.loadUserData2(
      lh.longValue(), 20);
    System.arraycopy(cur, 0, k, 0, cur.length);

    // User data layout (20 bytes): 0-7 key ID of container 0, 8-15 key ID of container 1, 16-19
    // key kind. Any other i leaves the IDs unchanged.
    if( i == 0 ) System.arraycopy(b, 0, k, 0, 8);
    else
    if( i == 1 ) System.arraycopy(b, 0, k, 8, 8);

    storageKey.storeUserData2(lh.longValue(), k);

    b = Asn1Util.intToBytes(kind);
    // Copying into a fresh 20-byte array pads shorter stored data with zeros before the kind is
    // written at offset 16. A stored block longer than 20 bytes would overflow the copy.
    k = new byte[20];
    byte[] old = storageKey.loadUserData2(
      lh.longValue(), 20);
    System.arraycopy(old, 0, k, 0, old.length);

    System.arraycopy(b, 0, k, 16, 4);
  	
    storageKey.storeUserData2(lh.longValue(), k);
  }
  
  /**
   * Удаляет информацию, описывающую пару ключей, хранящейся на носителе.
   * @throws TokenException если произошла ошибка обращения к носителю
   * или операция не разрешена текущим статусом субъекта
   */
  @Override
  public final void deleteObject(KeyPairList l, int i) throws TokenException
  {
  	throw new RuntimeException("unimplemented method");
  }
  
  /**
   * Возвращает в формате ASN.1 открытый ключ из заданной пары.
   * @param i номер пары ключей, открытую часть которой надо вернуть
   */
  @Override
  public final byte[] getObjectData(KeyPairList l, int i) throws TokenException
  {
  	if( i != 0 && i != 1 ) 
  	  throw new IllegalArgumentException("Illegal key identifier");
  	  
    Long lh = (Long)l.getConnection().getHandle();
    
    // Container 1 is read by temporarily activating the future keys; they are deactivated again
    // after the public key is recovered. An exception in between leaves them active.
    if( i == 1 ) storageKey.activateFutureKeys2(
    	lh.longValue(), 0);
    	
    byte[] blob = storageKey.recoverPublicKey2(lh.longValue());
  	
    if( i == 1 ) storageKey.deactivateFutureKeys2(lh.longValue());
    	
    return blob;
  }

  @Override
  final public byte[][] readBuffers(KeyPairList l, int i)
  {
    throw new RuntimeException("Unsupported method");
  }

  //----------------------------------------------------------------------
  

  private static long readEntryValue(long h, int i) throws CrystalException
  {
    byte[] k = storageKey.loadUserData2(h, 20);

    byte[] b = new byte[8];

    if( i == 0 )
    {
      // A short user data block reads as key ID 0, and ID 0 means "no key in this container".
      if( k.length < 8 ) return 0;
      System.arraycopy(k, 0, b, 0, 8);
    }
    else 
    if( i == 1 )
    {
      if( k.length < 16 ) return 0;
      System.arraycopy(k, 8, b, 0, 8);
    }

    return Asn1Util.bytesToLong(b);
  }
    
  private boolean hasSecondKey(long h)
  {
    try
    {
    	long val;
      if((val = readEntryValue(h, 1)) != 0) return true;
    }
    catch(CrystalException x) { return false; }

    return false;
  }

  private boolean hasFirstKey(long h)
  {
    try
    {
      long val;
      if((val = readEntryValue(h, 0)) != 0) return true;
    }
    catch(CrystalException x) { return false; }

    return false;
  }

  private void storeKeyData(long h, byte[] digest) throws TokenException
  {
    try
    {
      storageKey.logOn2(h, Asn1Util.digest32(digest));
      byte[] blob = storageKey.loadKeyData2(h);
      
      if( blob.length <= 0 ) 
      	throw new RuntimeException("KeyData is incorrect");
      // A successful logon resets the retry counter in key data byte 0 to 16.
      blob[0] = 16;

      storageKey.storeKeyData2(h, blob);
    }
    catch(CrystalException x)
    {
      if(x.getCode() == 3) // wrong pin code
      {
        byte[] blob = storageKey.loadKeyData2(h);
        
        if( blob.length <= 0 ) 
        	throw new RuntimeException("KeyData is incorrect");
        
        // On a wrong PIN the counter is decremented only while positive. Reaching 0 raises 209;
        // otherwise 202 is raised carrying the remaining attempts, e.g. 16 becomes 15.
        byte errCode = 0;
        if(blob[0] > 0)
        {
          errCode = --blob[0];
          storageKey.storeKeyData2(h, blob);
        }

        if(errCode == 0)
          throw new TokenException(209);

        throw new TokenException(202, errCode);
      }
      
      throw x;
    }
  }

  /**
   * Возвращает описание пары закрытый/открытый ключ из заданного контейнера.
   */

  private KeyPairInfo buildEntry(TokenHandle key, int idx) throws TokenException
  {
  	Integer maxIndex = null;
    Long lh = (Long)key.getHandle();
    
    if(idx == 0 && !hasFirstKey(lh.longValue()))
      return null;
    if(idx == 1 && !hasSecondKey(lh.longValue()))
      return null; 

    
    String label = "";
    String algo = "";
    int generated = -1;

    try 
    {
      long keyID = readEntryValue(lh.longValue(), idx);
      byte[] blob = storageKey.loadUserData2(lh.longValue(), 20);

      // Kind is -1 when user data is shorter than 20 bytes, since offset 16-19 is missing.
      if(blob.length < 20) generated = -1;
      else 
      {
        byte[] k = new byte[4];
        System.arraycopy(blob, 16, k, 0, 4);
        generated = Asn1Util.bytesToInt(k);
      }

      // The token label from key data is used as the entry label; any TokenException while
      // building the entry drops the entry instead of failing.
      label = getModel(key);
      algo = getLibraryVersion();        
      KeyPairInfo entry = new KeyPairInfo(idx, label, generated, algo, keyID);
      if(idx == 0 && hasSecondKey(lh.longValue())) maxIndex = new Integer(1);       
      
      return entry;
    }
    catch(TokenException x) { return null; }
  }

  @Override
  final public int findObject(KeyPairList l, byte[] pubkey) throws TokenException
  {
  	// Delegates to getFreeCount, so it has the same key-generation side effects and ignores
  	// pubkey.
  	return getFreeCount(l);
  }

  /**
   * Возвращает BLOB-обьект, сформированный из параметров по умолчанию.
   */
  @Override
  final public byte[] readData(KeyPairList l, int idx) throws TokenException
  {
    // Always returns the same encoded parameters, whatever the container index.
    return SignatureParamsCodec.buildAlgorithmId(
      AttributeOids.OID_1_3_1_1, ECDomain.domain257B, SBox.sboxSetA).encode();
  }

  /**
   * Сохраняет на носителе данные, представляющие собой BLOB-обьект.
   */
  @Override
  final public void fillBuffers(KeyPairList l, int i, byte[][] data)
    throws TokenException
  {
    throw new RuntimeException("Unsupported method");
  }
}
