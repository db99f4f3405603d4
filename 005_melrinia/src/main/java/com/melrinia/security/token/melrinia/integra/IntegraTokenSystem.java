/*
 * Singleton driver that picks Integra cards out of the framework's reader terminals and serves
 * token operations through two back ends. CardKeyManager (cardLibrary) works on a handle's
 * CardSession, and the APDU DeviceManager (sessionFactory) works on its DeviceContext.
 * enumerateDevices fills the cards vector by ATR matching. getDeviceName, createHandle and
 * checkHandle index into that vector, so their indices hold only until the next enumeration.
 * Key-pair operations pick a back end per key id via cardLibrary.isValidKeyId, and the
 * synchronized methods share the single instance's lock.
 */
package com.melrinia.security.token.melrinia.integra;

import com.melrinia.security.token.KeyPairInfo;
import com.melrinia.security.token.KeyPairList;
import com.melrinia.security.token.TokenDriver;
import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;
import com.melrinia.security.token.melrinia.integra.apdu.DeviceManager;
import com.melrinia.security.token.melrinia.integra.card.CardKeyManager;

import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import javax.smartcardio.Card;

public final class IntegraTokenSystem extends TokenDriver
{
    /**
     * Created in the static initializer, so it is set before getInstance can first be called.
     */
    private static IntegraTokenSystem instance;
    private static CardKeyManager cardLibrary;
    private static DeviceManager sessionFactory;
    /**
     * Holds the Card objects from the last enumerateDevices; a card's position here is the device
     * index that IntegraTokenDeviceHelper passes back.
     */
    private final Vector cards;
    /**
     * Each pattern pairs with the mask of the same length: an ATR matches when every byte ANDed
     * with its mask byte equals the pattern byte.
     */
    private static final byte[] atrPatternUsb;
    private static final byte[] atrPatternToken;
    private static final byte[] atrMaskUsb;
    private static final byte[] atrMaskToken;

    private IntegraTokenSystem()
    {
        this.cards = new Vector();
    }

    public static IntegraTokenSystem getInstance()
    {
        return IntegraTokenSystem.instance;
    }

    @Override
    public final String getVendorName()
    {
        return "MELRINIA";
    }

    @Override
    public final int getSlotCount()
    {
        // Reports the smaller of the two back ends' limits.
        return Math.min(IntegraTokenSystem.cardLibrary.getMaxNameLength(), IntegraTokenSystem.sessionFactory.getMaxSessions());
    }

    @Override
    public final boolean isAvailable()
    {
        return false;
    }

    @Override
    public final int getMaxDevices()
    {
        return -1;
    }

    @Override
    public final String getLibraryVersion()
    {
        return "DEFAULT_ANY";
    }

    public final synchronized int getConnectedCount()
    {
        return this.cards.size();
    }

    protected final synchronized void releaseHandle(final TokenHandle tokenHandle)
    {
        final IntegraTokenHandle integraTokenHandle = (IntegraTokenHandle)tokenHandle;
        // Both halves of the handle are released, the card session first and then the device
        // context.
        IntegraTokenSystem.cardLibrary.release(integraTokenHandle.cardHandle);
        IntegraTokenSystem.sessionFactory.cleanUp2(integraTokenHandle.session);
    }

    public final synchronized TokenHandle createHandle(final int n) throws TokenException
    {
        // n must be an index from the last enumeration; an index past the vector's end makes
        // Vector.get throw ArrayIndexOutOfBoundsException.
        final Card card = (Card) this.cards.get(n);
        // The card session and the device context are opened on the same Card, so one handle
        // drives both back ends for that card.
        return new IntegraTokenHandle(IntegraTokenSystem.cardLibrary.openSession(card), IntegraTokenSystem.sessionFactory.getDeviceContext2(card));
    }

