package com.melrinia.security.token.iit.crystal1;

import com.melrinia.security.token.TokenException;
import com.melrinia.security.token.TokenHandle;

/**
 * Специальное исключение для ошибок, генерируемых библиотекой <code>crystal1</code>.
 */
public final class CrystalException extends TokenException 
{	
	public CrystalException(int code) 
	{ 
    // The Crystal code is mapped to a token error code, and the raw code is kept alongside it.
    super(mapCode(code), code, 
      CrystalToken.getInstance().getVendorName(),
      CrystalToken.getInstance().getProductName((TokenHandle) null));	
	}
	
  /**
   * Преобразует ошибку Крисала в ошибку крипто-токена
   * 
   * @param code   код ошибки Крисал
   *  
   * @return  код ошибки крипто-токена 
   */  
	private static int mapCode(int code)
  {
    // Wrong PIN (3) maps to 202 and 10 maps to 211. Codes 17 and -1 map to 210; every other code
    // maps to 213.
    switch(code)
    {
      case 3:
        return 202;
      case 10:
        return 211;
      case 17:
      case -1: 
        return 210;        
    }

    return 213;
  }
	
}
