/*
 * Checks the indexer and the file source on a tracking file made of an int point count followed by
 * fixed-size points. Indexing at a 60 s interval records the count, the time bounds and, for each
 * index entry, its time and byte offset. It also writes an index file that a second indexer loads
 * back. The file source, once given a path and a ground, reads the points inside a time window,
 * mapped onto the ground.
 */
package com.pelvovio.player;

import android.app.Application;
import com.pelvovio.data.bean.place.Coordinate;
import com.pelvovio.data.bean.place.Ground;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A tracking-data file (int count, then per point int x, int y, int heart, long time) indexed and
 * read back by time window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SourceIndexerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the same layout as the player test into a temporary file and returns its path for the
     * indexer and the source.
     */
    private String writeTrack(long... times) throws Exception {
        File f = tmp.newFile("track.dat");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
        out.writeInt(times.length);
        for (int i = 0; i < times.length; i++) {
            out.writeInt(100 + i * 10);
            out.writeInt(200);
            out.writeInt(80);
            out.writeLong(times[i]);
        }
        out.close();
        return f.getPath();
    }

    @Test
    public void indexesEveryIntervalAndReloadsTheIndexFile() throws Exception {
        String path = writeTrack(1000, 31000, 61000, 91000, 121000);
        IndexFile created = new SourceIndexer(path, 60000).checkLoadIndexSync();
        // With times 1000 to 121000 and an interval of 60000, index entries fall at 1000, 61000
        // and 121000, which makes 3.
        assertEquals(3, created.IndexCount);
        assertEquals(5, created.PointCount);
        assertEquals(1000, created.StartTime);
        assertEquals(121000, created.EndTime);
        assertEquals(61000, created.getIndexList().get(1).Time);
        // The 61000 point is the third one, so it sits after the 4-byte count and two whole
        // frames.
        assertEquals(4 + 2 * SourceIndexer.FRAME_BYTE_COUNT, created.getIndexList().get(1).Position);
        assertTrue(new File(SourceIndexer.getIndexFilePath(path, 60000)).exists());

        // The index file now exists, so a new indexer for the same path and interval reads it back
        // instead of rebuilding, and the counts and times must match.
        IndexFile loaded = new SourceIndexer(path, 60000).checkLoadIndexSync();
        assertEquals(3, loaded.IndexCount);
        assertEquals(121000, loaded.getIndexList().get(2).Time);
    }

    @Test
    public void fileSourceReadsThePointsOfAWindow() throws Exception {
        String path = writeTrack(1000, 31000, 61000, 91000, 121000);
        Ground ground = new Ground();
        // The ground runs from axis1 (100, 0) to axis2 (300, 400), and points are mapped against
        // it.
        ground.setAxis1X(100);
        ground.setAxis1Y(0);
        ground.setAxis2X(300);
        ground.setAxis2Y(400);
        FileSource source = new FileSource("http://host/track.dat", "home", "10");
        source.setPath(path);
        source.preInit(ground);
        source.init();
        assertEquals(5, source.getPointsCount());
        assertEquals(120000, source.getDuration());

        // The window 61000 to 91000 includes both ends, giving points 2 and 3. Point 2's raw x of
        // 120 maps to 20 on this ground.
        List<Coordinate> points = source.getPoints(61000, 91000, 0);
        assertEquals(2, points.size());
        assertEquals(2, points.get(0).index);
        assertEquals(20f, points.get(0).x, 0.001f);
        assertEquals(91000, points.get(1).curTime);
        source.release();
    }
}
