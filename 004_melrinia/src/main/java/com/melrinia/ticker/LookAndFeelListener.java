/*
 * Watches UIManager's lookAndFeel property. When any object other than
 * TickerApplication.lookAndFeel is installed, compared by reference, it queues a
 * LookAndFeelRestorer on the event thread to put the application's look and feel back.
 */
package com.melrinia.ticker;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class LookAndFeelListener
	implements PropertyChangeListener
{
	
	LookAndFeelListener(TickerApplication application)
	{
	}
	
	public final void propertyChange(PropertyChangeEvent evt)
	{
		if(!"lookAndFeel".equals(evt.getPropertyName()))
			return;
		
		if(evt.getNewValue() != TickerApplication.lookAndFeel)
			EventQueue.invokeLater(new LookAndFeelRestorer(this));
	}
}
