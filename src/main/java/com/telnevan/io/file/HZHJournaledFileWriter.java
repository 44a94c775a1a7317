package com.telnevan.io.file;

import com.telnevan.ICoder;
import com.telnevan.IOutput;
import com.telnevan.io.JournaledFileOutput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File writer whose output also writes a journal file and, while keepIdJournal is set, an id
 * journal at the journal path plus ".id".
 */
public class HZHJournaledFileWriter<T extends ICoder> extends HZHFileWriter<T> {

	/**
	 * 512 KiB (524288 bytes), passed to the output as the space it keeps available for one
	 * element.
	 */
	static final int MAX_ELEMENT_SIZE = 512 * 1024;
	private boolean keepIdJournal = true;
	private String journalFile;

	/**
	 * Constructs an instance with default write buffer size, overwriting an existing file.
	 * 
	 * @param fileName
	 *            the file name.
	 * @throws FileNotFoundException
	 *             if an exception occurs while creating or accessing the file.
	 */
	public HZHJournaledFileWriter(String fileName) throws FileNotFoundException {
		this(fileName, false);
	}

	/**
	 * Constructs an instance with the given file name, append flag and default write buffer size.
	 * 
	 * @param fileName
	 *            the file name.
	 * @param append
	 *            the append flag.
	 * @throws FileNotFoundException
	 *             if an exception occurs while creating or accessing the file.
	 */
	public HZHJournaledFileWriter(String fileName, boolean append) throws FileNotFoundException {
		// Default write buffer of 1 MiB (1048576 bytes).
		this(fileName, append, 1024 * 1024);
	}

	/**
	 * Constructs an instance with the given file name, append flag and user defined write buffer size.
	 * 
	 * @param fileName
	 *            the file name.
	 * @param append
	 *            the append flag.
	 * @param bufferSize
	 *            the size of the in memory write buffer.
	 * @throws FileNotFoundException
	 *             if an exception occurs while creating or accessing the file.
	 */
	public HZHJournaledFileWriter(String fileName, boolean append, int bufferSize) throws FileNotFoundException {
		// The journal defaults to the data file name plus ".journal", e.g. "data.bin" gives
		// "data.bin.journal".
		this(fileName, append, bufferSize, fileName + ".journal");
	}

	public HZHJournaledFileWriter(String fileName, boolean append, int bufferSize, String journalFile) throws FileNotFoundException {
		super(fileName, append, bufferSize);
		this.journalFile = journalFile;
	}

	@Override
	protected IOutput createOutput(File file, boolean append, int bufferSize) throws FileNotFoundException {
		FileOutputStream journalOs = null;
		FileOutputStream idJournalOs = null;

		File journalFile = new File(this.journalFile);
		// Without append the old journal is removed, so it cannot describe data from an earlier
		// run.
		if (journalFile.exists() && !append) {
			journalFile.delete();
		}
		File oldIdJournalFile = new File(this.journalFile + ".id");
		if (!append && !keepIdJournal && oldIdJournalFile.exists()) {
			oldIdJournalFile.delete();
		}

		FileOutputStream os = new FileOutputStream(file, append);

		// keepIdJournal is read only here, so a change affects only outputs created afterwards.
		// When it is false, a null id stream is passed.
		if (keepIdJournal) {
			String idJournalFile = this.journalFile + ".id";
			idJournalOs = new FileOutputStream(idJournalFile, append);
		}

		journalOs = new FileOutputStream(journalFile, append);

		JournaledFileOutput journaledFileOutput = new MyJournaledFileOutput(os, journalOs, idJournalOs, bufferSize);
		journaledFileOutput.setAutoFlush(true);
		journaledFileOutput.setSizeToKeepAvailable(MAX_ELEMENT_SIZE);
		return journaledFileOutput;
	}

	@Override
	protected void doWrite(T ele) throws IOException {
		output.writeRoot(ele);
	}

	public boolean isKeepIdJournal() {
		return keepIdJournal;
	}

	/**
	 * Hook called after every flush of the output. It is empty here and meant for subclasses.
	 */
	protected void onFlush() throws IOException {
	}

	public void setKeepIdJournal(boolean keepIdJournal) {
		this.keepIdJournal = keepIdJournal;
	}

	class MyJournaledFileOutput extends JournaledFileOutput {

		public MyJournaledFileOutput(FileOutputStream stream, FileOutputStream journalStream, FileOutputStream idJournalStream, int bufferSize) {
			super(stream, journalStream, idJournalStream, bufferSize);
		}

		@Override
		public void flush() throws IOException {
			// The output is flushed first, so onFlush runs only after the buffered data has been
			// written.
			super.flush();
			HZHJournaledFileWriter.this.onFlush();
		}

	}
}
