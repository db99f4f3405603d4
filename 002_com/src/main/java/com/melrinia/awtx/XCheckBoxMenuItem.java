/*
 * Builds a menu item whose content is a panel holding a check box, a bold label and a plain label,
 * with the item's text split between the two labels by an inline marker. Mouse listeners on the
 * item and on the check box recolor the panel and check box while the pointer is over them, and a
 * release, exit or focus loss puts the resting colors back. The isSelected flag they set drives
 * the strip that paint fills behind the check box. A static map links every constructed check box
 * back to its item.
 */
package com.melrinia.awtx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class XCheckBoxMenuItem extends JMenuItem
{
  /**
   * Markers for setLabelText: text before the first marker goes to the bold label and text after
   * it goes to the plain label.
   */
  private final String boldSeparator = "<b>";
  private final String palinSeparator = "<p>";

  /**
   * Shared by every instance; each constructor adds its check box as key and the item as value, so
   * code holding only the check box can find its item.
   */
  private static Map cbMap = new HashMap();

  private JLabel label; 
  private JLabel boldLabel;
  private JCheckBox checkBox;
  private JPanel panel;
  
  private Color activeColor = MetalLookAndFeel.getMenuSelectedBackground();
  /**
   * Captured in the constructor before any listener changes the background, so it is the color
   * every highlight is reset to.
   */
  private Color notActiveColor;
  private Color nonActiveCheckBoxColor = MetalLookAndFeel.getControl();

  private boolean enabled = true;
  /**
   * Set by the hover listeners and read by paint to pick the strip color.
   */
  private boolean isSelected = false;

  /** Создает пункт меню 
   *  и устанавливает текст в этом пункте меню
   *  @param labelText текст, который будет отображаться в данном пункте меню
   */
  public XCheckBoxMenuItem(String labelText)
  {
    notActiveColor = getBackground();
    
    setLayout(new GridBagLayout());
    
    // When the item is disabled, hovering leaves the panel at its resting color and the check box
    // at the control color.
    addMouseListener(new MouseListener(){
      public void mouseClicked(MouseEvent e){}
      public void mouseEntered(MouseEvent e)
      {
        isSelected = true;                                
        setFocusPainted(true);
        panel.setBackground(enabled ? activeColor : notActiveColor);
        checkBox.setBackground(enabled ? activeColor : nonActiveCheckBoxColor);
      }
      public void mouseExited(MouseEvent e)
      {
        isSelected = false;
        panel.setBackground(notActiveColor);
        checkBox.setBackground(nonActiveCheckBoxColor);
        // The listener is registered only on this item, so the cast always succeeds.
        XCheckBoxMenuItem c = (XCheckBoxMenuItem)e.getSource();
        c.setBackground(notActiveColor);
      }
      public void mousePressed(MouseEvent e){}
      public void mouseReleased(MouseEvent e)
      {
        isSelected = false; 
        panel.setBackground(notActiveColor);
        checkBox.setBackground(nonActiveCheckBoxColor);
      }
    });
    // создаем панель
    panel = new JPanel()
    {
    };
    panel.setBackground(notActiveColor);
    GridBagConstraints gbc = new GridBagConstraints();
    // The panel fills the item and takes all extra width (weightx 1).
    gbc.anchor = gbc.CENTER;
    gbc.fill = gbc.BOTH;
    gbc.weightx = 1;
    add(panel, gbc);
    panel.setLayout(new GridBagLayout());
    checkBox = new JCheckBox();
    checkBox.setSelected(true);
    cbMap.put(checkBox, this);
    checkBox.setBackground(nonActiveCheckBoxColor);
    GridBagConstraints gbc2 = new GridBagConstraints();
    // Leaves a 7-pixel gap between the check box and the bold label.
    gbc2.insets = new Insets(0,0,0,7);
    gbc2.anchor = gbc2.WEST;
    panel.add(checkBox, gbc2);
    
    // The check box repeats the hover logic, and panel.getParent() is this item because the panel
    // was added to it above.
    checkBox.addMouseListener(new MouseListener(){
      public void mouseClicked(MouseEvent e){}
      public void mouseEntered(MouseEvent e)
      {
        isSelected = true;
        panel.getParent().setBackground(enabled ? activeColor : notActiveColor);
        panel.setBackground(enabled ? activeColor : notActiveColor);
        checkBox.setBackground(enabled ? activeColor : nonActiveCheckBoxColor);
      }
      public void mouseExited(MouseEvent e)
      {
        isSelected = false;
        panel.setBackground(notActiveColor);
        checkBox.setBackground(nonActiveCheckBoxColor);
        panel.getParent().setBackground(notActiveColor);
      }
      public void mousePressed(MouseEvent e){}
      public void mouseReleased(MouseEvent e){}
    });
    
    checkBox.addFocusListener(new FocusListener(){
      public void focusGained(FocusEvent e){}
      public void focusLost(FocusEvent e)
      {
        isSelected = false;
        panel.setBackground(notActiveColor);
        checkBox.setBackground(nonActiveCheckBoxColor);
        panel.getParent().setBackground(notActiveColor);
      }
    });
    
    boldLabel = new JLabel();
    // gbc2 is reused, so its insets must be cleared before the labels are added.
    gbc2.insets = new Insets(0,0,0,0);
    gbc2.anchor = gbc2.WEST;
    gbc2.weightx = 1;
    // Same face and size as the Metal menu font, but bold.
    Font font = new Font(MetalLookAndFeel.getMenuTextFont().getName(),
                         Font.BOLD, 
                         MetalLookAndFeel.getMenuTextFont().getSize());
    boldLabel.setFont(font);
    panel.add(boldLabel, gbc2);
    
    // Both labels have weightx 1 and share the extra width, with the plain label pushed to the
    // east side.
    gbc2.anchor = gbc2.EAST;
    gbc2.weightx = 1;
    label = new JLabel();
    label.setFont(MetalLookAndFeel.getMenuTextFont());
    panel.add(label, gbc2);
    
    // Preferred width is the panel's width plus 10 pixels; the panel is measured before any text
    // is set, and setLabelText widens it afterwards.
    setPreferredSize(new Dimension(panel.getPreferredSize().width+10, panel.getPreferredSize().height));
    setLabelText(labelText);
  }
  /**
   * After normal painting, fills a strip from x 0 as wide as the check box and as tall as the
   * item, then asks the panel to repaint on top.
   */
  public void paint(Graphics g)
  {
    super.paint(g);
    g.setColor(isSelected ? activeColor : nonActiveCheckBoxColor);
    g.fillRect(0,0,checkBox.getWidth(),getHeight());
    panel.repaint();
  }
  public void addCheckActionEvent(ItemListener listener)
  {
    checkBox.addItemListener(listener);
  }
  public JCheckBox getCheckBox() {return checkBox;}
  public JLabel getCustomLabel() {return label;}
  public static Map getChekBoxMap() {return cbMap;}
  public String getLabelText() {return label.getText();}
  
  /**
   * The enabled flag also decides whether the hover listeners use the highlight colors.
   */
  public void setEnabled(boolean b)
  {
    enabled = b;
    super.setEnabled(b);
    checkBox.setEnabled(b);
    ColorUIResource c = b ? MetalLookAndFeel.getMenuForeground()
                          : MetalLookAndFeel.getMenuDisabledForeground();
    label.setForeground(c);
    boldLabel.setForeground(c);
  }
  /**
   * Null is ignored. "Name<b>rest" puts "Name" in the bold label and "rest" in the plain one.
   * "A<p>B" gives "A" in the plain label font and "B". Text with neither marker clears the bold
   * label. Only the first marker found is used, and "<b>" is checked first.
   */
  public void setLabelText(String labelText)
  {
    if(labelText != null)
    {
      int i1 = labelText.indexOf(boldSeparator);
      if(i1 == -1)
      {
        int i2 = labelText.indexOf(palinSeparator);
        if(i2 == -1)
        {
          boldLabel.setText("");
          label.setText(labelText);
        }
        else
        {
          String boldText = labelText.substring(0,i2);
          labelText = labelText.substring(i2 + boldSeparator.length());
          boldLabel.setText(boldText);
          boldLabel.setFont(label.getFont());
          label.setText(labelText);
        }
      }
      else// settings to 'bold label'
      {
        String boldText = labelText.substring(0,i1);
        labelText = labelText.substring(i1 + boldSeparator.length());
        boldLabel.setText(boldText);
        label.setText(labelText);
      }
      // Width is recomputed from the panel and the current preferred height is kept.
      setPreferredSize(new Dimension(panel.getPreferredSize().width+10, getPreferredSize().height));
    }
  }
}