    public final synchronized boolean checkHandle(final int index, final TokenHandle tokenHandle) throws TokenException
    {
        return IntegraTokenSystem.sessionFactory.checkDeviceContext2((Card) this.cards.get(index), ((IntegraTokenHandle)tokenHandle).session);
    }

    @Override
    public final synchronized int getStatus(final TokenHandle tokenHandle) throws TokenException
    {
        final IntegraTokenHandle integraTokenHandle = (IntegraTokenHandle)tokenHandle;
        // Both back ends are queried before any comparison, so an exception from either
        // propagates.
        final int recordCount = IntegraTokenSystem.cardLibrary.getRecordCount(integraTokenHandle.cardHandle);
        final int state2 = IntegraTokenSystem.sessionFactory.getState2(integraTokenHandle.session);
        if (state2 == 2)
        {
            return 2;
        }
        // Example: recordCount 1 with state2 0 gives 1, and state2 2 gives 2 whatever recordCount
        // is.
        if (recordCount == 1 || state2 == 1)
        {
            return 1;
        }
        return 0;
    }

    @Override
    public final String getTypeName(final TokenHandle tokenHandle)
    {
        final byte[] atr = ((IntegraTokenHandle)tokenHandle).session.getChannel().getCard().getATR().getBytes();
        final byte[] masked = new byte[atr.length];
        // Only the 20-byte token pattern is checked here; any other length, including a 24-byte
        // ATR accepted by the USB pattern in enumerateDevices, is reported as "Smart card".
        if (masked.length == IntegraTokenSystem.atrPatternToken.length)
        {
            for (int i = 0; i < masked.length; ++i)
            {
                masked[i] = (byte)(atr[i] & IntegraTokenSystem.atrMaskToken[i]);
            }
            if (Arrays.equals(masked, IntegraTokenSystem.atrPatternToken))
            {
                return "USB-Token";
            }
        }
        return "Smart card";
    }

    @Override
    public final String getProductName(final TokenHandle tokenHandle)
    {
        try
        {
            return ((IntegraTokenHandle)tokenHandle).session.getIdentifier();
        }
        catch (TokenException ex)
        {
            // A failed identifier read yields null instead of an exception.
            return null;
        }
    }

    @Override
    public final String getStorageName()
    {
        return "integra";
    }

    @Override
    public final synchronized String getLabel(final TokenHandle tokenHandle) throws TokenException
    {
        // The label is the device context's serial number, and getDeviceHelper uses it as a
        // liveness probe.
        return ((IntegraTokenHandle)tokenHandle).session.getSerialNumber();
    }

    @Override
    public final synchronized String getSerialNumber(final TokenHandle tokenHandle) throws TokenException
    {
        // The value returned is the device context's firmware version string.
        return IntegraTokenSystem.sessionFactory.getFirmwareVersion2(((IntegraTokenHandle)tokenHandle).session);
    }

    @Override
    public final synchronized String getDriverName()
    {
        return null;
    }

    @Override
    public final synchronized void logOut(final TokenHandle tokenHandle) throws TokenException
    {
        final IntegraTokenHandle integraTokenHandle = (IntegraTokenHandle)tokenHandle;
        IntegraTokenSystem.cardLibrary.resetKeys(integraTokenHandle.cardHandle);
        IntegraTokenSystem.sessionFactory.format2(integraTokenHandle.session);
    }

    @Override
    public final synchronized String getModel(final TokenHandle tokenHandle) throws TokenException
    {
        final IntegraTokenHandle integraTokenHandle = (IntegraTokenHandle)tokenHandle;
        // The card library supplies the name only when the device context returns null.
        String model = IntegraTokenSystem.sessionFactory.getName2(integraTokenHandle.session);
        if (model == null)
        {
            model = IntegraTokenSystem.cardLibrary.readName(integraTokenHandle.cardHandle);
        }
        return model;
    }

