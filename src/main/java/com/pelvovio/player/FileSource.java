/*
 * Reads playback points for one player out of a recorded point file, using a precomputed index of
 * checkpoints to seek close to a requested time window instead of scanning from the start.
 * onPreInit maps the ground's corner points to an origin and extent and loads the index, and
 * onInit opens the point file read-only; getPointsList needs both to have run, and otherwise
 * returns an empty list. For each window, findIndex picks a start checkpoint: either the resume
 * point left by the previous read or the nearest index entry at or before the window start.
 * getPointsList then reads records one after another, accumulating mile and speed, and stores
 * where it stopped so the next contiguous window can continue from there.
 */
package com.pelvovio.player;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovio.consts.Config;
import com.pelvovio.data.bean.place.Coordinate;
import com.pelvovio.data.bean.place.Ground;
import com.pelvovio.presentation.utils.LocusDataUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileSource extends BaseSource {
    /**
     * Opened lazily by onInit and closed and cleared by release, so a later onInit can reopen it.
     */
    private RandomAccessFile mFile;
    // last deduced index
    private Index mLastIndex;
    /**
     * Set together with mLastIndex under the object lock by updateLastIndex; holds that entry's
     * position in the index list so the deprecated near search can walk from it.
     */
    private int mLastIndexPosition;
    private long mLastMile;
    private float mSpeed;
    // just an estimate value
    private long mNearRatio = 1000; // 1s
    /**
     * Minimum gap in ms between the two points used for a speed sample, so speed is not recomputed
     * from points only a few ms apart.
     */
    private long mSpeedInterval = 500;
    /**
     * Origin and extent taken from the ground in onPreInit and passed to every point read to map
     * raw values.
     */
    private float mRawX = 0;
    private float mRawY = 0;
    private float mWidth = 0;
    private float mHeight = 0;
    
    private IndexFile mIndexFile;
    /**
     * Resume point written at the end of each successful getPointsList: Time is the window end,
     * Position the byte offset of the first unconsumed record, plus the running mile state.
     */
    private Index mLastMyIndex = new Index();
    /**
     * Anchor point for speed; empty until the first in-window point is read, then moved forward
     * each time a speed sample is taken.
     */
    private Coordinate mSpeedPoint = new Coordinate();

    /**
     * Same as the three-argument form with a null team id.
     */
    public FileSource(String uri, String number) {
        super(uri, null, number);
    }

    public FileSource(String uri, String teamId, String number) {
        super(uri, teamId, number);
    }

    /**
     * Looks for a checkpoint near the last one found, as long as startTime is within mNearRatio of
     * it. An exact time match returns the cached entry. A later start walks forward and keeps the
     * last entry whose Time is still at or before startTime. An earlier start walks backward to
     * the first such entry. Any other case returns null, and a hit updates the cache.
     */
    @Deprecated
    protected Index deduceNearIndex(IndexFile idxFile, long startTime, long endTime) {
        final Index idx;
        int position;
        // Both fields are read under the same lock that updateLastIndex uses, so the entry and its
        // list position always belong together.
        synchronized (this) {
            idx = mLastIndex;
            position = mLastIndexPosition;
        }

        if (idx != null) {
            long nearRatio = mNearRatio;
            long delta = startTime - idx.Time;
            if (Math.abs(delta) <= nearRatio) {
                if (delta == 0) {
                    return idx;
                } else {
                    // need to traverse the indices
                    List<Index> idxList = idxFile.getIndexList();
                    final int size = idxFile.IndexCount;

                    Index foundIndex = null;
                    int last = position;
                    if (delta > 0) {
                        // stay on the current index unless a later one still fits
                        foundIndex = idx;
                        for (++position; position < size; ++position) {
                            Index test = idxList.get(position);
                            if (test.Time <= startTime) {
                                foundIndex = test;
                                last = position;
                                continue;
                            }
                            break;
                        }
                    } else {
                        for (--position; position >= 0; --position) {
                            Index test = idxList.get(position);
                            if (test.Time <= startTime)
                            {
                                foundIndex = test;
                                last = position;
                                break;
                            }
                        }
                    }

                    if (foundIndex != null) {
                        position = last;
                        updateLastIndex(foundIndex, position);
                        return foundIndex;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Continues from the previous read when the new window starts at or up to 1000 ms after where
     * the last one ended, e.g. last end 5000 and new start 5600 gives delta 600. A start before
     * the last end, or a gap of more than mNearRatio, gives null and clears the speed anchor, so
     * speed is not derived across a jump.
     */
    protected Index deduceNextIndex(IndexFile idxFile, long startTime, long endTime) {
        long delta = startTime - mLastMyIndex.Time;
        if (delta >= 0 && delta <= mNearRatio) {
            return mLastMyIndex;
        }
        mSpeedPoint.reset();
        return null;
    }
    
    /**
     * Prefers the resume point from deduceNextIndex; otherwise searches the index list for the
     * last entry whose Time is at or before startTime, returning null when the first entry is
     * already later than startTime or the list is empty.
     */
    protected Index findIndex(IndexFile idxFile, long startTime, long endTime) {
        Index finalIndex = deduceNextIndex(idxFile, startTime, endTime);
        if (finalIndex != null) {
            return finalIndex;
        }
        List<Index> idxList = idxFile.getIndexList();
        // The count is halved before each probe, and halving stops at the first probed entry that
        // is not later than startTime. Example: 8 entries with Time 0,10,…,70 and startTime 35
        // probe index 4 (40, too late), then index 2 (20), and stop at 2.
        int size = idxFile.IndexCount;
        // low term search use lowHigh
        int lowHigh = idxFile.IndexCount;
        while (lowHigh != 0 && (idxList.get(lowHigh /= 2).Time > startTime));

        // lowHigh in range of [0, size)
        int last = lowHigh;
        
        finalIndex = null;
        // Scans forward from the probe and keeps the last entry whose Time is at or before
        // startTime; in the example it accepts 2 and 3, breaks at 4 and returns entry 3.
        for (; lowHigh < size; lowHigh += 1) {
            Index test = idxList.get(lowHigh);
            if (test.Time <= startTime) {
                last = lowHigh;
                finalIndex = test;
                continue;
            }
            break;
        }

        if (finalIndex != null) {
            updateLastIndex(finalIndex , last);
        }

        return finalIndex;
    }

    @Override
    protected long getCurrentMile() {
        return mLastMile;
    }

    /**
     * Returns the points with curTime in [startTime, endTime], keeping one in every sampleStep+1
     * when sampleStep > 0. Points before startTime are read and dropped, but they still advance
     * the cursor and the mile total, so mile stays correct when the start checkpoint is earlier
     * than the window.
     */
    @Override
    protected List<Coordinate> getPointsList(long startTime, long endTime, int sampleStep) {
        List<Coordinate> pointList = Collections.emptyList();
        long startMillis = System.currentTimeMillis();
        int skip = 0;

        // Without a loaded index nothing can be located, and the shared empty list is returned.
        final Index front = mIndexFile == null ? null : findIndex(mIndexFile, startTime, endTime); 
        if (front != null) {
            if (mFile == null) {
                Log.e("Source", "Null source");
                return pointList;
            }

            try {	
                final RandomAccessFile source = mFile;
                // The cursor mirrors the file offset as records are read in sequence, so it can be
                // stored as the resume Position without asking the file.
                long cursor = front.Position;
                source.seek(cursor);
                
                // Bounds are copied into locals once so every point in this call is mapped with
                // the same values.
                final float rawX = mRawX, rawY = mRawY, width = mWidth, height = mHeight;
                final int count = mIndexFile.PointCount;
                long index = front.Index; 
                long totalMile = front.Mile;
                // running mile state, seeded from the index
                final long[] mileTime = new long[]{front.MileTime};
                // Single-element arrays let calcMile update the last mile time and point in place
                // across calls; they start from the checkpoint so the distance continues correctly
                // from there.
                final double[] milePoint = new double[]{front.MileX, front.MileY, front.MileZ};
                
                // -1 marks that no point has been sampled yet, so the first in-window point is
                // always kept.
                int skipped = -1;
                // check the point is the specified start point
                // it's Ok. Not check anything
                while (index < count) {
                	// Each call consumes one record from the current file offset, so no per-point
                	// seek is needed.
                	Coordinate next = LocusDataUtil.readPoint(source, rawX, rawY, width, height);
                	next.index = (int) index;

            		// A point earlier than the window is consumed fully, so that the next read
            		// starts at the following record.
            		if (next.curTime < startTime) {
            			skip += 1;
        				// each point record takes 20 bytes
        				cursor += SourceIndexer.FRAME_BYTE_COUNT;
        				index += 1;
        				// necessary part
            			if (mCalcMile) {
            			    totalMile += SourceIndexer.calcMile(next.curTime, next.x, next.y, next.z, mileTime, milePoint);
                        }
        				continue;
            		} else if ((next.curTime) <= endTime) {
            			cursor += SourceIndexer.FRAME_BYTE_COUNT;
            			index += 1;
            			
            			if (mCalcMile) {
    	                    totalMile += SourceIndexer.calcMile(next.curTime, next.x, next.y, next.z, mileTime, milePoint);
            			}
            			if (mCalcSpeed) {
                		    // The first in-window point only sets the anchor; later points produce
                		    // a speed once they are at least mSpeedInterval after it.
                		    if (mSpeedPoint.isEmpty()) {
                		        mSpeedPoint.copy(next);
                		    }
                		    else {
                    		    // Speed calculation
                		        long delta = next.curTime - mSpeedPoint.curTime;
                    	        if (delta >= mSpeedInterval) {
                    	            double dis = LocusDataUtil.calcDistance(next.x, next.y, mSpeedPoint.x, mSpeedPoint.y);
                    	            // Distance is divided by 100 and by the elapsed seconds; e.g.
                    	            // a distance of 500 over 1000 ms gives 500 / 100 / 1.0 = 5.0.
                    	            mSpeed = (float) (dis / 100 / (delta / 1000f));
                    	            mSpeedPoint.copy(next);
                    	        }
                		    }
            			}
            			// With sampleStep 2, skipped goes -1→0 (keep), 1 (drop), 2 (drop), then
            			// 2≥2 resets to 0 (keep), so one point in three is kept. Dropped points
            			// have already updated cursor, mile and speed.
            			if (sampleStep > 0) {
        	                if (skipped == -1 || skipped >= sampleStep)
        	                {
        	                	skipped = 0;
        	                } else {
        	                	skipped += 1;
        	                	Log.i("Playback", "Skip point: " + next + " has skip: " + skipped);
        	                	continue;
        	                }
            			}

            			// The list is allocated only when the first point is kept, so a window
            			// with no kept points returns the shared empty list.
            			if (pointList == Collections.EMPTY_LIST) {
                			pointList = new ArrayList<Coordinate>();
                		}
                		pointList.add(next);
            		} else {
            			// break when over the end, no need to continue
            			break;
            		}
                }
                
                // Only reached when reading ends without an exception, so a failed read leaves the
                // previous resume point in place.
                mLastMile = totalMile;
                mLastMyIndex.setTime(endTime)
                	.setPosition(cursor)
                	.setIndex(index)
                	.setMile(totalMile)
                	.setMileTime(mileTime[0])
                	.setMileX((int) milePoint[0])
                	.setMileY((int) milePoint[1])
                	.setMileZ((int) milePoint[2]);
                if (Config.DEBUG) {
                	Log.i("Source", "Read points cost: " + (System.currentTimeMillis() - startMillis) + "    count: " + (pointList == null ? 0 : pointList.size()) + "   skip count: " + skip + " mile: " + totalMile);
                }
                return pointList;
            } catch (Exception e) {
                // A read error is logged and the points gathered so far are still returned, while
                // the resume point and mile stay as they were.
                e.printStackTrace();
            }
        }
        
        return pointList;
    }

    @Override
    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Opens the point file read-only once, and only when a path is set; repeated calls keep the
     * handle that is already open.
     */
    @Override
    protected void onInit() throws IOException {
        if (mFile == null && !TextUtils.isEmpty(mPath)) {
            mFile = new RandomAccessFile(mPath, "r");
        }
    }

    /**
     * With no path nothing is set up. Otherwise it derives the origin from the left-bottom corner
     * and the extent from the corner differences, loads the index synchronously, and publishes the
     * recording's start time, end time and point count to the base class.
     */
    @Override
    protected void onPreInit(Ground ground) throws IOException {
        if (mPath == null) {
            return;
        }
        Point leftBottom = ground.getLeftBottomPoint();
        Point rightTop = ground.getRightTopPoint();
        mRawX = leftBottom.x;
        mRawY = leftBottom.y;
        // Width comes from the y difference and height from the x difference, stored as absolute
        // values so the order of the corners does not matter.
        float widthDelta = rightTop.y - mRawY;
        float heightDelta = rightTop.x - mRawX;
        mWidth = Math.abs(widthDelta);
        mHeight = Math.abs(heightDelta);

        SourceIndexer loader = new SourceIndexer(mPath, 60 * 1000);
        mIndexFile = loader.checkLoadIndexSync();
        setStartTime(mIndexFile.StartTime);
        setEndTime(mIndexFile.EndTime);
        setPointsCount(mIndexFile.PointCount);
    }

    @Override
    public void release() {
        // The handle is cleared only when close succeeds, and the base release runs in either
        // case.
        if (mFile != null) {
            try {
                mFile.close();
                mFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        super.release();
    }
    
    @Override
    public void reset() {
    	// Clears mile, speed and the speed anchor; mLastMyIndex is left as it is.
    	super.reset();
    	mLastMile = 0;
    	mSpeed = 0;
    	mSpeedPoint.reset();
    }

    /**
     * Synchronized so deduceNearIndex never sees an entry paired with another entry's list
     * position.
     */
    protected synchronized void updateLastIndex(Index lastIndex, int last) {
        mLastIndex = lastIndex;
        mLastIndexPosition = last;
    }
}
