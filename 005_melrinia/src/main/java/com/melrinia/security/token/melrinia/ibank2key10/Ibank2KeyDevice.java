/*
 * Drives iBank2Key USB tokens over PC/SC as a singleton TokenDriver. refreshCards fills the cards
 * list from terminals whose names start with the product prefix, and callers then address tokens
 * by their index in that list. Card commands go through the shared CardOperations instance.
 * Session methods push the session's last activity stamp to the card before each command and store
 * the card's new stamp afterwards. Key records live in a table of 52-byte entries, and the single
 * bytes at offsets 40 and 41 act as flags that logIn, getFreeCount, createObject and deleteObject
 * read and update.
 */
package com.melrinia.security.token.melrinia.ibank2key10;

import com.melrinia.security.SignatureParamsCodec;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.attributes.AttributeOids;
import com.melrinia.security.cipher.ECDomain;
import com.melrinia.security.cipher.SBox;
import com.melrinia.security.token.DeviceManager;
import com.melrinia.security.token.KeyPairInfo;
import com.melrinia.security.token.KeyPairList;
import com.melrinia.security.token.TokenDriver;
import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.smartcardio.Card;

public final class Ibank2KeyDevice extends TokenDriver {

	private static Ibank2KeyDevice instance =
		new Ibank2KeyDevice();

	private static CardOperations api = CardOperations.get();
	private static final int KEY_TABLE_SIZE;

	static {
		CardOperations.slotCount();
		// 3328 bytes holds 64 records of 52 bytes each.
		KEY_TABLE_SIZE = 3328;
	}

	/**
	 * Holds the cards found by the last refreshCards call. The indices passed to getDevice and
	 * isSameDevice are positions in this list, so they can shift after each refresh.
	 */
	private final Vector cards = new Vector();

	private Ibank2KeyDevice() {
		super();
	}

	public static Ibank2KeyDevice getInstance() {
		return instance;
	}

	public static boolean isDriverAvailable() {
		return DeviceManager.isPcscAvailable();
	}

	@Override
	public final int getSlotCount() {
		return CardOperations.slotCount();
	}

	@Override
	public final String getTypeName(TokenHandle p_Handle) {
		return "USB-Token";
	}

	@Override
	public final String getVendorName() {
		return "MELRINIA";
	}

	@Override
	public final String getProductName(TokenHandle p_Handle) {
		return "iBank2Key 1.0";
	}

	@Override
	public final String getStorageName() {
		return "ibank2key10";
	}

	@Override
	public final boolean isAvailable() {
		return true;
	}

	@Override
	public final int getMaxDevices() {
		return 257;
	}

	@Override
	public final String getLibraryVersion() {
		return "DEFAULT_1";
	}

	protected final int refreshCards() {
		// Rebuilds the list from scratch. A matching terminal whose getCard returns null is left
		// out, but its reference count is still incremented.
		cards.clear();
		Set terminals =
				DeviceManager.getTerminalNames(0);
		for (Iterator i = terminals.iterator(); i.hasNext();) {
			String termName = (String) i.next();
			if (termName.startsWith("MELRINIA USB-Token iBank2key")) {
				Card card = DeviceManager.getCard(termName);
				if (card != null) {
					cards.add(card);
				}
				DeviceManager.incrementRefCount(termName);
			}
		}
		return cards.size();
	}

	public final synchronized int getCardCount()
			throws TokenException {
		return cards.size();
	}

	public final synchronized TokenHandle
			getDevice(int deviceNumber) throws IllegalArgumentException, TokenException {
		TokenHandle ret;
		// Only indices from 0 to cards.size()-1 are accepted, and each call wraps the card in a
		// new TokenHandle.
		if (deviceNumber < cards.size() && deviceNumber >= 0) {
			Card card = (Card) cards.get(deviceNumber);
			ret = new TokenHandle(card);
		}
		else {
			throw new IllegalArgumentException("Illegal argument i");
		}
		return ret;
	}

	public final synchronized boolean isSameDevice(int i,
											TokenHandle tokenhandle) throws TokenException {
		Card card = (Card) tokenhandle.getHandle();
		// Compares by reference against the card at position i; an out-of-range i fails inside
		// Vector.get.
		if (card == cards.get(i)) {
			return true;
		}
		return false;
	}

