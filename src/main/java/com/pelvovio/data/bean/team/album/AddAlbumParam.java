/*
 * Request parameter for creating an album: a name, the owner it belongs to given as an id plus a
 * type, and a location string. Every field except name carries a snake_case HZHField name, and the
 * owner pair matches the one SearchAlbumParam filters on.
 */
package com.pelvovio.data.bean.team.album;

import com.pelvovio.data.http.HttpKeys;
import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

public class AddAlbumParam extends BaseParam implements HttpKeys {

    private String name;
    @HZHField("owner_id")
    private String ownerId;
    @HZHField("owner_type")
    private String ownerType;
    @HZHField("long_lat")
    private String latLong;

    public AddAlbumParam() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getLatLong() {
        return latLong;
    }

    public void setLatLong(String latLong) {
        this.latLong = latLong;
    }

}
