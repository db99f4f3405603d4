package com.melrinia.util;

import java.math.BigDecimal;

/**
 *  A class that compares alphanumeric strings in a way
 *  to make strings with pure numeric data sort and compare as numbers.
 */

public class AlphaNumeric
{
  private String value = "";

  public AlphaNumeric(String strVal)
  {
    value = strVal;
  }

//-----------------------------------------------------------------
  /**
  *  Compare given alphanumeric string with this one.
  *  Order is:
  *  - both digit - compare as numbers
  *  - this is digit and given is not
  *  - this is not digit and given is digit
  *  - both non-digits
  *  @param obj  AlphaNumeric object
  *  @return     negative if this one is lower than given, 0 if both are equal, positive if given is lower than this one
  */
  public int compareTo(AlphaNumeric obj)
  {
    // Strings made only of digits are compared by numeric value, so "10" sorts after "9" and "007"
    // equals "7"; any all-digit string sorts before any other string.
    int ret = 0;

    // An empty string counts as all digits here, and new BigDecimal("") throws
    // NumberFormatException, so two empty values cannot be compared.
    if (isDigit() && obj.isDigit())
      ret = (new BigDecimal(value)).compareTo(new BigDecimal(obj.toString()));
    else if (isDigit() && !obj.isDigit())
      ret = -1;
    else if (!isDigit() && obj.isDigit())
      ret = 1;
    else  // neither this one nor given one are all digits
    {
      String s1 = value;
      String s2 = obj.toString();
      // left-blank addon to string with less length
      int difflen = s1.length() - s2.length();
      if (difflen > 0)
        ret = s1.compareTo(rSpaceAddon(s2, difflen));
      else if (difflen < 0)
        ret = rSpaceAddon(s1, -difflen).compareTo(s2);
      else
        ret = s1.compareTo(s2);
    }
    return ret;
  }

  /**
  *  Get string as was passed
  *  @return string
  */
  public String toString()
  {
    return value;
  }

  /********************************* private methods **********************************/

  private boolean isDigit()
  {
    boolean flag = true;
    for (int i = 0; i < value.length(); i++)
    {
      if ( !Character.isDigit(value.charAt(i)) )
      {
        flag = false;
        break;
      }
    }
    return flag;
  }

  // prepend count blank spaces to the left side of string
  private String rSpaceAddon(String strVal, int count)
  {
    for (int i = 0; i < count; i++)
      strVal = " " + strVal;
    return strVal;
  }

}  // end of AlphaNumeric class
