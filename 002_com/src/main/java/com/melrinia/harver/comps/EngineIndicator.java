/*
 * Starts or stops a load indicator from property change events: "engine" set to "start" starts it,
 * "stop" stops it, and other properties or values are ignored.
 */
package com.melrinia.harver.comps;

import com.melrinia.awtx.LoadIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JProgressBar;

public class EngineIndicator extends LoadIndicator implements PropertyChangeListener {
    public EngineIndicator(JProgressBar bar, int interval) {
        super(bar, interval);
    }


    public void propertyChange(PropertyChangeEvent evt) {
        if (!"engine".equals(evt.getPropertyName())) {
            return;
        }

        // The new value must be a non-null String, or the cast or the equals call fails.
        String newVal = (String) evt.getNewValue();

        if (newVal.equals("start"))
            start();
        else if (newVal.equals("stop"))
            stop();
    }
}
