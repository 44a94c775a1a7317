/*
 * Builds or loads a sampled index over a binary track file. The file starts with a point count,
 * followed by fixed 20-byte frames of three ints and a long time. checkLoadIndexSync calls
 * loadIndex when an index file for the current path, interval and VERSION exists. Otherwise
 * createIndex scans every frame and records an Index entry whenever at least mInterval has passed
 * since the last entry, and writeIndex saves the result through a temporary file. calcMile carries
 * distance state between frames in small arrays the caller owns. checkLoadIndex reports the same
 * result through the callback, so setCallback must be called first.
 */
package com.pelvovio.player;

import android.util.Log;

import com.pelvovio.presentation.utils.LocusDataUtil;
import com.torletor.data.http.ICallback;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SourceIndexer {

    protected String mPath;
    protected ICallback<IndexFile> mCallback;
    protected long mInterval;

    public static final int VERSION = 4;

    /**
     * Size of one frame: lat, lon and heart as ints plus the time as a long, 20 bytes. createIndex
     * advances its byte position by this, and LocusDataUtil.readPoint reads the same layout.
     */
    public static final int FRAME_BYTE_COUNT = 4 + 4 + 4 + 8;
    /**
     * Minimum gap between two frame times before calcMile adds distance, in the same units as the
     * times stored in the frames.
     */
    public static final long MILE_CALC_INTERVAL = 5 * 60;

    public SourceIndexer(String path, long interval) {
        this.mPath = path;
        this.mInterval = interval;
    }

    /**
     * Strips the last extension. A path with no dot makes lastIndexOf return -1, and substring
     * then throws StringIndexOutOfBoundsException.
     */
    public static String getIndexFilePrefix(String path) {
        final int lastIndexOf = path.lastIndexOf(".");
        return path.substring(0, lastIndexOf);
    }

    /**
     * Example: path a/track.data with interval 1000 gives a/track_1000_4.idx, so a different
     * interval or VERSION never reuses an older index file.
     */
    public static String getIndexFilePath(String path, long interval) {
        String version = VERSION + ".idx";
        return getIndexFilePrefix(path) + "_" + interval + "_" + version;
    }

    private void checkInterval() {
        if (mInterval <= 0) {
            // One min by default
            mInterval = 60 * 1000;
        }
    }

    /**
     * Only IOException is routed to onFail; an unchecked exception, including one from a callback
     * that was never set, propagates to the caller.
     */
    public void checkLoadIndex() {
        try {
            IndexFile ret = checkLoadIndexSync();
            mCallback.onSuccess(ret);
        }
        catch (IOException e) {
            mCallback.onFail(e);
        }
    }

    public IndexFile checkLoadIndexSync() throws IOException {
        String indexPath = getIndexFilePath(mPath, mInterval);
        File indexFile = new File(indexPath);
        IndexFile ret = null;
        if (indexFile.exists()) {
            System.out.println("Load index...");
            ret = loadIndex();
        }
        else {
            System.out.println("Create index...");
            ret = createIndex();
        }
        return ret;
    }

    public IndexFile createIndex() throws IOException {
        String path = mPath;
        long interval = mInterval;
        RandomAccessFile src = null;
        try {
            src = new RandomAccessFile(path, "r");
            int pointCount = src.readInt();
            List<Index> indexList = new ArrayList<Index>();
            long lastIndexed = 0;
            long startTime = 0;
            long endTime = 0;
            int lat, lon, heart;
            long time;
            long mile = 0;

            double[] lastPoint = new double[3];// 最后一次的点位置
            long[] lastTime = new long[1];// 最后一次的时间

            // Byte offset of the current frame, starting after the 4-byte point count, so each
            // Index can point straight at its frame.
            int position = 4;
            for (int i = 0; i < pointCount; i++) {
                lat = src.readInt();
                lon = src.readInt();
                heart = src.readInt();
                time = src.readLong();
                // 开始时间
                if (startTime == 0) {
                    lastTime[0] = time;
                    lastPoint[0] = lat;
                    lastPoint[1] = lon;
                    lastPoint[2] = heart;
                    startTime = time;
                }
                else {
                    // 大于时间触发
                    mile += calcMile(time, lat, lon, heart, lastTime, lastPoint);
                }

                // Example with interval 1000 and times 5000, 5600, 6000, 7200: entries are made at
                // 5000, at 6000 (5000 + 1000 <= 6000) and at 7200 (7000 <= 7200), while 5600 is
                // skipped.
                if (lastIndexed == 0 || lastIndexed + interval <= time) {
                    // Each entry stores the frame's time, byte offset, point number and cumulative
                    // mile. It also stores the last point where distance was accumulated, so a
                    // reader can resume calcMile from there.
                    Index index = new Index(time, position, i, 
                    // 记录mile
                            mile, lastTime[0],
                            (int)lastPoint[0], (int)lastPoint[1], (int)lastPoint[2]);
                    indexList.add(index);
                    lastIndexed = time;
                }
                if (i == pointCount - 1) {
                    // 最后一条
                    endTime = time;
                }

                position += FRAME_BYTE_COUNT;
            }

            // Orders entries by Index's natural ordering before they are counted and written.
            Collections.sort(indexList);

            int count = indexList.size();
            IndexFile indexFile = new IndexFile(VERSION, mInterval, count, pointCount, startTime, endTime);
            indexFile.setIndexList(indexList);

            writeIndex(indexFile);

            src.close();

            return indexFile;
        }
        finally {
            if (src != null) {
                try {
                    src.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * @param lastTime 长度1，存放最后一次的时间
     * @param lastPoint 长度3
     */
    public static long calcMile(long time, double lat, double lon, double heart, long[] lastTime, double[] lastPoint) throws IOException {
        long mile = 0;
        // Distance is added only once at least MILE_CALC_INTERVAL has passed since the stored
        // time; the baseline arrays are then updated in place, so the caller sees the new state.
        // Example: with stored time 100, time 350 returns 0 and changes nothing, while time 400
        // returns the truncated straight-line distance and stores 400.
        if (time - lastTime[0] >= MILE_CALC_INTERVAL) {
            mile = (long)LocusDataUtil.calcDistance(lat, lon, lastPoint[0], lastPoint[1]);
            lastTime[0] = time;
            lastPoint[0] = lat;
            lastPoint[1] = lon;
            lastPoint[2] = heart;
        }
        return mile;
    }

    protected void writeIndex(IndexFile indexFile) throws IOException {
        DataOutputStream out = null;
        String path = mPath;
        long interval = mInterval;

        String indexPath = getIndexFilePath(path, interval);
        // Writes to a .tmp sibling and renames it afterwards, so the final index path only appears
        // after the data has been flushed and the stream closed.
        File indexTmpFile = new File(indexPath + ".tmp");
        if (indexTmpFile.exists()) {
            indexTmpFile.delete();
        }
        if (!indexTmpFile.createNewFile()) {
            throw new IOException("Create index tmp file fail");
        }

        try {
            Log.i("LocusLoader", "Index file exist: " + indexTmpFile.exists());
            out = new DataOutputStream(new FileOutputStream(indexTmpFile));
            indexFile.write(out);
            out.flush();
            out.close();
            out = null;
            indexTmpFile.renameTo(new File(indexPath));
        }
        finally {
            // Removes the temporary file when writing failed; after a successful rename it no
            // longer exists under that name.
            indexTmpFile.delete();
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    public IndexFile loadIndex() throws IOException {
        String indexPath = getIndexFilePath(mPath, mInterval);
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(indexPath));
            // IndexFile.read parses the layout that IndexFile.write produced in writeIndex.
            IndexFile ret = new IndexFile().read(in);
            in.close();

            return ret;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    public SourceIndexer setCallback(ICallback<IndexFile> callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * Runs the index check once for a local file with interval 1000 and prints the outcome through
     * the callback.
     */
    public static void main(String[] args) {
        SourceIndexer indexer = new SourceIndexer("G://locus_426_805313314.data", 1000);
        indexer.setCallback(new ICallback<IndexFile>() {

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                System.out.println("Create index fail");
            }

            @Override
            public void onSuccess(IndexFile o) {
                System.out.println("Create index success: " + o);
            }
        });
        indexer.checkLoadIndex();
    }
}
