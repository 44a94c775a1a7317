/*
 * Fills the input buffer from a socket channel. When a read returns no bytes, it waits once for 10
 * milliseconds; if the second read also returns none, it fails with NoDataAvailableException.
 */
package com.telnevan.io;

import com.telnevan.ICoderFactory;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.channels.SocketChannel;

public class SocketChannelBufferInput extends BufferBasedInput
{
	private SocketChannel channel;

	public SocketChannelBufferInput(ICoderFactory coderFactory, SocketChannel channel,
			int bufSize)
	{
		super(coderFactory, bufSize);
		this.channel = channel;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (channel != null)
		{
			try
			{
				channel.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int readFromInput() throws IOException
	{
		int bytesRead = channel.read(buffer);
		if (bytesRead == 0)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
			}
			bytesRead = channel.read(buffer);
			if (bytesRead == 0)
			{
				((Buffer) buffer).flip();
				throw new NoDataAvailableException(
						"the channel doesn't have any bytes available");
			}
		}
		return bytesRead;
	}

	/**
	 * Marks the case where two reads 10 ms apart both returned zero bytes.
	 */
	public static class NoDataAvailableException extends IOException
	{
		private static final long serialVersionUID = -3811161051609247032L;

		public NoDataAvailableException(String message)
		{
			super(message);
		}
	}
}