    @Override
    public final synchronized void initializeToken(final TokenHandle tokenHandle, final byte[] oldValue, final byte[] newValue) throws TokenException
    {
        final IntegraTokenHandle integraTokenHandle = (IntegraTokenHandle)tokenHandle;
        // The device context is changed first, so an exception there leaves the card library
        // untouched.
        IntegraTokenSystem.sessionFactory.changePin3(integraTokenHandle.session, oldValue, newValue);
        try
        {
            IntegraTokenSystem.cardLibrary.importKeys(integraTokenHandle.cardHandle, oldValue, newValue);
        }
        catch (TokenException ex)
        {
            ex.toString();
        }
    }

    @Override
    public final synchronized void logIn(final TokenHandle tokenHandle) throws TokenException
    {
        final IntegraTokenHandle integraTokenHandle = (IntegraTokenHandle)tokenHandle;
        try
        {
            IntegraTokenSystem.sessionFactory.checkAnyKeyStored2(integraTokenHandle.session);
        }
        catch (TokenException ex)
        {
            // Status 211 is answered by requireName on the card session; any other status is
            // rethrown.
            if (ex.getStatusCode() == 211)
            {
                IntegraTokenSystem.cardLibrary.requireName(integraTokenHandle.cardHandle);
            }
            else
            {
                throw ex;
            }
        }
    }

    @Override
    public final synchronized KeyPairList openSession(final TokenHandle tokenHandle, final byte[] array) throws TokenException
    {
        final IntegraTokenHandle integraTokenHandle = (IntegraTokenHandle)tokenHandle;
        boolean contextOpened = false;
        boolean cardAuthenticated = false;
        // Example traces: state2 1 with recordCount 0 opens only the context and returns; state2 0
        // with recordCount 2 throws 208; state2 0 with recordCount 0 throws 211.
        final int state2 = IntegraTokenSystem.sessionFactory.getState2(integraTokenHandle.session);
        if (state2 == 1)
        {
            IntegraTokenSystem.sessionFactory.openSession3(integraTokenHandle.session, array);
            contextOpened = true;
        }
        else if (state2 == 2)
        {
            throw new TokenException(208);
        }
        final int recordCount = IntegraTokenSystem.cardLibrary.getRecordCount(integraTokenHandle.cardHandle);
        if (recordCount == 1)
        {
            try
            {
                IntegraTokenSystem.cardLibrary.authenticate(integraTokenHandle.cardHandle, array);
                cardAuthenticated = true;
                if (!contextOpened)
                {
                    // When the context was not opened above, the card's stored name is passed as
                    // the old value and array as the new one, and then the context is opened with
                    // array.
                    IntegraTokenSystem.sessionFactory.changePin3(integraTokenHandle.session, IntegraTokenSystem.cardLibrary.readName(integraTokenHandle.cardHandle), array);
                    IntegraTokenSystem.sessionFactory.openSession3(integraTokenHandle.session, array);
                }
            }
            catch (TokenException ex)
            {
                // On status 210 whatever this call managed to open is released; the flags show
                // which parts were opened.
                if (ex.getStatusCode() == 210)
                {
                    if (contextOpened)
                    {
                        IntegraTokenSystem.sessionFactory.cleanUp2(integraTokenHandle.session);
                    }
                    if (cardAuthenticated)
                    {
                        IntegraTokenSystem.cardLibrary.release(integraTokenHandle.cardHandle);
                    }
                }
                // Only status 202 with the context already open is absorbed, and the list is then
                // returned with the context as the open side.
                if (ex.getStatusCode() != 202 || !contextOpened)
                {
                    throw ex;
                }
            }
        }
        else if (!contextOpened)
        {
            throw new TokenException((recordCount == 2 || recordCount == 3) ? 208 : 211);
        }
        return new KeyPairList(tokenHandle);
    }

    @Override
    public final synchronized void closeSession(final KeyPairList list) throws TokenException
    {
        // The device context is closed before the card library disconnects the list.
        IntegraTokenSystem.sessionFactory.closeSession3(list);
        IntegraTokenSystem.cardLibrary.disconnect(list);
    }