	@Override
	public final synchronized int getStatus(TokenHandle p_Handle) throws TokenException {
		int status = api.getStatus((Card) p_Handle.getHandle());
		return status;
	}

	@Override
	public final synchronized String getLabel(TokenHandle p_Handle) throws TokenException {
		return api.getLabel((Card) p_Handle.getHandle());
	}

	@Override
	public final synchronized String getSerialNumber(TokenHandle p_Handle) throws TokenException {
		return api.getSerialNumber((Card) p_Handle.getHandle());
	}

	@Override
	public final synchronized String getDriverName() {
		return null;
	}

	@Override
	public final synchronized void logOut(TokenHandle p_Handle)
			throws TokenException {
		// Clears the login first, then disconnects the card.
		api.resetLogin((Card) p_Handle.getHandle());
		api.disconnect((Card) p_Handle.getHandle());
	}

	@Override
	public final synchronized void
			initializeToken(TokenHandle p_Handle, byte SOPIN[], byte UserPIN[])
			throws TokenException {
		byte bUserPin[];
		byte bSoPin[];
		// Both PINs pass through digest8 before they are sent, and openSession applies the same
		// digest to the PIN it verifies.
		bSoPin = Asn1Util.digest8(SOPIN);
		bUserPin = Asn1Util.digest8(UserPIN);
		api.initialize((Card) p_Handle.getHandle(), bSoPin, bUserPin);
	}

	@Override
	public final synchronized String getModel(TokenHandle h)
			throws TokenException {
		byte buf[] = new byte[40];
		// A status of 0 yields null, and so does a failed read. Otherwise the first 40 bytes are
		// decoded as cp1251, falling back to the platform charset, and trimmed.
		if (getStatus(h) == 0) {
			return null;
		}
		try {
			api.readBytes((Card) h.getHandle(), 0, buf, 0, 40);
		}
		catch (TokenException e) {
			return null;
		}
		String model;
		try {
			model = new String(buf, "cp1251").trim();
		}
		catch (UnsupportedEncodingException e) {
			model = new String(buf).trim();
		}
		return model;
	}

	@Override
	public final synchronized void logIn(TokenHandle p_Handle)
			throws TokenException {
		byte buf[] = new byte[1];
		// Statuses 0, 2 and 3 map to codes 211, 208 and 209. For any other status the flag byte at
		// offset 40 is read, and 0xFF raises 211 again; createObject relies on catching that 211.
		if (getStatus(p_Handle) == 0) {
			throw new TokenException(211);
		}
		if (getStatus(p_Handle) == 2) {
			throw new TokenException(208);
		}
		if (getStatus(p_Handle) == 3) {
			throw new TokenException(209);
		}
		api.readBytes((Card) p_Handle.getHandle(), 40, buf, 0, 1);
		if (buf[0] == (byte) 0xFF) {
			throw new TokenException(211);
		}
	}

	@Override
	public final synchronized KeyPairList openSession(TokenHandle p_Handle,
											byte[] pin) throws TokenException {
		KeyPairList session = null;
		Card card = (Card) p_Handle.getHandle();
		// The session is created only after verifyPin returns, and its activity stamp is seeded
		// from the card.
		api.verifyPin(card, Asn1Util.digest8(pin));
		session = new KeyPairList(p_Handle,
				api.getActivityStamp(card));
		return session;
	}

	@Override
	public final synchronized void
			closeSession(KeyPairList session) throws TokenException {
		TokenHandle h = session.getConnection();
		Card card = (Card) h.getHandle();
		// Pushes the session's stamp back to the card before releasing the session.
		api.setTimestamp(card, session.getLastActivity());
		api.releaseSession(card);
	}

