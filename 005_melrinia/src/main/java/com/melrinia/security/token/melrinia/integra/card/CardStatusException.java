/*
 * Turns a card status word into a TokenException with code 0xD5 and the token name; the
 * no-argument form uses code 0xD2.
 */
package com.melrinia.security.token.melrinia.integra.card;

import com.melrinia.security.token.TokenException;

/**
 *  Класс CardStatusException - реализует исключение передачи статуса.
 */
public final class CardStatusException
    extends TokenException {

  CardStatusException(int sw1sw2, String info) {
    super(0xD5, sw1sw2, CardKeyManager.getInstance().getTokenName(), info);
  }

  CardStatusException() {
    super(0xD2);
  }
}
