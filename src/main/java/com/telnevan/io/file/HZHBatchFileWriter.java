/*
 * Writes coder objects into a folder of .hzh files and moves on to a new file whenever the
 * FilePolicy reports the current one as done. Each file is written through a journaled writer. The
 * first object written to each file adds a pair to the mapping file: that object's id and the
 * file's name. The batch reader reads these pairs to find files by id. Rollover is triggered from
 * the journaled writer's flush hook.
 */
package com.telnevan.io.file;

import com.telnevan.ICoder;
import com.telnevan.io.FileOutput;
import com.telnevan.io.FilePolicy;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class HZHBatchFileWriter<T extends ICoder> extends AbstractFileWriter<T> {

    protected File currentFile;
    HZHJournaledFileWriter<ICoder> fileWriter;
    protected FileOutput generalMapFile;
    protected String mapFileName = "hzhmapping";
    protected int mapFileBufferSize = 5120;
    protected FilePolicy policy;
    protected File folder;

    public HZHBatchFileWriter(String folder, FilePolicy policy) {
        this.policy = policy;
        this.folder = new File(folder);
    }

    protected void checkFolder() throws IOException {
        if (!this.folder.exists())
            this.folder.mkdirs();
        if (!this.folder.exists() || !this.folder.isDirectory()) {
            throw new IOException("invalid folder:" + this.folder.getAbsolutePath());
        }
    }

    @Override
    protected void doClose() throws IOException {
        // generalMapFile is set at this point, because close reaches doClose only after doOpen has
        // completed.
        if (fileWriter != null)
            fileWriter.close();
        generalMapFile.dispose();
    }

    @Override
    protected void doFlush() throws IOException {
        if (fileWriter != null)
            fileWriter.flush();
    }

    @Override
    protected void doOpen() throws IOException {
        checkFolder();
        // The writer starts on the file that policy.getNext returns. It is given the last existing
        // file in policy order, or a bare ".hzh" path in the folder when there are none, rather
        // than reusing the last file directly.
        List<File> files = policy.sortFiles(listFiles());
        if (files.size() <= 0)
            currentFile = Paths.get(folder.getAbsolutePath(), ".hzh").toFile();
        else
            currentFile = files.get(files.size() - 1);
        currentFile = policy.getNext(currentFile);
        generalMapFile = new FileOutput(Paths.get(
                folder.getAbsolutePath(), mapFileName
        ).toString(), mapFileBufferSize, true);
    }

    @Override
    protected void doWrite(T coder) throws IOException {
        // The inner writer is created on the first write after open or after a rollover. At that
        // moment this object's id and the file name are added to the mapping and flushed at once.
        if (fileWriter == null) {
            openFileWriter();
            generalMapFile.write(coder.objectId());
            generalMapFile.write(currentFile.getName());
            generalMapFile.flush();
        }
        fileWriter.write(coder);
    }

    protected List<File> listFiles() {
        return Arrays.asList(folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only names ending in .hzh are taken, so the mapping file is excluded.
                return pathname.getName().endsWith(".hzh");
            }
        }));
    }

    /**
     * Runs after each flush of the inner writer. When the policy reports the file as done, the
     * next file is chosen and the writer is closed and set to null. The following doWrite then
     * opens the new file and records its mapping entry.
     */
    protected void onFlushed() throws IOException {
        if (policy.check(currentFile)) {
            currentFile = policy.getNext(currentFile);
            fileWriter.close();
            fileWriter = null;
        }
    }

    protected void openFileWriter() throws IOException {
        // The buffer size is policy.maxSize() cast to int, so a value beyond the int range is
        // truncated.
        fileWriter = new MyJournaledFileWriter(currentFile.getAbsolutePath(), true, (int) policy.maxSize());
        fileWriter.open();
    }

    class MyJournaledFileWriter extends HZHJournaledFileWriter<ICoder> {

        public MyJournaledFileWriter(String filepath, boolean append, int bufferSize) throws FileNotFoundException {
            super(filepath, append, bufferSize);
        }

        @Override
        protected void onFlush() throws IOException {
            super.onFlush();
            HZHBatchFileWriter.this.onFlushed();
        }
    }

}
