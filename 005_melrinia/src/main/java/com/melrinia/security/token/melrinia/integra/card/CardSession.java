/*
 * Holds per-connection card state: the current channel, the keyData and iv bytes captured by
 * checkCard, a record number and the product name. It also holds cipher and MAC contexts once they
 * are set. openLogicalChannel2 moves the channel from basic to logical and closeChannel moves it
 * back. keysLoaded tracks whether setKeyContext has run since the last clearKeyContext.
 */
package com.melrinia.security.token.melrinia.integra.card;

import com.melrinia.security.cipher.CtrCipher;
import com.melrinia.security.cipher.MacEngine;
import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

/**
 *  Класс CardSession - хранит контекст сессии.
 */
public final class CardSession extends TokenHandle {

  private boolean keysLoaded = false;
  private CtrCipher keyContext;
  private MacEngine keyHandle;
  private CardChannel channel;
  private byte[] keyData;
  private byte[] iv;
  private int recordNumber;
  private final String name;

  public CardSession(CardChannel channel,
                     byte[] keyData, byte[] iv, int recordNumber, String name) {
    this.channel = channel;
    this.keyData = keyData;
    this.iv = iv;
    this.recordNumber = recordNumber;
    this.name = name;
  }

  /**
   * The new session shares the same keyData and iv arrays rather than copies; no key context is
   * carried over, so keysLoaded starts false.
   */
  public CardSession(CardChannel channel, CardSession session) {
    this.channel = channel;
    this.keyData = session.keyData;
    this.iv = session.iv;
    this.recordNumber = session.recordNumber;
    this.name = session.name;
  }

  @Override
  public final Object getHandle() {
    // Unsupported for card sessions; every call throws.
    throw new IllegalStateException("Not implemented!");
  }

  final void openLogicalChannel2() throws TokenException {
    // Only channel 0 is replaced; a session already on a logical channel is left as is. Failure
    // becomes TokenException 0xD2.
    if (channel.getChannelNumber() == 0) {
      try {
        channel = channel.getCard().openLogicalChannel();
      } catch (CardException ex) {
        throw new TokenException(0xD2);
      }
    }
  }

  final CardChannel getChannel() {
    return channel;
  }

  public final boolean isLogical() {
    return channel.getChannelNumber() != 0;
  }

  final void closeChannel() {
    final int channelNumber = channel.getChannelNumber();
    // Only a logical channel is closed; close errors are ignored and the session always falls back
    // to the same card's basic channel.
    if (channel.getChannelNumber() != 0) {
      new StringBuilder().append("channel = ").append(channelNumber).toString();
      final Card card = channel.getCard();
      try {
        channel.close();
      } catch (CardException ex) {
      }
      channel = card.getBasicChannel();
    }
  }


  final byte[] getKeyData() {
    return keyData;
  }

  final byte[] getIv() {
    return iv;
  }

  final int getRecord() {
    return recordNumber;
  }

  final String getName() {
    return name;
  }

  final void reset() {
    // Clears captured key material and sets the record number to 1, the same value checkCard gives
    // an unsuitable card.
    keyData = null;
    iv = null;
    recordNumber = 1;
  }

  final void setKeyContext(CtrCipher context, MacEngine keyHandler) {
    keyContext = context;
    keyHandle = keyHandler;
    keysLoaded = true;
  }

  final void clearKeyContext() {
    keyContext = null;
    keyHandle = null;
    keysLoaded = false;
  }

  final boolean isKeysLoaded() {
    return keysLoaded;
  }

  final CtrCipher getKeyContext() {
    return keyContext;
  }

  final MacEngine getKeyHandle() {
    return keyHandle;
  }
}
