/*
 * Exposes the Integra cards found by IntegraTokenSystem to the token framework as TokenDevice
 * objects, cached by device name in static state shared by every instance. listConnectedDevices
 * takes a card count from the provider, re-enumerating readers when DeviceManager.needsRescan() is
 * true. It calls refreshDevices when that count differs from deviceCount or a rescan is requested.
 * refreshDevices keeps a cached device only if its label still reads and the provider accepts its
 * handle for the same index; otherwise it opens a new handle and keeps it only if the session
 * check passes. cleanUp logs out and releases every cached device and empties the cache.
 */
package com.melrinia.security.token.melrinia.integra;

import com.melrinia.security.token.DeviceManager;
import com.melrinia.security.token.TokenDevice;
import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;
import com.melrinia.security.token.TokenProvider;
import com.melrinia.security.token.TokenSession;
import com.melrinia.security.token.melrinia.integra.card.CardKeyManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class IntegraTokenDeviceHelper implements TokenProvider
{
    /**
     * Stays null until isDriverInstalled first runs, then keeps that answer for the life of the
     * class.
     */
    private static Boolean driverInstalled = null;
    /**
     * Maps the name from provider.getDeviceName to its TokenDevice; refreshDevices and cleanUp
     * swap in a new map rather than editing this one.
     */
    private static HashMap handles = new HashMap();
    /**
     * Counts the devices seen by the last refresh, rejected ones included, so listConnectedDevices
     * can tell whether the card count changed.
     */
    private static int deviceCount = 0;
    private static IntegraTokenSystem provider;

    @Override
    public int getOrder()
    {
        return 25;
    }

    @Override
    public String getName()
    {
        // Needs provider from the static initializer; with vendor "MELRINIA" this yields "MELRINIA
        // - Integra, iToken".
        return provider.getVendorName() + " - " + "Integra, iToken";
    }

    @Override
    public synchronized boolean isDriverInstalled()
    {
        if (driverInstalled == null)
        {
            // getInstance is called only for its side effect before the static isSupported query;
            // its return value is discarded.
            CardKeyManager.getInstance();
            driverInstalled = CardKeyManager.isSupported();
        }
        return driverInstalled.booleanValue();
    }

    @Override
    public synchronized TokenDevice[] listConnectedDevices() throws TokenException
    {
        // On a rescan enumerateDevices rebuilds the provider's card list and returns its size;
        // otherwise getConnectedCount reports the size left by the previous enumeration.
        int length = (DeviceManager.needsRescan()) ? IntegraTokenDeviceHelper.provider.enumerateDevices() : IntegraTokenDeviceHelper.provider.getConnectedCount();
        // For example, deviceCount 2 and length 2 with no rescan pending means the cached map is
        // returned untouched.
        if ((length != IntegraTokenDeviceHelper.deviceCount) || (DeviceManager.needsRescan()))
        {
            refreshDevices(length);
        }
        // The result can be shorter than length because failed or rejected cards are not in the
        // map; its order follows HashMap iteration, not reader index.
        TokenDevice[] array = new TokenDevice[IntegraTokenDeviceHelper.handles.size()];
        int n = 0;
        final Iterator<TokenDevice> iterator = IntegraTokenDeviceHelper.handles.values().iterator();
        while (iterator.hasNext())
        {
            array[n] = iterator.next();
            ++n;
        }
        return array;
    }

    @Override
    public void reset()
    {
    }

    public void cleanUp()
    {
        for (final TokenDevice d : (Collection<TokenDevice>) IntegraTokenDeviceHelper.handles.values())
        {
            final TokenDevice tokenDevice = d;
            final TokenSession session = tokenDevice.getSession();
            // Ends any logged-in session before its handle is given back to the provider.
            if (session.isLoggedIn())
            {
                session.logout();
            }
            IntegraTokenDeviceHelper.provider.releaseHandle(tokenDevice.getHandle());
        }
        IntegraTokenDeviceHelper.handles = new HashMap();
        // With zero, the next listConnectedDevices rebuilds the cache whenever a card is present;
        // with no cards the counts match and the empty map is returned.
        IntegraTokenDeviceHelper.deviceCount = 0;
    }

    private static int refreshDevices(final int n) throws TokenException
    {
        final HashMap<String, TokenDevice> hashMap = new HashMap<String, TokenDevice>();
        int rejectedCount = 0;
        for (int i = 0; i < n; ++i)
        {
            String deviceName = null;
            TokenDevice tokenDevice = null;
            TokenHandle handle = null;
            try
            {
                // A TokenException here skips index i entirely, so that card is neither kept nor
                // counted.
                deviceName = IntegraTokenDeviceHelper.provider.getDeviceName(i);
                tokenDevice = (TokenDevice) IntegraTokenDeviceHelper.handles.get(deviceName);
            }
            catch (TokenException ex)
            {
                continue;
            }
            catch (Throwable t)
            {
            }
            try
            {
                if (tokenDevice != null)
                {
                    // A cached device that no longer answers is opened again
                    try
                    {
                        // getLabel serves as a liveness probe, because the provider reads it from
                        // the card session.
                        tokenDevice.getLabel();
                    }
                    catch (IllegalStateException | TokenException ex)
                    {
                        IntegraTokenDeviceHelper.provider.releaseHandle(tokenDevice.getHandle());
                        tokenDevice = null;
                    }
                }
                // Reuse also needs checkHandle to confirm that the cached handle still belongs to
                // the card now at index i.
                if (tokenDevice != null && IntegraTokenDeviceHelper.provider.checkHandle(i, tokenDevice.getHandle()))
                {
                    hashMap.put(deviceName, tokenDevice);
                }
                else
                {
                    if (tokenDevice != null)
                    {
                        IntegraTokenDeviceHelper.provider.releaseHandle(tokenDevice.getHandle());
                    }
                    handle = IntegraTokenDeviceHelper.provider.createHandle(i);
                    final TokenDevice newDevice = new TokenDevice(IntegraTokenDeviceHelper.provider, handle);
                    if (deviceName != null)
                    {
                        if (IntegraTokenDeviceHelper.provider.isSessionOpen(handle))
                        {
                            hashMap.put(deviceName, newDevice);
                        }
                        else
                        {
                            // Rejected devices still count towards the cached device count
                            ++rejectedCount;
                            IntegraTokenDeviceHelper.provider.releaseHandle(handle);
                        }
                    }
                }
            }
            catch (TokenException ex)
            {
                // The card at this index is dropped, and a handle opened in this pass is released.
                if (handle != null)
                {
                    IntegraTokenDeviceHelper.provider.releaseHandle(handle);
                }
            }
        }
        (IntegraTokenDeviceHelper.handles = new HashMap()).putAll(hashMap);
        // Example: 3 cards with 2 kept and 1 rejected gives a map of 2 and deviceCount 3, so a
        // later call that sees 3 cards skips the refresh.
        return IntegraTokenDeviceHelper.deviceCount = IntegraTokenDeviceHelper.handles.size() + rejectedCount;
    }

    static
    {
        provider = IntegraTokenSystem.getInstance();
    }
}
