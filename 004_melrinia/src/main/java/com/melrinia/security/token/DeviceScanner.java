/*
 * Singleton scanner that can forward device status changes to a Lisp function. setLispListener
 * stores a "module.function" name and installs a listener. On each change, the listener looks the
 * module up in the Interpreter singleton and calls the function with the device, the connected
 * flag and the user data. Any exception, including a badly formed name, is printed and not
 * rethrown.
 */
package com.melrinia.security.token;

import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.Module;

import java.util.Vector;

public class DeviceScanner extends DefaultDeviceScanner
{
	public static DeviceScanner getInstance()
	{
		return instance;
	}

	public void setLispListener(final String funcName, final Object userData)
	{
		lispListenerFunc = funcName;
		this.listener = new DeviceStatusListener()
		{
			@Override
			public void deviceStatusChangedEvent(Device device, boolean connected)
			{
				try
				{
					Interpreter interpreter = Interpreter.getInstance();
					String moduleName;
					String funcName;
					// The name is read from the field when the event fires and is checked only
					// then; "a.b.c" or "ab" fail here.
					String[] splitedFuncName = lispListenerFunc.split("\\.");
					if (splitedFuncName.length != 2)
					{
						throw new IllegalStateException("Incorrect name of the function, must to be \"modulename.function\"");
					}
					moduleName = splitedFuncName[0];
					funcName = splitedFuncName[1];
					Module module = interpreter.getModule(moduleName);
					Vector args = new Vector(3);
					args.add(device);
					args.add(connected);
					args.add(userData);
					Interpreter.getInstance().evalFunction(funcName, args, module);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		};
	}

	DeviceScanner()
	{
	}

	String lispListenerFunc;
	private static DeviceScanner instance = new DeviceScanner();
}
