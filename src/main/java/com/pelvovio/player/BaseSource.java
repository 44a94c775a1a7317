/*
 * Abstract base for a source of timed coordinates, identified by its URI and carrying a team id,
 * jersey number, display color, tag, time range and point count. Subclasses provide loading
 * through onPreInit(ground) and onInit, which the public preInit and init call. They also provide
 * point queries and mileage. Equality and hashing rest only on the URI. Static helpers create team
 * ids and cycle through a shared color palette. release runs at most once per instance, and
 * finalize calls it if it was never called.
 */
package com.pelvovio.player;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.bean.place.Coordinate;
import com.pelvovio.data.bean.place.Ground;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public abstract class BaseSource {
    /**
     * Seeded with the current time, so team ids from different runs are unlikely to clash.
     */
    private static long INDEX = System.currentTimeMillis();
    private static int mColorIndex = 0;
    /**
     * Shared palette that generateColor walks through in order, starting again from the top.
     */
    private static int COLORS[] = new int[]{
            Color.parseColor("#FE7A6D"),
            Color.parseColor("#4F95EA"),
            Color.parseColor("#FF0000"),
            Color.parseColor("#FF44FF"),
            Color.parseColor("#6A6AFF"),
            Color.parseColor("#00FFFF"),
            Color.parseColor("#F9F900"),
            Color.parseColor("#FFA042"),
            Color.parseColor("#C48888"),
            Color.parseColor("#81C0C0"),
            Color.parseColor("#81C0C0"),
            Color.parseColor("#C07AB8")
    };
    protected long mPointsCount = 0;
    protected long mStartTime, mEndTime;
    protected String mPath;
    protected String mUri;
    public boolean DrawPath = false;
    /**
     * Stays -1 until setColor is called; no palette color is assigned on its own.
     */
    private int mColor = -1;
    private Object mTag;
    private String mNumber;
    private String mTeamId;
    protected boolean mCalcSpeed = true;
    protected boolean mCalcMile = true;

    public BaseSource(String uri, String teamId, String number) {
        mUri = uri;
        mTeamId = teamId;
        mNumber = number;
    }

    /**
     * Builds a FileSource from the record's data URL, team id and jersey number, with path drawing
     * off. The record is kept as the tag, so getTag can return it.
     */
    public static BaseSource create(IMatchRecord record) {
        return new FileSource(record.getDataUrl(), record.getTeamId(), record.getJerseyNumber()).setDrawPath(false).setTag(record);
    }

    /**
     * Synchronized on the class, so each call gets a distinct number: with INDEX at 5000 it
     * returns "DefaultTeam5000", and the next call returns "DefaultTeam5001".
     */
    public synchronized static String createTeamId() {
        return "DefaultTeam" + (INDEX++);
    }

    /**
     * Locked on the palette array so concurrent callers get successive entries. With 12 colors,
     * the 13th call wraps the index and returns the first color again.
     */
    public static int generateColor() {
        synchronized (COLORS) {
            if (mColorIndex >= COLORS.length) {
                mColorIndex = 0;
            }
            return COLORS[mColorIndex++];
        }
    }

    /**
     * A source counts as the ball when its number is "1000"; a null source never does.
     */
    public static boolean isBall(BaseSource source) {
        return source != null ? TextUtils.equals(source.getNumber(), "1000") : false;
    }

    /**
     * Makes the next generateColor call return the first palette color.
     */
    public static void resetColors() {
        mColorIndex = 0;
    }

    /**
     * Sorts the list in place using Coordinate's natural ordering.
     */
    public static void sortPoints(List<Coordinate> list) {
        Collections.sort(list);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only objects of the same concrete class can be equal, and two null URIs count as equal.
        // This matches hashCode.
        if (o == null || getClass() != o.getClass()) return false;

        BaseSource that = (BaseSource) o;

        return mUri != null ? mUri.equals(that.mUri) : that.mUri == null;

    }

    private boolean mReleased = false;

    /**
     * Releases a source the owner forgot to release, and logs a warning when it does.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!mReleased) {
            Log.w("BaseSource", "Should release source after use.");
            try {
                release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.finalize();
    }

    public int getColor() {
        return mColor;
    }

    protected abstract long getCurrentMile();

    /**
     * For example, start 1000 and end 61000 give a duration of 60000, in whatever units the
     * subclass stores.
     */
    public long getDuration() {
        return mEndTime - mStartTime;
    }

    public long getEndTime() {
        return this.mEndTime;
    }

    public long getMile() {
        return getCurrentMile();
    }

    public String getNumber() {
        return mNumber;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * How from, to and scale are read depends on the subclass's getPointsList.
     */
    public List<Coordinate> getPoints(long from, long to, int scale) {
        return getPointsList(from, to, scale);
    }

    public long getPointsCount() {
        return mPointsCount;
    }

    protected abstract List<Coordinate> getPointsList(long from, long to, int scale);

    /**
     * The base class always reports 0; subclasses may override this.
     */
    public float getSpeed() {
        return 0f;
    }

    public long getStartTime() {
        return this.mStartTime;
    }

    /**
     * An unchecked cast: asking for the wrong type fails with a ClassCastException where the value
     * is used.
     */
    public <T> T getTag() {
        return (T) mTag;
    }

    public String getTeamId() {
        return mTeamId;
    }

    public String getUri() {
        return mUri;
    }
    @Override
    public int hashCode() {
        return mUri != null ? mUri.hashCode() : 0;
    }

    public void init() throws IOException {
        onInit();
    }

    /**
     * A source is valid only once a non-empty path has been set.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mPath);
    }

    protected abstract void onInit() throws IOException;

    protected abstract void onPreInit(Ground ground) throws IOException;

    public void preInit(Ground ground) throws IOException {
        onPreInit(ground);
    }

    /**
     * Calls after the first do nothing. Because the flag is set before reset, a release from
     * finalize after this one also does nothing.
     */
    public void release() {
        if (mReleased) {
            return;
        }
        mReleased = true;
        reset();
    }

    /**
     * Empty hook that release calls, for subclasses to free what they hold.
     */
    public void reset() {
    }

    public BaseSource setCalcMile(boolean calc) {
        mCalcMile = calc;
        return this;
    }

    public BaseSource setCalcSpeed(boolean calc) {
        mCalcSpeed = calc;
        return this;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public BaseSource setDrawPath(boolean drawPath) {
        DrawPath = drawPath;
        return this;
    }

    /**
     * The time and count setters are package-private, so only code in this package can set them.
     */
    BaseSource setEndTime(long endTime) {
        this.mEndTime = endTime;
        return this;
    }

    public BaseSource setNumber(String number) {
        this.mNumber = number;
        return this;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    BaseSource setPointsCount(long count) {
        mPointsCount = count;
        return this;
    }

    BaseSource setStartTime(long startTime) {
        this.mStartTime = startTime;
        return this;
    }

    public BaseSource setTag(Object tag) {
        mTag = tag;
        return this;
    }

    public BaseSource setTeamId(String teamId) {
        mTeamId = teamId;
        return this;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

}
