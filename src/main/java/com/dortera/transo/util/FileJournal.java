/*
 * Keeps a sorted set of non-negative long ids in memory and mirrors it in a file of 8-byte
 * big-endian records. Each addition appends the id and each single removal appends its negation,
 * so replaying the file rebuilds the set. Construction, positional removal and removeAll instead
 * rewrite the whole file from the set. The constructor blocks until it holds an exclusive lock on
 * a sibling ".lock" file, and close releases that lock. Writes in this process synchronize on the
 * lockFile object, and dos stays open between calls so records can be appended.
 */
package com.dortera.transo.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class FileJournal implements Closeable {
    private static final String TAG = "c.h.tran.u.FileJournal";
    /**
     * Append stream on the journal file; it is replaced each time saveToFile rewrites the file.
     */
    DataOutputStream dos;
    FileLock fileLock;
    FileOutputStream fos;
    protected File lockFile;
    /**
     * The in-memory set is the authority; its ascending order drives first, last and the
     * positional remove.
     */
    protected TreeSet<Long> treeSet;
    protected File file;

    public FileJournal(File file) throws IOException {
        this.file = file;
        File dir = file.getParentFile();
        if (!dir.exists()) {
            file.getParentFile().mkdirs();
        }
        treeSet = new TreeSet<>();
        // The lock is taken before loading, so the file is not read while another lock holder is
        // writing it.
        lockFile = new File(file.getAbsolutePath() + ".lock");
        lockFile();
        init();
    }

    /**
     * Loading and then rewriting compacts the file, dropping removal records and repeats, and it
     * opens dos, which put and remove need for appending.
     */
    private void init() throws IOException {
        loadDataFromFile();
        saveToFile();
    }

    @Override
    public void close() throws IOException {
        unlockFile();
        if (dos != null) {
            dos.close();
        }
    }

    public boolean contains(long id) {
        return treeSet.contains(id);
    }

    /**
     * Returns 0 for an empty set, which is also a valid id; check size() to tell the two apart.
     */
    public long first() {
        if (!treeSet.isEmpty()) {
            return treeSet.first();
        }
        return 0;
    }

    public long last() {
        if (!treeSet.isEmpty()) {
            return treeSet.last();
        }
        return 0;
    }

    /**
     * Replays records into the existing set; for example, records 5, 7, -5 leave {7}. A trailing
     * partial record is ignored, and any IOException, such as a missing file on first use, is
     * swallowed, keeping whatever was read before it.
     */
    protected void loadDataFromFile() throws IOException {
        long id;
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            while (dis.available() >= (Long.SIZE / 8)) {
                id = dis.readLong();
                // negative entries mark removed ids
                if (id >= 0) {
                    treeSet.add(id);
                } else {
                    treeSet.remove(Math.abs(id));
                }
            }
            dis.close();
        } catch (IOException e) {
        }
    }

    protected void lockFile() throws IOException {
        try {
            fos = new FileOutputStream(lockFile);
            // FileChannel.lock blocks until the exclusive lock is granted.
            fileLock = fos.getChannel().lock();
        } catch (IOException e) {
            Log.e("FileJournal", "failed to retrieve the file lock");
            throw e;
        }
    }

    public boolean put(long id) {
        // Negative ids are rejected because negative records mean removal. An id already present
        // returns false and writes nothing. A failed write is only logged, so true means the set
        // changed even if the file did not.
        if (id >= 0) {
            synchronized (lockFile) {
                if (treeSet.add(id)) {
                    try {
                        dos.writeLong(id);
                        dos.flush();
                    } catch (IOException e) {
                        Log.e(TAG, "failed to  append id");
                    }
                    return true;
                }
            }
        } else {
            throw new RuntimeException("id can't be negative");
        }
        return false;
    }

    public void putAll(List<Long> list) {
        putAll(list.toArray(new Long[0]));
    }

    /**
     * Ids already in the set are skipped; new ones are appended and flushed once for the whole
     * batch.
     */
    public void putAll(Long[] ids) {
        synchronized (lockFile) {
            try {
                for (Long id : ids) {
                    if (treeSet.add(id)) {
                        dos.writeLong(id);
                    }
                }
                dos.flush();
            } catch (IOException e) {
                Log.e(TAG, "failed to  append id");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void reloadJournalData(boolean isLock) throws IOException {
        if (isLock) {
            lockFile();
        }
        loadDataFromFile();
        if (isLock) {
            unlockFile();
        }
    }

    /**
     * Removes entries by position in ascending order, then rewrites the file. Example: {3,5,9,12}
     * with from 1 and count 2 leaves {3,12}. Positions past the end remove nothing, but the file
     * is still rewritten.
     */
    public void remove(int from, int count) {
        synchronized (lockFile) {
            Iterator<Long> iterator = treeSet.iterator();
            int i = 0;
            int end = from + count;
            while (iterator.hasNext()) {
                iterator.next();
                if (i >= from && i < end) {
                    iterator.remove();
                }
                i++;
            }
            try {
                saveToFile();
            } catch (IOException e) {
                Log.e(TAG, "failed to save file");
            }
        }
    }

    /**
     * Appends the negated id as a removal record instead of rewriting the file. Id 0 has no
     * negative form, so its removal rewrites the file.
     */
    public boolean remove(long id) {
        synchronized (lockFile) {
            if (treeSet.remove(id)) {
                try {
                    if (id == 0) {
                        saveToFile();
                    } else {
                        dos.writeLong(-id);
                        dos.flush();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "failed to  append id");
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the ids in ascending order and leaves both the set and the file empty.
     */
    public List<Long> removeAll() {
        synchronized (lockFile) {

            List<Long> list = new ArrayList<>();
            Iterator<Long> iter = treeSet.iterator();
            while (iter.hasNext()) {
                Long item = iter.next();
                list.add(item);
                iter.remove();
            }
            try {
                saveToFile();
            } catch (IOException e) {
                Log.e(TAG, "failed to save file");
            }

            return list;
        }
    }

    /**
     * Closes the old append stream, deletes the file and writes every id in ascending order,
     * leaving dos open at the end so later appends follow the compacted data.
     */
    protected void saveToFile() throws IOException {
        synchronized (lockFile) {
            if (dos != null) {
                dos.close();
            }
            file.delete();
            dos = new DataOutputStream(new FileOutputStream(file));
            Iterator<Long> iter = treeSet.iterator();
            while (iter.hasNext()) {
                dos.writeLong(iter.next());
            }
            dos.flush();
        }
    }

    public int size() {
        return treeSet.size();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void unlockFile() {
        try {
            if (fos != null) {
                fos.close();
            }
            if (fileLock != null) {
                fileLock.release();
                fileLock.close();
                fileLock = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to release the file lock");
        }
    }
}
