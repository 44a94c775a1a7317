// Plain stand-in for the Baidu Map SDK (not served): map objects that keep markers and status and draw nothing.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
