package com.telnevan.io.mappedbus;

import com.telnevan.ICoder;
import com.telnevan.io.ByteBufferOutput;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * The API for writing content to a memory-mapped file.
 */
public class MappedBusWriter {

	/**
	 * Kept per writer. It is set when a half may still hold records from the
	 * previous pass over the file.
	 */
	private boolean mightBeDirty = false;
	/**
	 * JVM-wide monitor for lockFile. A FileLock is held for the whole JVM, so overlapping locks
	 * taken by two threads would fail with OverlappingFileLockException.
	 */
	protected static Integer sync = new Integer(111);

	/**
	 * This worker is used to clean dirty data.
	 *
	 */
	protected class CleanDirtyDataWorker implements LockWorker {
		private byte cleanIndex;

		public CleanDirtyDataWorker(byte cleanIndex) {
			this.cleanIndex = cleanIndex;
		}

		@Override
		public Object acquireFailed() {
			return null;
		}

		@Override
		public Object directReturn() {
			return null;
		}

		@Override
		public Object doWork(Object argument) {
			if (cleanIndex != 1) {
				fillByZero(halfSize, halfSize);
				mem.putByteVolatile(12L, (byte) 1);
			} else {
				fillByZero(13L, halfSize - 13L);// keep
				// progress
				// information
				mem.putByteVolatile(12L, (byte) 2);
			}
			return null;
		}

		@Override
		public boolean doubleCheck() {
			return preCheck();
		}

		@Override
		public boolean isMandatory() {
			return true;
		}

		@Override
		public boolean preCheck() {
			return mem.getByteVolatile(12L) == cleanIndex;
		}

	}

	interface LockWorker {

		Object acquireFailed();

		Object directReturn();

		Object doWork(Object argument);

		boolean doubleCheck();

		boolean isMandatory();

		boolean preCheck();

	}

	/**
	 * used to allocate a new region that will hold a message
	 *
	 */
	private class ReallocateWorker implements LockWorker {

		/**
		 * Reset counter (the int at offset 8), read in preCheck before any lock is taken.
		 */
		private int resettimes;

		private final long nextPosition;

		public ReallocateWorker(long nextPosition) {
			this.nextPosition = nextPosition;
		}

		@Override
		public Object acquireFailed() {
			return null;
		}

		@Override
		public Object directReturn() {
			return null;
		}

		@Override
		public Object doWork(Object argument) {
			if (mem.getAndAddLong(0L, 0L) > nextPosition) {
				// no other writer has reset the position since this one overflowed,
				// so reset it here and bump the reset counter

				long nextPosition = resetAndAllocate();

				mem.putIntVolatile(8L, mem.getIntVolatile(8L) + 1);
				return nextPosition;
			} else {
				// Another writer wrapped around since this one overflowed, so this one just takes
				// the next slot after that reset.
				return mem.getAndAddLong(0L, entrySize);
			}
		}

		@Override
		public boolean doubleCheck() {
			return true;
		}

		@Override
		public boolean isMandatory() {
			return true;
		}

		@Override
		public boolean preCheck() {
			resettimes = mem.getIntVolatile(8L);
			return true;
		}

	}

	private long halfSize;

	private long cleanThreshold;
	private long upperCleanThreshold;

	private final String fileName;
	private long fileSize;
	private final int entrySize;

	private MemoryMappedFile mem;

	private final boolean append;

	private ByteBufferOutput byteBufferOutput;

