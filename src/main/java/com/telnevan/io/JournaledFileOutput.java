/*
 * Writes coded root objects to a file through a buffered channel. For each root it also records
 * the encoded byte length in a journal file and, when a third stream is given, the object id in an
 * id journal. flush and dispose handle the id journal first, then the journal, then the main
 * output. With autoFlush on, each root is followed by a space check that may flush all outputs.
 */
package com.telnevan.io;

import com.telnevan.ICoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class JournaledFileOutput extends BufferBasedOutput
{
	/**
	 * checkSpace passes this to checkCapacity after each root when autoFlush is on; 512 * 1024 is
	 * 524288 bytes.
	 */
	protected int sizeToKeepAvailable = 512 * 1024;
	protected int journalFileBufferSize = 40000;
	protected int idJournalFileBufferSize = 80000;
	protected boolean autoFlush = false;
	/**
	 * Once fewer than this many bytes remain free in the journal buffer, checkSpace flushes all
	 * outputs.
	 */
	protected int freeSpace4JournalFile = 64;
	protected FileOutputStream outputStream;
	protected FileChannel channel;
	protected FileOutput journalOutput;
	protected FileOutput idJournalOutput;
	private boolean keepObjectIdJournal;

	public JournaledFileOutput(FileOutputStream outputStream, FileOutputStream journalFileOs,
			int bufcapacity)
	{
		this(outputStream, journalFileOs, null, bufcapacity);
	}

	public JournaledFileOutput(FileOutputStream outputStream, FileOutputStream journalFileOs,
			FileOutputStream idJournalFileOs, int bufcapacity)
	{
		super(bufcapacity);
		this.outputStream = outputStream;
		channel = outputStream.getChannel();
		journalOutput = new FileOutput(journalFileOs, journalFileBufferSize);
		if (idJournalFileOs != null)
		{
			idJournalOutput = new FileOutput(idJournalFileOs, idJournalFileBufferSize);
			// This flag, not a null check, decides later whether the id journal is written,
			// flushed and disposed.
			keepObjectIdJournal = true;
		}
	}

	/**
	 * Called only from writeRoot, and only when autoFlush is on.
	 */
	protected void checkSpace() throws IOException
	{
		checkCapacity(getSizeToKeepAvailable());
		if (journalOutput.buffer.remaining() < freeSpace4JournalFile)
		{
			flush();
		}
	}

	@Override
	public void dispose()
	{
		if (keepObjectIdJournal)
		{
			idJournalOutput.dispose();
		}
		journalOutput.dispose();
		disposeSelf();
	}

	/**
	 * Closes the channel and then its stream. A failure is printed rather than thrown, because
	 * dispose declares no exception.
	 */
	protected void disposeSelf()
	{
		try
		{
			if (channel != null)
			{
				channel.close();
			}
			if (outputStream != null)
			{
				outputStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void flush() throws IOException
	{
		if (keepObjectIdJournal)
		{
			idJournalOutput.flush();
		}
		journalOutput.flush();
		super.flush();
	}

	public int getSizeToKeepAvailable()
	{
		return sizeToKeepAvailable;
	}

	public boolean isAutoFlush()
	{
		return autoFlush;
	}

	public void setAutoFlush(boolean autoFlush)
	{
		this.autoFlush = autoFlush;
	}

	public void setSizeToKeepAvailable(int sizeToKeepAvailable)
	{
		this.sizeToKeepAvailable = sizeToKeepAvailable;
	}

	@Override
	public void writeRoot(ICoder objectToCode) throws IOException
	{
		// The root's length is the change in buffer position. For example, a position of 100
		// before and 164 after gives 64, which is journaled.
		int start = buffer.position();
		super.writeRoot(objectToCode);
		int length = buffer.position() - start;
		journalOutput.write(length);
		if (keepObjectIdJournal)
		{
			idJournalOutput.write(objectToCode.objectId());
		}
		if (isAutoFlush())
		{
			checkSpace();
		}
	}

	@Override
	protected void writeToOutput(ByteBuffer buffer) throws IOException
	{
		if (channel == null)
		{
			throw new IOException("File not found");
		}
		else
		{
			channel.write(buffer);
		}
	}
}
