/*
 * Builds a Location from a node named "loc". The node value becomes the source, and latitude,
 * longitude and altitude are read as doubles defaulting to 0, so a missing coordinate reads as 0
 * rather than failing. Other node names give null.
 */
package com.dortera.transo.msg.content.parser;

import com.dortera.transo.msg.content.Node;
import com.dortera.transo.msg.content.element.Location;

/**
 * 地理位置数据处理器
 */
public class LocationParser implements IParser<Location> {
    @Override
    public Location parse(Node node) {
        if (!node.Name.equals("loc")) return null;
        Location location = new Location(node.getValue());
        double lat = node.getParamDouble("latitude", 0);
        double lng = node.getParamDouble("longitude", 0);
        double alt = node.getParamDouble("altitude", 0);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(alt);
        return location;
    }
}
