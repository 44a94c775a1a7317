package com.telnevan.network.nio;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * Decides which selector watches a channel and calls the channel's listener when it is ready.
 */
public interface ISelectorPolicy {

	public static interface IListener {

		void onReady(IListener listener, SelectionKey key);

	}

	boolean available();

	void register(SelectableChannel channel, IListener listener, int interests) throws IOException;

	void shutdown();

	void unregister(SelectableChannel channel);

}
