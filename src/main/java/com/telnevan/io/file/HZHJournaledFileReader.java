/*
 * Adds random access by record number, and optionally by object id, to the sequential file reader.
 * On open it reads a journal of record lengths and turns it into the byte offset where each record
 * starts. If an ".id" companion file exists, it also reads the object id of each record. A move
 * seeks the file channel to a record's offset and empties the input buffer, so the next read
 * decodes from there. currentIndex tracks the record position, and the moved flag decides whether
 * the next read advances it.
 */
package com.telnevan.io.file;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.IInput;
import com.telnevan.io.FileInput;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HZHJournaledFileReader<T extends ICoder> extends HZHFileReader<T> {


    /**
     * Exists to reach FileInput's protected buffer so it can be emptied after a seek.
     */
    static class MyFileInput extends FileInput {

        public MyFileInput(ICoderFactory coderFactory, String filename, int initialBufferSize) throws FileNotFoundException {
            super(coderFactory, filename, initialBufferSize);
        }

        /**
         * After clear, the second flip sets the limit to position 0, which leaves no bytes
         * remaining, so the next read refills from the channel's current position.
         */
        public void clearBuffer() {
            ((Buffer) buffer).flip();
            ((Buffer) buffer).clear();
            ((Buffer) buffer).flip();
        }

    }

    protected static final int LOAD_STEP = 5;
    protected FileChannel dataFile;
    /**
     * The object id of each record, in record order. It is set only when the .id file exists.
     */
    protected List<Long> idJournals;
    protected DataInputStream journalReader;
    /**
     * The start offset of each record in bytes, indexed by record number.
     */
    List<Integer> journals;
    protected int currentIndex = 0;
    protected boolean journalAllLoaded = false;
    protected int journalTotalCount = 0;
    protected boolean moved = false;
    protected boolean supportIdSearch = false;
    protected long lastFind = 0;
    protected String journalFile;

    public HZHJournaledFileReader(String file) throws FileNotFoundException {
        this(file, new BuiltInTypesCoderFactory());
    }

    public HZHJournaledFileReader(String file, ICoderFactory coderFactory) throws FileNotFoundException {

        this(file, coderFactory, DEFAULT_BUFFER_SIZE);
    }

    public HZHJournaledFileReader(String file, ICoderFactory coderFactory, int bufferSize) throws FileNotFoundException {
        this(file, coderFactory, bufferSize, file + ".journal");
    }

    public HZHJournaledFileReader(String file, ICoderFactory coderFactory, int bufferSize, String journalFile) throws FileNotFoundException {
        super(file, coderFactory, bufferSize);
        this.journalFile = journalFile;
    }

    /**
     * Must follow every channel seek, or bytes still buffered from the old position would be
     * decoded. Setting moved keeps the next read from advancing currentIndex.
     */
    protected void clearBuffer() {
        ((MyFileInput) input).clearBuffer();
        moved = true;
    }

    @Override
    protected IInput createInput(File file, ICoderFactory coderFactory, int bufferSize) throws FileNotFoundException {
        journalReader = new DataInputStream(new BufferedInputStream(new FileInputStream(journalFile), 50 * 1024));
        IInput input = new MyFileInput(coderFactory, file.getAbsolutePath(), bufferSize);
        // The channel is taken from the input itself, so seeks move the same stream the decoder
        // reads.
        dataFile = ((MyFileInput) input).getChannel();
        // Journals are loaded only here, so records added to the journal after open stay unseen
        // until the reader is reopened.
        loadJournalFiles();
        return input;
    }

    @Override
    protected void doClose() throws IOException {
        // Position state is reset so that a reopen starts at record 0. The journal list is rebuilt
        // by the next createInput.
        super.doClose();
        currentIndex = 0;
        journals = null;
        journalAllLoaded = false;
        journalTotalCount = 0;
        dataFile.close();
        journalReader.close();
        moved = false;
    }

    @Override
    protected int doMoveBackward(int count) throws IOException {
        // Clamped at record 0, and returns the steps actually taken. Example: currentIndex 3 and
        // count 5 give newIndex 0 and return 3.
        int newIndex = Math.max(0, currentIndex - count);
        int ret = currentIndex - newIndex;
        currentIndex = newIndex;
        if (ret > 0) {
            dataFile.position(journals.get(newIndex));
            clearBuffer();
        }
        return ret;
    }

    @Override
    protected int doMoveForward(int count) throws IOException {
        // Clamped at the last record, journalTotalCount - 1. Example: 10 records, currentIndex 7
        // and count 5 give newIndex 9 and return 2. A zero move at record 0 still sets moved, so
        // the next read keeps currentIndex at 0.
        int newIndex = Math.min(journalTotalCount - 1, currentIndex + count);
        int ret = newIndex - currentIndex;
        currentIndex = newIndex;
        if (ret > 0) {
            dataFile.position(journals.get(newIndex));
            clearBuffer();
        } else if (ret == 0 && currentIndex == 0)
            moved = true;
        return ret;
    }

    @Override
    protected boolean doMoveTo(long id) throws IOException {
        lastFind = id;
        // Needs idJournals, which exists only when the .id file was found.
        int index = findObjectIndex(id);
        if (index >= 0) {
            dataFile.position(journals.get(index));
            clearBuffer();
            currentIndex = index;
            return true;
        } else
            return false;
    }

    @Override
    protected T doRead() throws IOException {
        T v = super.doRead();
        // A read right after a seek leaves currentIndex on the record just read. Any other read
        // advances it by one.
        if (v != null) {
            if (!moved)
                ++currentIndex;
            else
                moved = false;
        }
        return v;
    }

    @Override
    protected Collection<T> doRead(long from, int count) throws IOException {
        // Reads count records starting at id from, then seeks back and restores currentIndex,
        // because read(count) advances the position.
        if (supportIdSearch) {
            int backIndex = currentIndex;
            if (moveTo(from)) {
                Collection<T> ls = read(count);
                // A reader past the last journaled record goes back to the end of the data.
                dataFile.position(backIndex < journalTotalCount ? journals.get(backIndex) : dataFile.size());
                clearBuffer();
                currentIndex = backIndex;
                return ls;
            } else
                return new ArrayList<>();
        } else
            throw new IOException("not implemented");
    }

    /**
     * Returns the record holding id, or the next record with a larger id when id is absent.
     * Returns -1 when id is below the first id or above the last. Example: ids 10, 20, 30 give 1
     * for 20, 2 for 25, and -1 for 5 and for 35.
     */
    protected int findObjectIndex(long id) {
        int j = -1;
        for (int i = idJournals.size() - 1; i >= 0; --i) {
            long journalId = idJournals.get(i);
            if (journalId > id)
                continue;
            else {
                j = journalId == id ? i : (i + 1);
                break;
            }
        }
        if (j >= idJournals.size()) {
            j = -1;
        }
        return j;
    }

    /**
     * Reads longs until a negative value or an IOException such as end of file, and closes the
     * channel either way.
     */
    protected List<Long> loadIdJournals(File file) throws FileNotFoundException {
        List<Long> journals = new ArrayList<>();
        FileInput input = new FileInput(new BuiltInTypesCoderFactory(), file.getAbsolutePath(), 5120);
        try {
            for (long x = 0; (x = input.readLong()) >= 0; ) {
                journals.add(x);
            }
        } catch (IOException e) {
        } finally {
            try {
                input.getChannel().close();
            } catch (IOException e) {
            }
        }
        return journals;
    }

    protected void loadJournalFiles() throws FileNotFoundException {
        File journalIdFile = new File(journalFile + ".id");
        if (journalIdFile.exists()) {
            supportIdSearch = true;
            idJournals = loadIdJournals(journalIdFile);
        }
        journals = loadJournals(journalFile);
        // Example: lengths 10, 20, 15 give running sums 10, 30, 45. Inserting 0 and dropping the
        // final end offset leaves starts 0, 10, 30 for three records.
        journals.add(0, 0);
        journals.remove(journals.size() - 1);

        journalTotalCount = journals.size();
        journalAllLoaded = true;
    }

    protected List<Integer> loadJournals(String journalFile) throws FileNotFoundException {
        int len = 0;
        List<Integer> journals = new ArrayList<>();
        FileInput input = new FileInput(new BuiltInTypesCoderFactory(), journalFile, 5120);
        try {
            // Stops at the first length of zero or less, or on an IOException. Each stored value
            // is the end offset of a record.
            for (int x = 0; (x = input.readInt()) > 0; ) {
                len += x;
                journals.add(len);
            }
        } catch (IOException e) {
        } finally {
            try {
                input.getChannel().close();
            } catch (IOException e) {
            }
        }
        return journals;
    }

}
