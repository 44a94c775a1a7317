/*
 * Reads records spread over several journaled files in one folder as one continuous sequence. A
 * mapping file in the folder lists pairs of a starting object id and a file name. idList and
 * fileList hold these pairs side by side, with ids ascending. One HZHJournaledFileReader at a time
 * serves the current file. Reads or moves that run past either end of it switch to the
 * neighbouring file. When a wanted index or id lies beyond the known files, the mapping is
 * reloaded if it has changed, so files added after open are still found.
 */
package com.telnevan.io.file;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.ICoder;
import com.telnevan.io.FileInput;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HZHBatchFileReader<T extends ICoder> extends AbstractFileReader<T> {

    protected File mappingFile;
    protected HZHJournaledFileReader<T> reader;
    protected long mappingLastModified = 0l;
    protected String mapFileName = "hzhmapping";
    protected Object sync = new Object();
    /**
     * Index into fileList of the file that reader serves, or -1 before any file is opened.
     */
    protected int currentFileIndex = -1;
    protected File folder;
    List<Long> idList;
    List<File> fileList;

    public HZHBatchFileReader(String folder) throws IOException {
        this.folder = new File(folder);
        if (!this.folder.exists() || !this.folder.isDirectory()) {
            throw new IOException("invalid folder:" + folder);
        }
        idList = new ArrayList<>();
        fileList = new ArrayList<>();
    }

    @Override
    protected void doClose() throws IOException {
        if (reader != null)
            reader.close();
    }

    @Override
    protected int doMoveBackward(int count) throws IOException {
        if (reader == null)
            return 0;
        int ret = reader.moveBackward(count);
        // Stepping into the previous file counts as one step. That file is moved to its last
        // record, and the rest is moved inside it. Example: count 5 with only 2 steps possible
        // here gives 2, plus 1 for the switch, plus a recursive call for the remaining 2, so 5.
        if (ret < count) {
            if (openFile(currentFileIndex - 1)) {
                reader.moveForward(Integer.MAX_VALUE);
                ret += doMoveBackward(count - ret - 1) + 1;
                return ret;
            } else
                return ret;
        } else
            return ret;
    }

    @Override
    protected int doMoveForward(int count) throws IOException {
        // Opens the first file lazily if doOpen found none, and returns 0 while there is still no
        // file.
        if (reader == null && !openFile(0))
            return 0;
        int ret = reader.moveForward(count);
        if (ret < count) {
            // The next file opens on its first record, which counts as one step. The remaining
            // count - ret - 1 is moved inside it by recursion, possibly across further files.
            if (openFile(currentFileIndex + 1)) {
                ret += doMoveForward(count - ret - 1) + 1;
                return ret;
            } else
                return ret;
        } else
            return ret;
    }

    @Override
    protected boolean doMoveTo(long id) throws IOException {
        int fileIndex = findFileIndex(id);
        if (fileIndex >= 0) {
            // Only the file whose starting id is the greatest one not above id can hold it. The
            // reader is replaced only when that is a different file.
            if (fileIndex != currentFileIndex)
                openFile(fileIndex);
            return reader.moveTo(id);
        } else
            return false;
    }

    @Override
    protected void doOpen() throws IOException {
        this.mappingFile = Paths.get(folder.getAbsolutePath(), mapFileName).toFile();
        reloadMappingFile();
        // If the mapping lists no file yet, reader stays null, and later reads and forward moves
        // retry opening file 0.
        openFile(0);
    }

    @Override
    protected T doRead() throws IOException {
        if (reader == null && !openFile(0))
            return null;
        T v = null;
        // An EOFException from the file reader is treated the same as a null result: the end of
        // the current file.
        try {
            v = reader.read();
        } catch (EOFException e) {
        }
        if (v == null) {
            // At the end of a file, reading continues in the next one, reloading the mapping if
            // needed. Null is returned only when no next file exists.
            if (openFile(currentFileIndex + 1))
                return doRead();
        }
        return v;
    }

    @Override
    protected Collection<T> doRead(long from, int count) throws IOException {
        return doReadCollection(findFileIndex(from), from, count);
    }

    /**
     * Uses its own temporary readers, so the position of the main reader is untouched. Reading
     * starts at id from in file index and continues in later files from their first record (from =
     * -1) until count is reached. An IOException or an index outside fileList ends the chain with
     * an empty list, so the result can be short.
     */
    protected Collection<T> doReadCollection(int index, long from, int count) {
        try {
            HZHJournaledFileReader<T> reader = openReader(index);
            if (reader != null) {
                Collection<T> ss;
                try {
                    reader.open();
                    if (from >= 0)
                        reader.moveTo(from);
                    ss = reader.read(count);
                } finally {
                    reader.close();
                }
                if (ss.size() < count) {
                    ss.addAll(doReadCollection(index + 1, -1, count - ss.size()));
                }
                return ss;
            }
        } catch (IOException e) {
        }
        return new ArrayList<>();
    }

    /**
     * Scans idList from the end for the last file whose starting id is not above id. Example:
     * starting ids 0, 100, 250 give index 1 for id 180 and index 2 for id 300. If no file
     * qualifies, the search is repeated after a reload, but only when the mapping has changed;
     * otherwise -1 is returned.
     */
    protected int findFileIndex(long id) {
        int j = -1;
        for (int i = idList.size() - 1; i >= 0; i--) {
            if (idList.get(i) <= id) {
                j = i;
                break;
            }
        }
        if (j < 0 && reloadMappingFile()) {
            return findFileIndex(id);
        }
        return j;
    }

    /**
     * Closes the current reader before switching to file index. An index past the known files
     * triggers a reload and a retry. A negative index returns false and leaves the current reader
     * alone.
     */
    protected boolean openFile(int index) throws IOException {
        if (index >= 0) {
            if (index <= fileList.size() - 1) {
                if (reader != null)
                    reader.close();
                reader = openReader(index);
                currentFileIndex = index;
                if (reader != null) {
                    reader.open();
                    return true;
                } else
                    return false;
            } else if (reloadMappingFile()) {
                return openFile(index);
            } else
                return false;
        } else
            return false;
    }

    protected HZHJournaledFileReader<T> openReader(int index) throws FileNotFoundException {
        if (index < 0 || index > fileList.size() - 1) {
            return null;
        } else
            return new HZHJournaledFileReader<>(fileList.get(index).getAbsolutePath());
    }

    /**
     * Returns false when the mapping file is missing or unchanged since the last load. Entries are
     * read as a long id followed by a name until a negative id or an IOException, such as end of
     * file. An entry is appended only when its id exceeds the last known id, so re-reading the
     * whole file adds just the new tail.
     */
    protected boolean reloadMappingFile() {
        if (!mappingFile.exists() || mappingFile.lastModified() <= mappingLastModified)
            return false;
        synchronized (sync) {
            try {
                FileInput input = new FileInput(new BuiltInTypesCoderFactory(), mappingFile.getAbsolutePath(), 5120);
                try {
                    for (long id = 0; (id = input.readLong()) >= 0; ) {
                        String fileName = input.readString();
                        if (idList.isEmpty() || idList.get(idList.size() - 1) < id) {
                            idList.add(id);
                            fileList.add(Paths.get(folder.getAbsolutePath(), fileName).toFile());
                        }
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        input.dispose();
                    } catch (Exception e) {
                    }
                }
                mappingLastModified = mappingFile.lastModified();
            } catch (FileNotFoundException e) {
            }
            return true;
        }
    }

}
