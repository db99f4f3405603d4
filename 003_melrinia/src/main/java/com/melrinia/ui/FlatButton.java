/*
 * A flat, unfilled button whose look comes from per-state borders and from icons derived from one
 * source icon. applyIcons turns that icon into a translucent normal icon, full-opacity rollover
 * icons, a pressed icon and grayed disabled icons. configurePropertiesFromAction feeds it the
 * action's small icon, and setSelected rebuilds the icons from the rollover icon. paintBorder
 * picks one of four borders, but only while border painting is on; the constructors turn it off
 * and setSelected turns it on for the selected state.
 */
package com.melrinia.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * "Плоская" кнопка. Реализация для всех визуальных панелей.
 */
public class FlatButton extends JButton {

  /**
   * One border per visual state, chosen by paintBorder.
   */
  private boolean textVisible = true;
  private Border armedBorder;
  private Border normalBorder;
  private Border pressedBorder;
  private Border selectedBorder;

  /**
   * Цвет нажатия.
   */
  protected Color rolloverColor;

  /**
   * Цвет недоступности.
   */
  protected Color disabledColor;

  /**
   * Цвет выделения.
   */
  protected Color selectedColor;

  /**
   * Цвет нажатой кнопки.
   */
  protected Color pressedColor;

  /**
   * Флаг выбранности кнопки.
   */
  protected boolean selected;

  /**
   * Создает новый объект.
   */
  public FlatButton() {
    armedBorder = new InnerBevelBorder(BevelBorder.RAISED);
    // The idle border is empty, so painting it draws nothing.
    normalBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    pressedBorder = new InnerBevelBorder(BevelBorder.LOWERED);
    // Selection is drawn as 1-pixel gray lines on the left and right edges only.
    selectedBorder = new MatteBorder(0, 1, 0, 1, Color.gray);
    disabledColor = null;
    rolloverColor = null;
    selectedColor = null;
    pressedColor = null;
    textVisible = true;
    setRolloverEnabled(true);
    // Border painting starts off, so paintBorder returns at once until setSelected(true) or
    // another caller turns it on.
    setBorderPainted(false);
    setContentAreaFilled(false);
  }

  /**
   * Создает новый объект.
   *
   * @param icon иконка
   */
  public FlatButton(Icon icon) {
    this();
    // A null icon leaves the state icons unset.
    applyIcons(icon);
  }

  /**
   * Создает новый объект.
   *
   * @param action действие
   */
  public FlatButton(Action action) {
    this(action, false);
  }

  /**
   * Создает новый объект.
   *
   * @param action действие
   * @param textVisible признак отображения текста
   */
  public FlatButton(Action action, boolean textVisible) {
    armedBorder = new InnerBevelBorder(BevelBorder.RAISED);
    normalBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    pressedBorder = new InnerBevelBorder(BevelBorder.LOWERED);
    selectedBorder = new MatteBorder(0, 1, 0, 1, Color.gray);
    disabledColor = null;
    rolloverColor = null;
    selectedColor = null;
    pressedColor = null;
    // textVisible must be set before setAction, because setAction runs
    // configurePropertiesFromAction, which reads it.
    this.textVisible = textVisible;
    setAction(action);
    setRolloverEnabled(true);
    setBorderPainted(false);
    setContentAreaFilled(false);
  }

  /**
   * {@inheritDoc}
   */
  protected void configurePropertiesFromAction(Action action) {
    // A null action leaves the button enabled, with no tooltip and null text; applyIcons ignores
    // the null icon, so earlier icons stay.
    setEnabled(action == null || action.isEnabled());
    setToolTipText(action != null ? (String) action.getValue(Action.SHORT_DESCRIPTION) : null);
    applyIcons(action != null ? (Icon) action.getValue(Action.SMALL_ICON) : null);
    if (!textVisible) {
      setText("");
    }
    else {
      // Any hideActionText client property value other than Boolean.FALSE hides the action name;
      // an absent property shows it.
      Boolean gone = (Boolean)getClientProperty("hideActionText");
      setText(action == null || gone != null && !gone.equals(Boolean.FALSE) ? null : (String) action.getValue(Action.NAME));
    }
    setFocusPainted(false);
  }