    @Override
    public final synchronized int getObjectCount(final KeyPairList list) throws TokenException
    {
        // The list is refilled from scratch: card keys when the card handle is logical, then
        // context key pairs when the session has a secure channel, and the total of both is
        // returned.
        list.clearKeyPairInfos();
        final IntegraTokenHandle integraTokenHandle = (IntegraTokenHandle)list.getConnection();
        if (integraTokenHandle.cardHandle.isLogical())
        {
            list.addKeyPairInfos(IntegraTokenSystem.cardLibrary.listKeys(integraTokenHandle.cardHandle));
        }
        if (integraTokenHandle.session.isSecureChannel())
        {
            list.addKeyPairInfos(IntegraTokenSystem.sessionFactory.enumKeypairs2(integraTokenHandle.session));
        }
        return list.getKeyPairInfoCount();
    }

    @Override
    public final KeyPairInfo getObject(final KeyPairList list, final int n) throws IllegalArgumentException
    {
        // Not synchronized; it reads the entries cached in the list by the last getObjectCount.
        return list.getKeyPairInfo2(n);
    }

    @Override
    public final synchronized int getFreeCount(final KeyPairList list) throws TokenException
    {
        return IntegraTokenSystem.sessionFactory.generateDefaultKeypair(list);
    }

    @Override
    public final int findObject(final KeyPairList list, final byte[] array) throws TokenException
    {
        if (array == null)
        {
            // A null array routes to getFreeCount; any other array goes to generateKeypair2.
            return this.getFreeCount(list);
        }
        return IntegraTokenSystem.sessionFactory.generateKeypair2(list, array);
    }

    @Override
    public final byte[] readData(final KeyPairList list, final int keyId) throws TokenException
    {
        // For key ids that cardLibrary accepts, the default key is returned whatever the id; all
        // other ids go to the device context.
        if (IntegraTokenSystem.cardLibrary.isValidKeyId(keyId))
        {
            return IntegraTokenSystem.cardLibrary.getDefaultKey();
        }
        return IntegraTokenSystem.sessionFactory.getKeypairParams2(list, keyId);
    }

    @Override
    public final void fillBuffers(final KeyPairList list, final int keyId, final byte[][] array) throws TokenException
    {
        // Card-library key ids are ignored here without error; readBuffers returns null for the
        // same ids.
        if (!IntegraTokenSystem.cardLibrary.isValidKeyId(keyId))
        {
            IntegraTokenSystem.sessionFactory.setCertList2(list, keyId, array);
        }
    }

    @Override
    public final byte[][] readBuffers(final KeyPairList list, final int keyId) throws TokenException
    {
        if (IntegraTokenSystem.cardLibrary.isValidKeyId(keyId))
        {
            return null;
        }
        return IntegraTokenSystem.sessionFactory.getCertList(list, keyId);
    }

    @Override
    public final synchronized void createObject(final KeyPairList list, final int keyId, final int option, final long value, final String name) throws TokenException
    {
        // Card-library key ids are written on the card session; every other id is stored through
        // the device context.
        if (IntegraTokenSystem.cardLibrary.isValidKeyId(keyId))
        {
            IntegraTokenSystem.cardLibrary.writeKey(list, keyId, option, value, name);
            return;
        }
        IntegraTokenSystem.sessionFactory.storePrivateKey2(list, keyId, option, value, name);
    }

    @Override
    public final synchronized void deleteObject(final KeyPairList list, final int keyId) throws TokenException
    {
        if (IntegraTokenSystem.cardLibrary.isValidKeyId(keyId))
        {
            IntegraTokenSystem.cardLibrary.deleteKey(list, keyId);
            return;
        }
        IntegraTokenSystem.sessionFactory.removePrivateKey2(list, keyId);
    }

