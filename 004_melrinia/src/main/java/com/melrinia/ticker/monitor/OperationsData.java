/*
 * Holds one loaded statement: the header plus an insertion-ordered map from id to record.
 * getOperationList returns a fresh ArrayList of the records in that order, and getOperation
 * returns null for an unknown id.
 */
package com.melrinia.ticker.monitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

final class
OperationsData
{
  private OperationHeader header;
  private LinkedHashMap operations;

  public OperationsData(OperationsManager owner,
                        OperationHeader header, LinkedHashMap operations)
  {
    super();
    this.header = header;
    this.operations = operations;
  }

  public final OperationHeader getHeader() {
    return header;
  }

  public final OperationRecord getOperation(Object id) {
    return (OperationRecord) operations.get(id);
  }

  public final ArrayList getOperationList() {
    return new ArrayList(operations.values());
  }
}
