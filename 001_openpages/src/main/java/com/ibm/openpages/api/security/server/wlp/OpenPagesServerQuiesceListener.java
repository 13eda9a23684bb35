package com.ibm.openpages.api.security.server.wlp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners that the server is stopping, so that they end their work first.
 * They are told from a shutdown hook of the virtual machine, in the order they registered.
 */
public class OpenPagesServerQuiesceListener
{
	/**
	 * Told once when the server is stopping.
	 */
	public interface OPQuiesceListener
	{
		void serverStopping();
	}

	private static final List<OPQuiesceListener> listeners = new CopyOnWriteArrayList<OPQuiesceListener>();

	static
	{
		Runtime.getRuntime().addShutdownHook(new Thread(OpenPagesServerQuiesceListener::serverStopping, "OpenPagesServerQuiesce"));
	}

	private OpenPagesServerQuiesceListener()
	{
	}

	public static void register(OPQuiesceListener listener)
	{
		listeners.add(listener);
	}

	private static void serverStopping()
	{
		for (OPQuiesceListener listener : listeners)
		{
			listener.serverStopping();
		}
	}
}