    @Override
    public final synchronized byte[] getObjectData(final KeyPairList list, final int keyId) throws TokenException
    {
        if (IntegraTokenSystem.cardLibrary.isValidKeyId(keyId))
        {
            return IntegraTokenSystem.cardLibrary.readPublicKey(list, keyId);
        }
        return IntegraTokenSystem.sessionFactory.getPublicKey2(list, keyId);
    }

    protected final synchronized String getDeviceName(final int n) throws TokenException
    {
        // The serial number read from the card at index n becomes the cache key in
        // IntegraTokenDeviceHelper.
        return IntegraTokenSystem.sessionFactory.getSerialNumber2((Card) this.cards.get(n));
    }

    protected final int enumerateDevices() throws TokenException
    {
        // Clearing first invalidates every index handed out before, which is why
        // IntegraTokenDeviceHelper refreshes after a rescan.
        this.cards.clear();
        for (final String terminalName : (Set<String>) com.melrinia.security.token.DeviceManager.getTerminalNames(-1))
        {
            final Card card = com.melrinia.security.token.DeviceManager.getCard(terminalName);
            if (card != null)
            {
                // Only cards whose masked ATR matches a known Integra pattern are accepted
                boolean matches = false;
                if (card != null)
                {
                    final byte[] atr = card.getATR().getBytes();
                    final byte[] masked = new byte[atr.length];
                    // The USB pattern is tried first; the token pattern is tried only if that
                    // fails, and a pattern is skipped when its length differs from the ATR's.
                    if (masked.length == IntegraTokenSystem.atrPatternUsb.length)
                    {
                        for (int i = 0; i < masked.length; ++i)
                        {
                            masked[i] = (byte)(atr[i] & IntegraTokenSystem.atrMaskUsb[i]);
                        }
                        matches = Arrays.equals(masked, IntegraTokenSystem.atrPatternUsb);
                    }
                    if (!matches && masked.length == IntegraTokenSystem.atrPatternToken.length)
                    {
                        for (int j = 0; j < masked.length; ++j)
                        {
                            masked[j] = (byte)(atr[j] & IntegraTokenSystem.atrMaskToken[j]);
                        }
                        matches = Arrays.equals(masked, IntegraTokenSystem.atrPatternToken);
                    }
                }
                if (matches)
                {
                    this.cards.add(card);
                    // Each accepted terminal has its reference count raised in the framework's
                    // DeviceManager.
                    com.melrinia.security.token.DeviceManager.incrementRefCount(terminalName);
                }
            }
        }
        new StringBuilder("enumConnectedDevices() termIDs.size() = ").append(this.cards.size()).toString();
        return this.cards.size();
    }

    public final synchronized boolean isSessionOpen(final TokenHandle tokenHandle) throws TokenException
    {
        // Returns the device context's validateLicense2 result, which decides whether
        // refreshDevices keeps a new device.
        return ((IntegraTokenHandle)tokenHandle).session.validateLicense2();
    }

    static
    {
        // The instance is created before the back ends are fetched; this block runs before
        // getInstance returns, so IntegraTokenDeviceHelper's static initializer always receives a
        // built instance.
        IntegraTokenSystem.instance = new IntegraTokenSystem();
        IntegraTokenSystem.cardLibrary = CardKeyManager.getInstance();
        IntegraTokenSystem.sessionFactory = DeviceManager.getInstance();
        atrPatternUsb = new byte[] { 59, -35, 0, 0, -128, -79, -2, 77, 31, -57, -128, 49, -128, 99, 0, 0, 0, 115, -77, 33, 27, -127, 0, 0 };
        atrPatternToken = new byte[] { 59, -35, 0, 0, -128, 16, -2, -128, 49, -128, 99, 0, 0, 0, 115, -77, 33, 27, -127, 0 };
        atrMaskUsb = new byte[] { -1, -1, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1, -1, 0, 0 };
        atrMaskToken = new byte[] { -1, -1, 0, 0, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1, -1, 0 };
    }
}
