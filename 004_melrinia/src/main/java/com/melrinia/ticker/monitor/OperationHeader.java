/*
 * Parses an account statement header element into a name-to-value map, one entry per child
 * element, and formats the four amount entries for display. OperationsManager builds it and adds
 * BANK_NAME and CUR through setValue; OperationsDialog and TotalTableModel read it.
 */
package com.melrinia.ticker.monitor;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.support.TickerUtils;

public final class
  OperationHeader
{
  /**
   * Only these child names are parsed as BigDecimal; every other value is kept as its raw string.
   */
  private static final List amountKeys =
    Arrays.asList(new String[] { "IB", "OB", "DV", "CV" });
  private HashMap values;

  public OperationHeader(XmlElement element) {
    super();
    this.values = new HashMap();

    for (Enumeration attrs = element.children(); attrs.hasMoreElements(); ) {
      XmlElement attr = (XmlElement) attrs.nextElement();
      String name = attr.getName();
      String value = attr.getValue();
      Object val = value;
      // Non-numeric amount text makes new BigDecimal throw NumberFormatException out of the
      // constructor. If a child name repeats, the last value wins.
      if (amountKeys.contains(name))
        val = new BigDecimal(value);
      values.put(name, val);
    }
  }

  public final void setValue(String name, Object val) {
    values.put(name, val);
  }

  public final String getIncomingBalance() {
    BigDecimal bigVal = (BigDecimal) values.get("IB");
    return TickerUtils.formatAmount(bigVal);
  }

  public final String getOutgoingBalance() {
    BigDecimal bigVal = (BigDecimal) values.get("OB");
    return TickerUtils.formatAmount(bigVal);
  }

  public final String getDebitVolume() {
    BigDecimal bigVal = (BigDecimal) values.get("DV");
    return TickerUtils.formatAmount(bigVal);
  }

  public final String getCreditVolume() {
    BigDecimal bigVal = (BigDecimal) values.get("CV");
    return TickerUtils.formatAmount(bigVal);
  }

  public final Object getValue(String key) {
    return values.get(key);
  }
}
