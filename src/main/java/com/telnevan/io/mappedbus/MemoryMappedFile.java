/*
 * Maps a file of fixed size read-write and reads and writes its bytes through Unsafe at offsets
 * from the mapping's native base address, so processes mapping the same file share memory. Each
 * offset is added to that address with no range check, so callers must keep pos and pos plus
 * length within the size. Change signalling is separate: notfiyChanges updates the modification
 * time of a companion file. setListener runs a daemon thread that watches that file's directory
 * and calls the listener. The lock methods take a whole-file lock, and unmap stops watching and
 * closes the file.
 */
package com.telnevan.io.mappedbus;

import com.telnevan.util.UnsafeUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import sun.misc.Unsafe;

/**
 * A file mapped into memory, read and written at byte offsets through Unsafe, with atomic and
 * volatile access. Writers call notfiyChanges, which touches the companion file "<name>.notify";
 * the listener of every process that maps the file is told through a watch on that file.
 */
public class MemoryMappedFile {

	/**
	 * Both callbacks run on the watch thread. onStartWatching runs once before any event;
	 * onFileChanged runs for each create or modify event naming the companion file.
	 */
	public static interface IListener {

		void onFileChanged(MemoryMappedFile file);

		void onStartWatching(MemoryMappedFile file);

	}

	private static final Unsafe UNSAFE = UnsafeUtil.unsafe();
	/**
	 * Lets copyMemory address data[offset] as the array's base offset plus offset.
	 */
	private static final long BYTE_ARRAY_OFFSET = UNSAFE.arrayBaseOffset(byte[].class);

	private final String fileName;
	private final long size;
	private final RandomAccessFile file;
	private final FileChannel channel;
	private MappedByteBuffer buffer;
	/**
	 * Base address of the mapping, read from Buffer's "address" field. It is used with a null base
	 * object, so all accessors work on absolute memory, and must not be used after unmap drops the
	 * buffer.
	 */
	private final long address;
	private final File notifyFile;
	private WatchService watchService;

	public MemoryMappedFile(String fileName, long size) throws Exception {
		this.fileName = fileName;
		this.size = size;
		this.file = new RandomAccessFile(fileName, "rw");
		// setLength grows or truncates the file to size so that the mapping covers real file
		// bytes.
		file.setLength(size);
		this.channel = file.getChannel();
		this.buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, size);
		this.address = UNSAFE.getLong(buffer, UNSAFE.objectFieldOffset(Buffer.class.getDeclaredField("address")));
		this.notifyFile = new File(fileName + ".notify");
	}

	public FileLock acquireLock() throws IOException {
		// Blocks until the whole-file lock is held. File locks belong to the JVM process, so they
		// exclude other processes rather than other threads.
		return channel.lock();
	}

	public boolean compareAndSwapLong(long pos, long expected, long value) {
		// Returns true only if the long at pos equalled expected and was replaced atomically.
		return UNSAFE.compareAndSwapLong(null, address + pos, expected, value);
	}

	public void fillByZero(long pos, long length) {
		UNSAFE.setMemory(address + pos, length, (byte) 0);
	}

	public long getAndAddLong(long pos, long delta) {
		return UNSAFE.getAndAddLong(null, address + pos, delta);
	}

	public long getAndSetLong(long pos, long value) {
		return UNSAFE.getAndSetLong(null, address + pos, value);
	}

	public byte getByteVolatile(long pos) {
		return UNSAFE.getByteVolatile(null, address + pos);
	}

	public void getBytes(long pos, byte[] data, int offset, int length) {
		UNSAFE.copyMemory(null, address + pos, data, BYTE_ARRAY_OFFSET + offset, length);
	}

	/**
	 * Integer division: a size of 1001 gives 500.
	 */
	public long getHalfSize() {
		return size / 2;
	}

	public int getInt(long pos) {
		// A plain read with no volatile ordering, unlike getIntVolatile.
		return UNSAFE.getInt(address + pos);
	}

	public int getIntVolatile(long pos) {
		return UNSAFE.getIntVolatile(null, address + pos);
	}

	public long getLongVolatile(long pos) {
		return UNSAFE.getLongVolatile(null, address + pos);
	}

	public long getSize() {
		return size;
	}

	public void notfiyChanges() throws IOException {
		// The file is created first so that setLastModified has something to touch; the time
		// change raises ENTRY_MODIFY in watchers of the directory.
		if (!notifyFile.exists()) {
			notifyFile.createNewFile();
		}
		notifyFile.setLastModified(System.currentTimeMillis());
	}

	public void putByteVolatile(long pos, byte value) {
		UNSAFE.putByteVolatile(null, address + pos, value);
	}

	public void putInt(long pos, int value) {
		UNSAFE.putInt(address + pos, value);
	}

	public void putIntVolatile(long pos, int value) {
		UNSAFE.putIntVolatile(null, address + pos, value);
	}

	public void putLongVolatile(long pos, long value) {
		UNSAFE.putLongVolatile(null, address + pos, value);
	}

	public void setBytes(long pos, byte[] data, int offset, int length) {
		UNSAFE.copyMemory(data, BYTE_ARRAY_OFFSET + offset, null, address + pos, length);
	}

	/**
	 * Starts watching the companion file for the listener; a second call replaces the watch.
	 */
	public synchronized void setListener(final IListener listener) throws IOException {
		// Closing the old service makes its thread's take throw ClosedWatchServiceException, which
		// ends that thread.
		stopWatching();
		// A WatchService watches directories, not files, so the parent is registered and events
		// are filtered by name in the loop.
		final Path dir = notifyFile.getAbsoluteFile().getParentFile().toPath();
		final WatchService service = FileSystems.getDefault().newWatchService();
		dir.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
		watchService = service;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onStartWatching(MemoryMappedFile.this);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				try {
					while (true) {
						// take blocks until a key has events or the service is closed.
						WatchKey key = service.take();
						for (WatchEvent<?> event : key.pollEvents()) {
							if (notifyFile.getName().equals(String.valueOf(event.context()))) {
								try {
									listener.onFileChanged(MemoryMappedFile.this);
								} catch (RuntimeException e) {
									e.printStackTrace();
								}
							}
						}
						// Without reset the key is never signalled again, and later changes would
						// go unseen.
						key.reset();
					}
				} catch (ClosedWatchServiceException | InterruptedException e) {
					// the service was closed
				}
			}
		}, "watch " + fileName);
		// As a daemon, the watch thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	private void stopWatching() throws IOException {
		if (watchService != null) {
			watchService.close();
			watchService = null;
		}
	}

	public FileLock tryAcquireLock() throws IOException {
		return channel.tryLock();
	}

	/**
	 * Stops the watch and closes the file; the mapping goes when it is collected.
	 */
	public synchronized void unmap() throws IOException {
		stopWatching();
		// Dropping the reference lets the mapping go once it is collected; closing the channel
		// does not unmap it.
		buffer = null;
		channel.close();
		file.close();
	}

}
