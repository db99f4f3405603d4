/*
 * Turns a device error code into a TokenException that carries both a general code and the
 * original device code, along with the provider's fixed vendor and product names. The mapping is a
 * fixed table: for example, 36 becomes 208, 3 and 35 both become 210, and every code not in the
 * table becomes 213.
 */
package com.melrinia.security.token.author.securetoken318;

import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;

public final class TokenErrorException extends TokenException {
   public TokenErrorException(int varCode) {
      // The product name is fetched with a null handle; getProductName returns a constant and
      // never reads the handle.
      super(mapCode(varCode), varCode, SecureToken318Provider.getInstance().getVendorName(), SecureToken318Provider.getInstance().getProductName((TokenHandle)null));
   }

   private static int mapCode(int varCode) {
      int v;
      switch(varCode) {
         case 3:
            v = 210;
            break;
         case 35:
            v = 210;
            break;
         case 36:
            v = 208;
            break;
         case 98:
            v = 211;
            break;
         case 145:
            v = 204;
            break;
         case 224:
            v = 202;
            break;
         case 225:
            v = 203;
            break;
         case 226:
            v = 200;
            break;
         case 227:
            v = 201;
            break;
         case 228:
            v = 209;
            break;
         default:
            v = 213;
      }

      return v;
   }
}
