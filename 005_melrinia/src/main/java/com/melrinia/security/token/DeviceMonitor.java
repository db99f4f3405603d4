/*
 * Detects token connects and disconnects by comparing successive lists from the subclass's
 * listDevices, reporting each change to one DeviceStateListener. startPolling needs a listener set
 * first. If no worker is running, it reports the current devices at once, then replaces any
 * running PollThread with a new one. stopPolling stops the thread and clears both the worker and
 * the listener, so setListener must be called again before the next start.
 */
package com.melrinia.security.token;

public abstract class DeviceMonitor
{
	private PollThread worker;
	private DeviceStateListener listener;
	private TokenDevice[] devices;

	DeviceMonitor() {}

	private class PollListener implements Runnable
	{
		public void run()
		{
			checkDevice();
		}
	}

	public final void startPolling(long interval)
	{
		if (listener == null)
		{
			throw new IllegalStateException("listener not set");
		}

		// Emptied so the next check reports every listed device as newly connected.
		devices = new TokenDevice[0];

		if (worker == null)
		{
			checkDevice();
		}

		if (worker != null)
		{
			worker.interrupt();
			try
			{
				worker.join();
			}
			catch (InterruptedException e) {}
		}

		// The qualified name selects the package's top-level PollListener, not the nested class of
		// the same name declared above.
		worker = new PollThread(new com.melrinia.security.token.PollListener(this), 1000, true);
	}

	public final void setListener(DeviceStateListener listener)
	{
		this.listener = listener;
	}

	public final void stopPolling()
	{
		if (worker != null)
		{
			worker.interrupt();
			try
			{
				worker.join();
			}
			catch (InterruptedException e) {}
		}
		worker = null;
		listener = null;
		DeviceManager.resetDevices();
	}

	protected abstract TokenDevice[] listDevices();

	// Reports removed devices first, then newly connected ones.
	void checkDevice()
	{
		TokenDevice[] newDevices = listDevices();

		int oldLength = devices.length;
		for (int i = 0; i < oldLength; i++)
		{
			int j;
			int newLength = newDevices.length;
			for (j = 0; j < newLength; j++)
			{
				// Devices match by reference, so listDevices must return the same objects for
				// unchanged devices. For example, old [A,B] and new [B,C] report A as removed and
				// C as added.
				if (devices[i] == newDevices[j])
				{
					break;
				}
			}
			if (j == newLength)
			{
				listener.onDeviceStateChanged(devices[i], false);
			}
		}

		int newLength = newDevices.length;
		for (int i = 0; i < newLength; i++)
		{
			int j;
			int oldLength2 = devices.length;
			for (j = 0; j < oldLength2; j++)
			{
				if (newDevices[i] == devices[j])
				{
					break;
				}
			}
			if (j == oldLength2)
			{
				listener.onDeviceStateChanged(newDevices[i], true);
			}
		}

		devices = newDevices;
	}

}