	@Override
	public final synchronized int
			getFreeCount(KeyPairList session) throws TokenException {
		byte[] foo = new byte[1];
		TokenHandle h = session.getConnection();
		Card card = (Card) h.getHandle();
		api.setTimestamp(card, session.getLastActivity());
		// Byte 41 holds a previously chosen slot or 0xFF. If a slot is pending, it is selected and
		// the byte is reset to 0xFF before the free slots are queried.
		api.readBytes(card, 41, foo, 0, 1);
		if (foo[0] != (byte) 0xFF) {
			int slot = foo[0] & 0xFF;
			api.selectSlot(card, slot);
			api.writeBytes(card, 41, new byte[] {(byte) 0xFF}, 0, 1);
		}
		// The free-slot count is truncated to one byte. Zero raises code 212 after the stamp is
		// saved. Otherwise the count is written to byte 41 and returned unsigned, so a count of 5
		// stores 0x05 there.
		foo[0] = (byte) api.getFreeSlots(card);
		if (foo[0] == 0) {
			session.setLastActivity(api.getActivityStamp(card));
			throw new TokenException(212);
		}
		api.writeBytes(card, 41, foo, 0, 1);
		session.setLastActivity(api.getActivityStamp(card));
		return foo[0] & 0xFF;
	}

	@Override
	public final synchronized int
			getObjectCount(KeyPairList session) throws TokenException {
		byte[] foo = new byte[KEY_TABLE_SIZE];
		TokenHandle h = session.getConnection();
		Card card = (Card) h.getHandle();
		api.setTimestamp(card, session.getLastActivity());
		api.readBlock(card, 0, foo, 0, KEY_TABLE_SIZE);
		// The cached list is rebuilt from the table just read, so entries no longer on the card
		// disappear from it.
		session.clearKeyPairInfos();
		// Each 52-byte record: 8-byte key id, 4-byte type, 40-byte label.
		for (int i = 0; i < CardOperations.slotCount(); ++i) {
			// Record i starts at byte i*52, so record 2 starts at byte 104. An id of -1, which is
			// what an all-0xFF record decodes to and what deleteObject writes, marks an empty slot
			// and is skipped.
			int offset = i * 52;
			byte[] buf = new byte[8];
			System.arraycopy(foo, offset, buf, 0, 8);
			long keyId = Asn1Util.bytesToLong(buf);
			if (keyId == -1L) {
				continue;
			}
			offset += 8;
			byte[] buf2 = new byte[4];
			int labelOffset = offset + 4;
			System.arraycopy(foo, offset, buf2, 0, 4);
			int keyType = Asn1Util.bytesToInt(buf2);
			byte[] labelb = new byte[40];
			offset = labelOffset;
			System.arraycopy(foo, offset, labelb, 0, 40);
			String label;
			try {
				label = new String(labelb, "cp1251").trim();
			}
			catch (UnsupportedEncodingException e) {
				label = new String(labelb).trim();
			}
			// Reported indices are 1-based (i + 1), matching the (index - 1) * 52 offset used by
			// createObject and deleteObject.
			session.addKeyPairInfo(new KeyPairInfo(i + 1,
							label, keyType, this.getLibraryVersion(), keyId));
		}
		session.setLastActivity(api.getActivityStamp(card));
		return session.getKeyPairInfoCount();
	}

	@Override
	public final KeyPairInfo
			getObject(KeyPairList session, int index)
				throws IllegalArgumentException {

		// Reads the session cache without touching the card; getObjectCount is what fills that
		// cache.
		return session.getKeyPairInfo(index);
	}

