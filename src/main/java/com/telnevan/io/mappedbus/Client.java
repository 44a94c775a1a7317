/*
 * Connects one process to a memory-mapped bus file by pairing a writer and a reader on the same
 * path, file size, record size and coder factory. start opens the writer in append mode, so
 * existing records are kept, then opens the reader and registers readerListener. From then on,
 * each record the reader decodes goes through onData to the client listener, and send hands data
 * to the writer. stop closes and clears both, after which send fails again until start is called.
 */
package com.telnevan.io.mappedbus;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Client<T extends ICoder> {

	public static final long DEFAULT_FILE_SIZE = 10 * 1024 * 1024;
	public static final int DEFAULT_RECORD_SIZE = 1024;

	protected static Logger logger = LoggerFactory.getLogger(Client.class);

	public interface IClientListener<U extends ICoder> {

		void onData(U data, Object client);

	}

	protected IClientListener<T> clientListener;
	protected MappedBusReader reader;
	protected MappedBusWriter writer;
	protected MappedBusReader.ReaderListener readerListener = new MappedBusReader.ReaderListener() {

		@Override
		public void onData(ICoder data) {
			Client.this.onData(data);
		}

	};
	protected String filePath;
	protected long fileSize;
	protected int recordSize;
	protected ICoderFactory coderFactory;

	public Client(String filePath) {
		this(filePath, DEFAULT_FILE_SIZE, DEFAULT_RECORD_SIZE, new BuiltInTypesCoderFactory());
	}

	public Client(String filePath, long fileSize, int recordSize, ICoderFactory coderFactory) {
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.recordSize = recordSize;
		this.coderFactory = coderFactory;
	}

	protected void onData(ICoder data) {
		if (clientListener != null) {
			try {
				((IClientListener) clientListener).onData(data, this);
			} catch (Exception e) {
				logger.error("calling listener failed", e);
			}
		}
	}

	public void send(T data) throws IOException {
		// writer is null before start and after stop.
		if (writer == null) {
			throw new IOException("invalid operation,this client haven't started yet.");
		}
		writer.write(data);
	}

	public void setListener(IClientListener<T> iClientListener) {
		this.clientListener = iClientListener;
	}

	public void start() throws IOException {
		writer = new MappedBusWriter(filePath, fileSize, recordSize, true);
		writer.open();
		reader = new MappedBusReader(filePath, fileSize, recordSize, coderFactory);
		reader.open();
		reader.setReaderListener(readerListener);
	}

	public void stop() {
		try {
			if (writer != null) {
				writer.close();
				writer = null;
			}
			if (reader != null) {
				reader.close();
				reader = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
