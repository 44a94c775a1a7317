// Plain stand-in for the Baidu Map SDK (not served): map objects that keep markers and status and draw nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