	/**
	 * Creates a MappedBusWriter for writing to a memory-mapped file. Before use,
	 * it should be opened with the open method.
	 *
	 * @param fileName
	 *            The full path to the memory mapped file
	 * @param fileSize
	 *            The maximum size of the file [bytes]
	 * @param recordSize
	 *            The maximum message size that will be written [bytes]
	 * @param append
	 *            Whether to keep the existing file content
	 */
	public MappedBusWriter(String fileName, long fileSize, int recordSize, boolean append) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		// Each slot holds a status byte, one more byte, a 4-byte length and recordSize payload
		// bytes. A recordSize of 1024 gives 1030.
		this.entrySize = recordSize + 6;
		this.append = append;
		this.byteBufferOutput = new ByteBufferOutput(recordSize);
	}

	/**
	 * Runs the worker's task while holding the file lock. If preCheck or
	 * doubleCheck fails, the result of directReturn is returned; if the lock
	 * can't be acquired, the result of acquireFailed is returned.
	 * 
	 * @param lockworker
	 *            the worker to run
	 * @param file
	 *            the memory-mapped file to lock
	 * @param argument
	 *            the argument passed to doWork
	 * @return the worker's result
	 */
	protected static Object lockFile(LockWorker lockworker, MemoryMappedFile file, Object argument) {
		// preCheck runs without locks, and doubleCheck repeats it under the monitor in case
		// another thread acted meanwhile. Mandatory workers block on acquireLock, while others use
		// tryAcquireLock, where a null lock leads to acquireFailed. The finally block releases
		// only a lock that is still valid, so the release on the normal path is not repeated.
		FileLock lock = null;
		if (lockworker.preCheck()) {

			synchronized (MappedBusWriter.sync) {
				if (lockworker.doubleCheck()) {

					try {
						if (!lockworker.isMandatory()) {
							lock = file.tryAcquireLock();
						} else {
							lock = file.acquireLock();
						}
						if (lock != null) {
							Object result = lockworker.doWork(argument);
							lock.release();
							return result;
						}

						return lockworker.acquireFailed();
					} catch (Exception e) {
						e.printStackTrace();
						return lockworker.acquireFailed();
					} finally {
						if ((lock != null) && (lock.isValid())) {
							try {
								lock.release();
								System.out.println("lock released");
							} catch (IOException localIOException1) {
							}
						}
					}
				}
				return lockworker.directReturn();
			}
		}
		return lockworker.directReturn();
	}

	/**
	 * Takes the next slot by atomically advancing the position at offset 0. The position is
	 * advanced even when the slot does not fit, and reallocate then wraps to 13. If halfSize is
	 * 5242880, cleanThreshold is 2621440 and upperCleanThreshold is 7864320.
	 */
	private synchronized long allocate() {
		long nextPos = mem.getAndAddLong(0L, entrySize);
		if (!(nextPos + entrySize <= fileSize)) {
			// not enough space left, start again from the beginning
			nextPos = reallocate(nextPos);
		} else if (nextPos > upperCleanThreshold && mightBeDirty) {
			// the 1st half of the file is dirty, clear it to prepare for the next circle
			cleanDirtyData((byte) 1);
			mightBeDirty = false;
		} else if (nextPos > halfSize) {
			// the 1st half may still hold data of the last circle
			mightBeDirty = true;
		} else if (nextPos > cleanThreshold && mightBeDirty) {
			// the 2nd half of the file is dirty, clear it to prepare for the next circle
			cleanDirtyData((byte) 2);
			mightBeDirty = false;
		} else if (nextPos < cleanThreshold) {
			// the 2nd half may still hold data of the last circle
			mightBeDirty = true;
		}
		System.out.println("resolved next pos:" + nextPos + ",thread:" + Thread.currentThread().getId());
		return nextPos;
	}

	private void commit(long position) {
		mem.putByteVolatile(position, (byte) 1);
	}

	/**
	 * clear part of the file by filling it with 0
	 * 
	 * @param startPosition
	 *            the position to start at
	 * @param length
	 *            the number of bytes to clear
	 */
	private void fillByZero(long startPosition, long length) {
		System.out.println("fill zero from:" + startPosition + ",length:" + length);
		this.mem.fillByZero(startPosition, length);
	}

	protected void cleanDirtyData(byte cleanIndex) {
		lockFile(new CleanDirtyDataWorker(cleanIndex), this.mem, null);
	}

	/**
	 * Closes the memory-mapped file.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		try {
			mem.unmap();
			byteBufferOutput.dispose();
		} catch (final Exception e) {
			throw new IOException("Unable to close the file", e);
		}
	}

	/**
	 * Opens the memory-mapped file.
	 * 
	 * @throws IOException
	 */
	public void open() throws IOException {
		if (!append) {
			// Without append the file is deleted, so the new mapping starts zeroed.
			new File(fileName).delete();
		}

		try {
			mem = new MemoryMappedFile(fileName, fileSize);
			halfSize = mem.getHalfSize();
			fileSize = mem.getSize();
			// Each half is cleared cleanThreshold bytes before the writer reaches it. The first
			// half is cleared that far before the end of the file, and the second half that far
			// before halfSize.
			cleanThreshold = halfSize / 2;
			upperCleanThreshold = fileSize - cleanThreshold;

			// set to not working on second flag
			if (!append || mem.getByteVolatile(12L) == 0) {
				mem.putByteVolatile(12L, (byte) 1);
			}
		} catch (final Exception e) {
			throw new IOException("Unable to open the file: " + fileName, e);
		}

		if (!append) {
			// initialize the file
			mem.putLongVolatile(0L, 13L);
		} else {
			// Sets the start position only when it is still 0, so appending to a used file keeps
			// its position.
			mem.compareAndSwapLong(0L, 0L, 13L);
		}
	}

	protected long reallocate(long nextPosition) {

		return ((Long) lockFile(new ReallocateWorker(nextPosition), this.mem, null)).longValue();

	}

	protected long resetAndAllocate() {
		// The first writer after a reset gets slot 13 and leaves the position at 13 + entrySize.
		mem.getAndSetLong(0L, 13L);

		return mem.getAndAddLong(0L, entrySize);
	}

	public synchronized void write(ICoder coder) throws IOException {
		byteBufferOutput.write(coder);
		byteBufferOutput.flush();
		byte[] bytes = byteBufferOutput.getResult().array(); 
		write(bytes, 0, bytes.length);
		// The notification takes a non-mandatory lock. If the lock is busy the notify is skipped,
		// and readers fall back on their delayed re-read.
		lockFile(this.notifyChangesWorker, this.mem, null);
	}

	private LockWorker notifyChangesWorker = new LockWorker() {

		@Override
		public Object acquireFailed() {
			System.out.println("notify changes,acquirng lock failed");
			return true;
		}

		@Override
		public Object directReturn() {
			return true;
		}

		@Override
		public Object doWork(Object argument) {
			try {
				mem.notfiyChanges();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean doubleCheck() {
			return true;
		}

		@Override
		public boolean isMandatory() {
			return false;
		}

		@Override
		public boolean preCheck() {
			return true;
		}

	};

	/**
	 * Write a byte array. The byte array will be stored as a single element.
	 *
	 * @param buffer
	 *            The byte array to write
	 * @param offset
	 *            The index of the first byte to read
	 * @param length
	 *            The number of bytes to write
	 */
	protected void write(byte buffer[], int offset, int length) throws EOFException {

		// length must not exceed recordSize, or the payload runs into the next slot.
		long pos = allocate();
		pos = pos + 2;

		mem.putInt(pos, length);

		pos += 4;

		mem.setBytes(pos, buffer, offset, length);

		// The status byte at the slot start is set last, after the length and payload. For
		// example, slot 13 has its length at 15, its payload at 19 and its status at 13.
		commit(pos - 2 - 4);

	}

}