	@Override
	public final synchronized void
			createObject(KeyPairList session, int index, int type, long keyId, String label)
				throws TokenException {

		// index is 1-based, so index 3 writes the record at offset 104.
		if (index <= 0) {
			throw new IllegalArgumentException("Wrong key ID.");
		}
		// Loads the cache when it is empty so that the label check below sees the card's records.
		if (session.getKeyPairInfoCount() == 0) {
			getObjectCount(session);
		}
		for (int i = 0; i < session.getKeyPairInfoCount(); ++i) {
			// Rejects with code 102 a label already held by an entry whose key id differs from
			// index; an entry that matches index may keep its own label.
			if (session.getKeyPairInfo(i).getLabel().equals(label)
					&& session.getKeyPairInfo(i).getKeyId() != index) {
				throw new TokenException(102);
			}
		}
		TokenHandle h = session.getConnection();
		Card card = (Card) h.getHandle();
		int offset = (index - 1) * 52;
		byte[] foo = new byte[52];
		// Record layout: key id in bytes 0..7, type in bytes 8..11, and the cp1251 label from byte
		// 12; the bytes after the label stay zero.
		System.arraycopy(Asn1Util.intToBytes(type), 0, foo, 8, 4);
		System.arraycopy(Asn1Util.longToBytes(keyId), 0, foo, 0, 8);
		System.arraycopy(Asn1Util.toCp1251Bytes(label), 0, foo, 12,
				Asn1Util.toCp1251Bytes(label).length);
		api.setTimestamp(card, session.getLastActivity());
		api.writeBlock(card, offset, foo, 0, 52);
		// After the write the pending-slot byte is reset. If logIn then reports code 211, the flag
		// byte at offset 40 is set to 0 so that later logIns pass that check; any other failure
		// propagates.
		api.writeBytes(card, 41, new byte[] {(byte) 0xFF}, 0, 1);
		try {
			logIn(h);
		}
		catch (TokenException e) {
			if (e.getCode() != 211) {
				throw e;
			}
			api.writeBytes(card, 40, new byte[1], 0, 1);
		}

		session.setLastActivity(api.getActivityStamp(card));
	}

	@Override
	public final synchronized void
			deleteObject(KeyPairList session, int index)
				throws TokenException {

		if (index <= 0) {
			throw new IllegalArgumentException("Wrong key ID.");
		}
		byte[] foo;
		TokenHandle h = session.getConnection();
		Card card = (Card) h.getHandle();
		int offset = (index - 1) * 52;
		foo = new byte[52];
		// An all-0xFF record is what getObjectCount treats as an empty slot.
		Arrays.fill(foo, (byte) 255);
		api.setTimestamp(card, session.getLastActivity());
		api.selectSlot(card, index);
		api.writeBlock(card, offset, foo, 0, 52);
		// Removes the cached entry whose keyId equals index. When that was the last entry, byte 40
		// is set to 0xFF, which makes logIn fail with 211.
		for (int i = 0; i < session.getKeyPairInfoCount(); ++i) {
			KeyPairInfo info = session.getKeyPairInfo(i);
			if (info.getKeyId() != index) {
				continue;
			}
			session.removeKeyPairInfo(i);
			if (session.getKeyPairInfoCount() == 0) {
				api.writeBytes(card, 40, new byte[] {(byte) 0xFF}, 0, 1);
			}
			break;
		}
		session.setLastActivity(api.getActivityStamp(card));
	}

	@Override
	public final synchronized byte[]
			getObjectData(KeyPairList session, int index) throws TokenException {
		byte[] ret;

		if (index <= 0) {
			throw new IllegalArgumentException("Wrong key ID.");
		}
		byte[] foo;
		TokenHandle h = session.getConnection();
		Card card = (Card) h.getHandle();
		api.setTimestamp(card, session.getLastActivity());
		// readObject returns the card's data for this 1-based index, and that data is returned as
		// it is.
		foo = api.readObject(card, index);
		ret = foo;
		session.setLastActivity(api.getActivityStamp(card));
		return ret;
	}

	@Override
	public final int findObject(KeyPairList p_KeyPairList,
											byte template[]) throws TokenException {
		// Ignores the template and returns the free-slot count, including getFreeCount's side
		// effects on byte 41.
		return getFreeCount(p_KeyPairList);
	}

	@Override
	public final byte[] readData(KeyPairList p_KeyPairList, int p_KeyId)
			throws TokenException {
		// Returns the same encoded signature parameters whatever the key id.
		return SignatureParamsCodec.create(
				AttributeOids.OID_1_3_1_1,
				ECDomain.domain257B,
				SBox.sboxSetA).getEncoded();
	}

	@Override
	public final void fillBuffers(KeyPairList p_KeyPairList, int p_KeyId,
			byte p_Buffers[][]) throws TokenException {
		// Buffer transfer is not supported here: both this method and readBuffers throw
		// RuntimeException.
		throw new RuntimeException("Unsupported method");
	}

	@Override
	public final byte[][] readBuffers(KeyPairList p_KeyPairList,
			int p_KeyId) throws TokenException {
		throw new RuntimeException("Unsupported method");
	}
}
