/*
 * Builds one statement row from an oper element. The D and C amounts (as BigDecimal) and nine text
 * attributes go into the inherited fields map, and a hash of their content becomes the row id. The
 * NEW field holds an icon until stop() clears it, and the stopped flag feeds the visible counts.
 */
package com.melrinia.ticker.monitor;

import java.awt.Image;
import java.math.BigDecimal;

import com.melrinia.b.http.Message;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.table.DataRecord;

public final class OperationRecord
  extends DataRecord
{
  private static Image pointIcon =
    Message.iconFor("gui/rc/point.png").getImage();

  private Integer hash;
  private boolean stopped =  false;

  private static final String[] sideCodes =
    new String[] { "D", "C" };

  private static final String[] fieldKeys =
    new String[] { "ND", "CA", "CN", "CI", "OC", "CBB", "CBN", "NP", "DD" };

  public final Object getId() { return hash; }

  /**
   * The id is the int sum of the field hash codes and wraps on overflow. Records with identical
   * fields share an id, so OperationsManager treats them as the same operation.
   */
  public OperationRecord(XmlElement oper) {
    int hashVal = 0;
    for (int i = 0; i < sideCodes.length; i++) {
      Object val = null;
      String code = sideCodes[i];
      String str = readAttribute(oper, code);
      // An empty or unparseable amount stores null and adds nothing to the hash.
      if (str.length() != 0)
        val = parseDecimal(str);
      fields.put(code, val);
      if (val != null)
        hashVal += val.hashCode();
    }
    for (int i = 0; i < fieldKeys.length; i++) {
      String key = fieldKeys[i];
      String val = readAttribute(oper, key);
      fields.put(key, val);
      if (val != null)
        hashVal += val.hashCode();
    }
    fields.put("NEW", pointIcon);
    this.hash = new Integer(hashVal);
  }

  public final void stop() {
    fields.put("NEW", null);
    stopped = true;
  }

  public final boolean isStopped() {
    return stopped;
  }

  // Vals processing
  private static Object parseDecimal(String val) {
    BigDecimal res;
    try {
      res = new BigDecimal(val);
    } catch (NumberFormatException e) {
      res = null;
    }
    return res;
  }
}
