/*
 * Maps a coordinate's ratios into a padded width-by-height area, with yRatio on the horizontal
 * axis and xRatio measured upward from the bottom edge.
 */
package com.pelvovio.player;

import android.graphics.Point;

import com.pelvovio.data.bean.place.Coordinate;

public class Utils {

    public static Point convertPoint(Coordinate coord, int width, int height, int padding) {

        float x = (width - padding * 2) * coord.yRatio + padding;
        float y = (height - padding * 2) - (height - padding * 2) * coord.xRatio + padding;
        return new Point((int)x, (int)y);
    }

}
