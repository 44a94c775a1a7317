package com.telnevan.io.mappedbus;

import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.Scheduler;
import com.telnevan.io.ByteBufferInput;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The API for reading content from a memory-mapped file.
 */
public class MappedBusReader {

	protected static final long MAX_TIMEOUT_COUNT = 100L;

	public interface ReaderListener {

		void onData(ICoder data);

	}

	private final String fileName;
	private long fileSize;
	private final int recordSize;

	private long initialLimit;
	private long resetThreshold;

	/**
	 * Read position. 13 is the first record slot after the header: a long write position at 0, an
	 * int reset count at 8 and a byte clean flag at 12.
	 */
	private long limit = 13L;
	private MemoryMappedFile mem;

	private ByteBufferInput byteBufferInput;

	private ReaderListener readerListener;
	Scheduler scheduler = new Scheduler();

	/**
	 * Create a MappedBusReader for reading from a memory-mapped file. Before
	 * use, it should be opened with the open method.
	 * 
	 * @param fileName
	 *            The full path to the memory mapped file
	 * @param fileSize
	 *            The maximum size of the file [bytes]
	 * @param recordSize
	 *            The maximum records size in a file [bytes]
	 * @param coderFactory
	 *            The factory used to decode the read messages
	 */
	public MappedBusReader(String fileName, long fileSize, int recordSize, ICoderFactory coderFactory) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.recordSize = recordSize;
		byteBufferInput = new ByteBufferInput(coderFactory);
	}

	public void close() throws IOException {
		try {
			scheduler.dispose();
			mem.unmap();
		} catch (final Exception e) {
			throw new IOException("Unable to close the file", e);
		}
	}

	public ReaderListener getReaderListener() {
		return this.readerListener;
	}

	public boolean hasRecovered() {
		// True once reading has reached the write position seen at open.
		return !(limit < initialLimit);
	}

	/**
	 * Whether there is a new message available for reading.
	 *
	 * @return True if there is a new message available.
	 */
	public boolean next() throws EOFException {
		// Check if reset is needed
		if (!(limit < resetThreshold)) {
			// Wraps at the same point as the writer. resetThreshold is fileSize minus one entry
			// (recordSize + 6), e.g. 10485760 - 1030 = 10484730.
			limit = 13L;
		}
		System.out.println("checking next,limit:" + limit);
		// Check if the status has been updated
		final byte status = mem.getByteVolatile(limit);

		// Status 0 marks an unwritten or cleared slot, so reading stops until the writer commits
		// that slot.
		switch (status) {
		case 1: {
			// a committed message
			return true;
		}
		case 2: {
			// end of data, continue at the position stored after the status
			limit = mem.getLongVolatile(limit + 2);
			return next();
		}
		default:
			return false;
		}
	}

	public void open() throws IOException {
		try {
			mem = new MemoryMappedFile(fileName, fileSize);
			// The mapped size replaces the requested one, so the threshold matches the real file.
			fileSize = mem.getSize();
			resetThreshold = fileSize - recordSize - 6;
			mem.setListener(listener);
		} catch (final Exception e) {
			throw new IOException("Unable to open the file: " + fileName, e);
		}

		initialLimit = mem.getLongVolatile(0L);
	}

	/**
	 * Read length bytes to the byte buffer from offset.
	 *
	 * @param buf
	 *            The byte array to write to
	 * @param offset
	 *            The offset in the byte array
	 * @return The number of bytes actually read
	 */
	protected int readBuffer(byte[] buf, int offset) {
		limit += 2;

		final int length = mem.getInt(limit);
		limit += 4;

		mem.getBytes(limit, buf, offset, length);

		// Advances by the full recordSize rather than length, keeping slots recordSize + 6 bytes
		// apart as the writer lays them out. buf must hold length bytes past offset.
		limit += recordSize;

		return length;
	}

	/**
	 * Create a new byte array and read a message.
	 *
	 * @return A new byte array with length bytes read
	 */
	protected byte[] readBuffer() {

		limit += 2;
		final int length = mem.getInt(limit);

		limit += 4;

		final byte[] buf = new byte[length];
		mem.getBytes(limit, buf, 0, length);
		limit += recordSize;

		return buf;
	}

	public ICoder readMessage() throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(readBuffer());
		byteBufferInput.setByteBuffer(buffer);
		return byteBufferInput.readObject();
	}

	public void setReaderListener(ReaderListener readerListener) {
		this.readerListener = readerListener;
	}

	protected MemoryMappedFile.IListener listener = new MemoryMappedFile.IListener() {

		protected Runnable delayReadThread = new Runnable() {

			@Override
			public void run() {
				doRead();
				delayCheckTicket = -1L;
			}

		};
		protected long delayCheckTicket = -1L;

		// At most one re-read stays pending. A newer request cancels the previous ticket, and -1
		// means none is pending.
		protected void delayCheck() {
			if (delayCheckTicket <= 0) {
				// no pending check to cancel
			} else {
				scheduler.cancel(delayCheckTicket);
			}
			delayCheckTicket = scheduler.scheduleOnce(delayReadThread, 500L);
		}

		protected synchronized void doRead() {
			try {
				// An exception ends only this round. The next round continues from limit.
				while (MappedBusReader.this.next()) {
					final ICoder data = MappedBusReader.this.readMessage();
					if (MappedBusReader.this.readerListener != null) {
						MappedBusReader.this.readerListener.onData(data);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFileChanged(MemoryMappedFile mem) {
			read();
		}

		@Override
		public void onStartWatching(MemoryMappedFile mem) {
			read();
		}

		// A re-read 500 ms later picks up records whose notification was skipped because the
		// writer could not take the lock.
		protected void read() {
			doRead();
			delayCheck();
		}

	};

}
