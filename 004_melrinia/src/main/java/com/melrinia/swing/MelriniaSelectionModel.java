/*
 * Single-selection model that asks the Interpreter before each index change. If the evaluated
 * BuiltIn's value is "stop", the change is dropped; if evaluation throws RunTimeException, the
 * trace is printed and the change goes ahead.
 */
package com.melrinia.swing;

import com.melrinia.lisp.RunTimeException;
import com.melrinia.lisp.BuiltIn;
import com.melrinia.lisp.Interpreter;

import javax.swing.DefaultSingleSelectionModel;

/**
 * Позволяет блокировать смену выбранного индекса.
 */
public class MelriniaSelectionModel extends DefaultSingleSelectionModel
{
    public void setSelectedIndex(int index)
    {
        try
        {
            BuiltIn ret = (BuiltIn) Interpreter.getInstance().evalFunction(null, null, null);
            if ("stop".equals(ret.getValue(null, null)))
                return;
        }
        catch(RunTimeException e)
        {
            e.printStackTrace();
        }
        super.setSelectedIndex(index);
    }
}
