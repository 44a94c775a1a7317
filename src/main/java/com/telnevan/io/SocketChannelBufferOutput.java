/*
 * Sends buffered output over a socket channel, flushing whenever a requested write would not fit
 * in the buffer's remaining space.
 */
package com.telnevan.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SocketChannelBufferOutput extends BufferBasedOutput
{
	private SocketChannel channel;

	public SocketChannelBufferOutput(SocketChannel channel, int bufferSize)
	{
		super(bufferSize);
		this.channel = channel;
	}

	@Override
	public final void checkCapacity(int requestedSize) throws IOException
	{
		if (buffer.remaining() < requestedSize)
		{
			flush();
		}
	}

	@Override
	public void dispose()
	{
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
	protected void writeToOutput(ByteBuffer buffer) throws IOException
	{
		// The channel may accept part of the buffer or nothing at all. The loop therefore retries,
		// sleeping 10 ms after each zero-byte write, until every byte is sent.
		while (buffer.hasRemaining())
		{
			int writeNum = channel.write(buffer);
			if (writeNum == 0)
			{
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
