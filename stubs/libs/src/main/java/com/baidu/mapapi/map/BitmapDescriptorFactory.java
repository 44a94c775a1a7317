// Plain stand-in for the Baidu Map SDK (not served): map objects that keep markers and status and draw nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
