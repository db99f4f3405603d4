/*
 * Provides Crystal tokens to the generic token layer by counting them through CrystalToken,
 * opening each one, and caching TokenDevice wrappers in a static Vector. listConnectedDevices
 * rebuilds that cache through refreshDevices whenever the device count differs from the cached
 * size. A rebuild reuses existing wrappers whose handle matches. Driver availability is queried
 * once and then cached. cleanUp closes every cached device's session and device, then empties the
 * cache.
 */
package com.melrinia.security.token.iit.crystal1;

import com.melrinia.security.token.TokenDevice;
import com.melrinia.security.token.TokenHandle;
import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenProvider;
import com.melrinia.security.token.KeyPairList;

import java.util.Vector;

/**
 * Хэлпер класс для обеспечения доступа к непосредственно токенам. 
 * Реализует функциональность по поиску токенов.
 */

public class CrystalTokenDeviceHelper
implements TokenProvider 
{
		
	/**
	 * This shared driver supplies the names for getName and is handed to each new TokenDevice and
	 * to the session closes in cleanUp.
	 */
	private static CrystalToken crystalDriver = CrystalToken.getInstance();
	/**
	 * Cписок подключеных токенов.
	 */
	private static Vector connectedDevices = new Vector();

	/**
	 * Флаг указывающий на доступность драйвера устройств.<br>
	 * Если флаг не выставлен (значение == null), то состояние драйвера 
	 * не проверено и будет запрошено у драйвера.
	 */
	private static Boolean driverInstalled = null;

	public CrystalTokenDeviceHelper()
	{
	}

	@Override
	public int getOrder()
	{
		return 5;
	}

	@Override
	public String getName()
	{
		return crystalDriver.getVendorName() + " - " + crystalDriver.getProductName(null);
	}

	@Override
	public synchronized boolean isDriverInstalled()
	{
		// Availability is queried only once; later calls return the cached answer.
		if (driverInstalled == null)
		{
			CrystalToken.getInstance();

			driverInstalled = new Boolean(CrystalToken.isAvailable3());
		}
		return driverInstalled.booleanValue();
	}

	private static TokenDevice findConnectedDevice(Vector vecConnectedDevices, TokenHandle handle) 
	throws TokenException 
	{
		TokenDevice connectedDevice;
		for (int i = 0; i < vecConnectedDevices.size(); i++)
		{
			connectedDevice = (TokenDevice) vecConnectedDevices.get(i);
			// Devices are matched by comparing getHandle() values with ==; when nothing matches,
			// including for an empty vector, null is returned.
			if (connectedDevice.getHandle().getHandle() == handle.getHandle()) 
			{
				return connectedDevice; 
			}
		}
		return null;
	}

	/**
	 * Поиск подключенных токенов. Результат сохраняется в {@linkplain #connectedDevices },
	 * после чего возвращается число полученных токенов.
	 */
	private static synchronized int refreshDevices() throws TokenException
	{
		int countKeys = CrystalToken.countKeys();
		Vector vecConnectedDevices = new Vector();
		try
		{
			TokenHandle tokenHandle;

			for (int i=0; i < countKeys; i++)
			{
				// Each index below countKeys is opened again; a known device with the same handle
				// keeps its existing TokenDevice object.
				tokenHandle = CrystalToken.openDevice(i);

				TokenDevice device;
				if ((device = findConnectedDevice(connectedDevices, tokenHandle)) != null)
					vecConnectedDevices.add(device);
				else 
					vecConnectedDevices.add( new TokenDevice(crystalDriver, tokenHandle) );
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// An exception inside the loop is only printed, so the cache may hold fewer devices than
		// countKeys while countKeys is still returned.
		connectedDevices = vecConnectedDevices;

		return countKeys;
	}

	@Override
	public synchronized TokenDevice[] listConnectedDevices()
	throws TokenException
	{
		int countKeys = CrystalToken.countKeys();

		// Если общая кол-во подключеных токенов отличается от известного, то обновить список устройств
		if (countKeys != connectedDevices.size()) refreshDevices();			

		TokenDevice _connectedDevices[] = new TokenDevice[connectedDevices.size()];
		for (int i=0; i < connectedDevices.size(); i++)
		{
			_connectedDevices[i] = (TokenDevice)(connectedDevices.elementAt(i));
		}

		return _connectedDevices;
	}

	@Override
	public void reset()
	{
	}

	public void cleanUp()
	{
		for(int i = 0; i < connectedDevices.size(); i++)
		{
			TokenDevice device = (TokenDevice)connectedDevices.elementAt(i);
			try
			{
				// A failed session close is ignored, so the device is still closed and the loop
				// continues.
				crystalDriver.closeSession(new KeyPairList(device.getHandle()));
			} catch (TokenException e) 
			{
			}
			device.getDriver();
			CrystalToken.closeDevice(device.getHandle());
		}			
		// With an empty cache, the next listConnectedDevices call rebuilds the list whenever at
		// least one token is counted.
		connectedDevices = new Vector();
	}		
}
