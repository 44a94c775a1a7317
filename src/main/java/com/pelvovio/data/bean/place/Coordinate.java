/*
 * Holds one timestamped point with x, y and z, ratio values for x and y, and an index. compareTo
 * orders by curTime alone, so sorting a list of coordinates puts them in time order. The setters
 * return this so calls can be chained, as copy does. An empty coordinate is marked by -1 in x, y
 * and curTime, which reset sets and isEmpty tests.
 */
package com.pelvovio.data.bean.place;

public class Coordinate implements Comparable<Coordinate> {

    public long curTime;
    public int index;
    public float x;
    public float xRatio;
    public float y;
    public float yRatio;
    public float z;

    public Coordinate() {
        reset();
    }

    public Coordinate(float x, float y, float xRatio, float yRatio, long time) {
        this.x = x;
        this.y = y;
        this.xRatio = xRatio;
        this.yRatio = yRatio;
        this.curTime = time;
    }

    public Coordinate(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.curTime = time;
    }

    @Override
    public int compareTo(Coordinate another) {
        // Compares explicitly instead of subtracting, since a long difference cast to int could
        // flip sign.
        return curTime < another.curTime ? -1 : (curTime == another.curTime ? 0 : 1);
    }

    public Coordinate copy(Coordinate data) {
        return this.setX(data.x).setY(data.y).setZ(data.z).setxRatio(data.xRatio).setyRatio(data.yRatio)
                .setCurTime(data.curTime).setIndex(data.index);
    }

    /**
     * z, index and the ratios are not checked, so a reset coordinate that still holds an old index
     * counts as empty.
     */
    public boolean isEmpty() {
        return x == -1 && y == -1 && curTime == -1;
    }

    /**
     * Sets x, y and curTime to -1 and both ratios to 0, but leaves z and index unchanged.
     */
    public Coordinate reset() {
        x = y = -1f;
        xRatio = yRatio = 0f;
        curTime = -1;
        return this;
    }

    public Coordinate setCurTime(long curTime) {
        this.curTime = curTime;
        return this;
    }

    public Coordinate setIndex(int index) {
        this.index = index;
        return this;
    }

    public Coordinate setX(float x) {
        this.x = x;
        return this;
    }

    public Coordinate setY(float y) {
        this.y = y;
        return this;
    }

    public Coordinate setZ(float z) {
        this.z = z;
        return this;
    }

    public Coordinate setxRatio(float xRatio) {
        this.xRatio = xRatio;
        return this;
    }

    public Coordinate setyRatio(float yRatio) {
        this.yRatio = yRatio;
        return this;
    }

    @Override
    public String toString() {
        return "Coordinate{" +
                "index=" + index +
                ", curTime=" + curTime +
                '}';
    }
}
