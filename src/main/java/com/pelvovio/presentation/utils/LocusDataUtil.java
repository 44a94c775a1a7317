/*
 * Reads the track file format, a point count followed by 20-byte frames, into Coordinate objects.
 * Each point is placed relative to a start point and scaled by the start-to-end span. The class
 * also computes plain Euclidean distances. openLocalMatch opens a file and hands the stream to
 * getCoordinatesByStream, which reads each frame through readPoint.
 */
package com.pelvovio.presentation.utils;

import android.graphics.Point;

import com.pelvovio.data.bean.place.Coordinate;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocusDataUtil {

    /**
     * Straight-line distance; the abs calls do not change the result, since each difference is
     * squared.
     */
    public static double calcDistance(double x1, double y1, double x2, double y2) {
        double dx_abs = Math.abs(x2 - x1);
        double dy_abs = Math.abs(y2 - y1);

        return Math.sqrt(dx_abs * dx_abs + dy_abs * dy_abs);
    }

    public static List<Coordinate> getCoordinatesByStream(Point startPoint, Point endPoint,
            InputStream is) throws IOException {
        float yDelta = endPoint.y - startPoint.y;
        float xDelta = endPoint.x - startPoint.x;
        float yDelta_abs = Math.abs(yDelta);
        float xDelta_abs = Math.abs(xDelta);

        List<Coordinate> coordinates = new ArrayList<Coordinate>();
        DataInputStream dis = null;
        try {
            // Closing dis also closes the caller's stream, so that stream cannot be read further
            // after this returns.
            dis = new DataInputStream(is);
            int pointCount = dis.readInt();
            for (int i = 0; i < pointCount; i++) {

                coordinates.add(readPoint(dis, startPoint.x, startPoint.y, yDelta_abs,
                        xDelta_abs));
            }
            dis.close();
            dis = null;
        } finally {
            if (dis != null) {

                try {
                    dis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return coordinates;
    }

    public static List<Coordinate> openLocalMatch(Point startPoint, Point endPoint,
            String locusPath) throws IOException {

        FileInputStream fis = null;
        List<Coordinate> coordinates = null;
        try {
            fis = new FileInputStream(locusPath);
            coordinates = getCoordinatesByStream(startPoint, endPoint, fis);
            fis.close();
            fis = null;
        } finally {
            if (fis != null) {

                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return coordinates;
    }

    public static Coordinate readPoint(DataInput dis, float startX, float startY, float yDelta_abs,
            float xDelta_abs) throws IOException {
        float x = dis.readInt() - startX;
        float y = dis.readInt() - startY;
        // skip the third int of the frame
        dis.readInt();
        long time = dis.readLong();
        // Example: start (100, 200), end (300, 250) and raw frame values 150, 225 give offsets 50,
        // 25 and ratios 50 / 200 = 0.25 and 25 / 50 = 0.5. A zero span gives infinite or NaN
        // ratios, because this is float division.
        return new Coordinate(x, y, x / xDelta_abs, y / yDelta_abs, time);
    }
}
