package com.melrinia.ticker.table;

import javax.swing.table.TableColumn;

/**
 * JTable column with some useful properties - alignment, icon, width mode (resizable or not), etc.
 */
public final class TickerColumn extends TableColumn {

  /** Column identifier. */
  private String identifier;

  /** Column width in case, when column cannot resize. */
  private int baseWidth;

  /** Column align. */
  private int align;

  /** Column is marked as required. */
  private boolean required = false;

  /** Column can contain several lines. */
  private boolean multiline = false;

  /** Column can move. */
  private boolean movable = true;

  /** Sort order (ASC, DESC, NONE constants below). */
  private int sortOrder = NONE;

  // Constants for sort order.
  static final public int ASC = 1;

  /**
   * Values match the sign flip in RowComparator: ASC keeps the result, DESC negates it.
   */
  static final public int DESC = -1;

  /**
   * NONE is never stored in a sorted column list; HeaderClickListener drops such columns.
   */
  static final public int NONE = 0;

  /**
   * Sort state toggling: ASC -> DESC -> NONE -> ASC...
   * 
   * @param state Current state
   * @return Next state
   */
  static public int nextSortState(int state) {

    // Any value other than NONE or ASC, including DESC, goes to NONE.
    if (state == NONE) {
      return ASC;
    } else if (state == ASC) {
      return DESC;
    } else {
      return NONE;
    }
  }

  /**
   * Creates new instance of TickerColumn. NOTE: The width set here is used as the <code>baseWidth
   * </code>. Other arguments are same as for <code>javax.swing.table.TableColumn</code>.
   */
  public TickerColumn(int modelIndex, String identifier, Object headerValue, int width,
      int align) {

    // The width is also kept as baseWidth, which getWidth returns for non-resizable columns.
    super(modelIndex, width);
    setHeaderValue(headerValue);
    this.identifier = identifier;
    this.baseWidth = width;
    this.align = align;
  }

  public Object getIdentifier() {

    return identifier;
  }

  public int getWidth() {

    // A fixed-width column always reports its configured width, whatever layout has set.
    return getResizable() ? super.getWidth() : baseWidth;
  }

  public int getAlign() {

    return align;
  }

  public void setRequired(boolean required) {

    this.required = required;
  }

  public boolean isRequired() {

    return required;
  }

  public void setMultiline(boolean b) {

    multiline = b;
  }

  public boolean isMultiline() {

    return multiline;
  }

  public void setMovable(boolean movable) {

    this.movable = movable;
  }

  public boolean isMovable() {

    return movable;
  }

  public int getSortOrder() {

    return sortOrder;
  }

  public void setSortOrder(int o) {

    sortOrder = o;
  }

}
