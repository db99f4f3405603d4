/*
 * Empty JPanel subclass that adds no members or behavior of its own.
 */
package com.melrinia.swing;

import javax.swing.JPanel;

public class MelriniaTextPane extends JPanel
{
}
