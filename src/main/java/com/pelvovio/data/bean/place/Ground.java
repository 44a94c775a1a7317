/*
 * Describes one ground within a site: its position, altitude, a stored length and width, and two
 * axis corner points. The corner points and the raw width, height and ratio are derived from the
 * four axis values on first request and cached in the @HZHIgnore fields, which are not recomputed
 * afterwards. So every setAxis call must come before any of those getters; a later change to an
 * axis leaves the cached values as they were.
 */
package com.pelvovio.data.bean.place;

import android.graphics.Point;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;

public class Ground {

    private int altitude;

    @HZHField("axis1_x")
    private int axis1X;
    @HZHField("axis1_y")
    private int axis1Y;
    @HZHField("axis2_x")
    private int axis2X;
    @HZHField("axis2_y")
    private int axis2Y;
    /**
     * height is paired with the ground_length key and width with ground_width; neither is used by
     * the raw size getters.
     */
    @HZHField("ground_length")
    private int height;
    private long id;
    private int index;
    private double latitude;
    private double longitude;
    private long site_id;
    @HZHField("ground_width")
    private int width;

    @HZHIgnore
    private Point mLeftBottomPoint;
    /**
     * -1 marks a raw size not yet computed; a real difference of -1 is therefore recomputed on
     * each call, with the same result.
     */
    @HZHIgnore
    private float mRawHeight = -1f;
    @HZHIgnore
    private float mRawWidth = -1f;
    @HZHIgnore
    private Point mRightTopPoint;

    public int getAltitude() {
        return altitude;
    }

    public int getAxis1X() {
        return axis1X;
    }

    public int getAxis1Y() {
        return axis1Y;
    }

    public int getAxis2X() {
        return axis2X;
    }

    public int getAxis2Y() {
        return axis2Y;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public double getLatitude() {
        return latitude;
    }

    public Point getLeftBottomPoint() {
        if (mLeftBottomPoint == null) {
            mLeftBottomPoint = new Point(getAxis1X(), getAxis1Y());
        }

        return mLeftBottomPoint;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Divides raw width by raw height and gives 0 when the height is 0. Example: axis1 (10, 20)
     * and axis2 (110, 70) give raw height 110 - 10 = 100, raw width 70 - 20 = 50, and ratio 0.5.
     */
    public float getRatio() {
        if (getRawHeight() != 0) {
            return getRawWidth() / getRawHeight();
        }

        return 0f;
    }

    /**
     * Raw height runs along x (axis2X minus axis1X), while raw width below runs along y.
     */
    public float getRawHeight() {
        if (mRawHeight == -1f) {
            mRawHeight = getAxis2X() - getAxis1X();
        }

        return mRawHeight;
    }

    public float getRawWidth() {
        if (mRawWidth == -1f) {
            mRawWidth = getAxis2Y() - getAxis1Y();
        }

        return mRawWidth;
    }

    public Point getRightTopPoint() {
        if (mRightTopPoint == null) {
            mRightTopPoint = new Point(getAxis2X(), getAxis2Y());
        }

        return mRightTopPoint;
    }

    public long getSite_id() {
        return site_id;
    }

    public int getWidth() {
        return width;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public void setAxis1X(int axis1X) {
        this.axis1X = axis1X;
    }

    public void setAxis1Y(int axis1Y) {
        this.axis1Y = axis1Y;
    }

    public void setAxis2X(int axis2X) {
        this.axis2X = axis2X;
    }

    public void setAxis2Y(int axis2Y) {
        this.axis2Y = axis2Y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSite_id(long site_id) {
        this.site_id = site_id;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