  private void applyIcons(Icon icon) {
    if (icon != null) {
      setIcon(new TranslucentIcon(icon, 0.7F));
      // The rollover icon is set to the unwrapped original, which setSelected later reuses as the
      // source icon.
      setRolloverIcon(icon);
      setRolloverSelectedIcon(icon);
      setPressedIcon(new PaddedIcon(icon, 1, 1));
      Icon icon1;
      if (icon instanceof ImageIcon) {
        // Image icons are grayed with brightening at 67 percent, except pixels exactly equal to
        // Color.GRAY, which the key colour passes through unchanged.
        TransparentGrayFilter filter = new TransparentGrayFilter(true, 67);
        filter.setKeyColor(Color.GRAY);
        icon1 = new ImageIcon(filter.filterImage(((ImageIcon) icon).getImage()));
      }
      else {
        icon1 = new TranslucentIcon(icon, 30F);
      }
      setDisabledIcon(icon1);
      setDisabledSelectedIcon(icon1);
    }
  }

  /**
   * {@inheritDoc}
   */
  protected void paintBorder(Graphics g) {
    if (!isBorderPainted()) {
      return;
    }
    // Selection wins over press and arm. The pressed border needs both pressed and armed, so
    // dragging off a held button shows the normal border.
    if (selected) {
      selectedBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
    }
    else if (getModel().isPressed() && getModel().isArmed()) {
      pressedBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
    }
    else if (getModel().isArmed()) {
      armedBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
    }
    else {
      normalBorder.paintBorder(this, g, 0, 0, getWidth(), getHeight());
    }
  }

  /**
   * Задает цвета кнопки.
   *
   * @param fg основной цвет
   * @param rolloverColor цвет нажатия
   * @param selectedColor цвет выделения
   * @param pressedColor цвет нажатой кнопки
   */
  public void setColors(Color fg, Color rolloverColor, Color selectedColor, Color pressedColor) {
    setForeground(fg);
    this.rolloverColor = rolloverColor;
    this.selectedColor = selectedColor;
    this.pressedColor = pressedColor;
  }

  /**
   * Возвращает цвет нажатия.
   *
   * @return цвет
   */
  public Color getRolloverColor() {
    return rolloverColor;
  }

  /**
   * Возвращает цвет выделения.
   *
   * @return цвет
   */
  public Color getSelectedColor() {
    return selectedColor;
  }

  /**
   * Возвращает цвет нажатой кнопки.
   *
   * @return цвет
   */
  public Color getPressedColor() {
    return pressedColor;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isRolloverEnabled() {
    // Always true, whatever setRolloverEnabled was given, so the rollover icons stay in use.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public void setText(String text) {
    // Any explicit text, even an empty string, sets textVisible back to true.
    textVisible = true;
    super.setText(text);
  }

  /**
   * {@inheritDoc}
   */
  public void setSelected(boolean selected) {
    // The model's selected state is left unchanged; selection lives in the selected field, which
    // paintBorder reads.
    setBorderPainted(selected);
    this.selected = selected;
    if (selected) {
      selectedColor = Color.lightGray;
      setIcon(getRolloverIcon());
    }
    else {
      selectedColor = null;
      // Rebuilding from the rollover icon restores the translucent normal icon and the pressed and
      // disabled icons.
      applyIcons(getRolloverIcon());
    }
  }

  // Рамка, внутренние цвета которой совпадают с фоном компонента
  private static class InnerBevelBorder extends BevelBorder {

    /**
     * Создает новый объект.
     *
     * @param bevelType один из типов границы - выпуклый/вогнутый
     */
    public InnerBevelBorder(int bevelType) {
      super(bevelType);
    }

    /**
     * {@inheritDoc}
     */
    public Color getHighlightInnerColor(Component c) {
      // Inner highlight and shadow take the component background, so only the outer bevel lines
      // show.
      return c.getBackground();
    }

    /**
     * {@inheritDoc}
     */
    public Color getShadowInnerColor(Component c) {
      return c.getBackground();
    }
  }

}
