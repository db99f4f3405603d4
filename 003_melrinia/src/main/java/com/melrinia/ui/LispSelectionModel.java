/*
 * Lets a single-selection model refuse changes: before each setSelectedIndex it calls a Lisp
 * function with no arguments, and a result value of "stop" cancels the change.
 */
package com.melrinia.ui;

import com.melrinia.lisp.BuiltIn;
import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.Module;
import com.melrinia.lisp.RunTimeException;

import javax.swing.DefaultSingleSelectionModel;

/**
 * Selection model that asks a Lisp function ("module.function") whether the selection may change.
 */
public class LispSelectionModel extends DefaultSingleSelectionModel {


    private Module module;
    private String functionName;

    public LispSelectionModel(String validatorName) {
        super();

        // The name splits at its first dot, so "forms.check" gives module "forms" and function
        // "check"; a name without a dot makes substring throw.
        module = Interpreter.getInstance().getModule(validatorName.substring(0, validatorName.indexOf(".")));
        functionName = validatorName.substring(validatorName.indexOf(".") + 1);
    }

    public void setSelectedIndex(int selIndex) {
        try {
            Interpreter interpreter = Interpreter.getInstance();
            BuiltIn res = (BuiltIn)interpreter.evalFunction(functionName, null, module);

            if ("stop".equals(res.getValue(null, null))) {
                return;
            }
        }
        catch (RunTimeException e) {
            // A failing call is only printed, and the selection still changes.
            e.printStackTrace();
        }

        super.setSelectedIndex(selIndex);
    }

}
