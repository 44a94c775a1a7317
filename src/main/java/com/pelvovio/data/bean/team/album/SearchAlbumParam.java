/*
 * Paged request parameter naming the album owner. ownerId and ownerType carry the HZHField names
 * owner_id and owner_type, the same pair AddAlbumParam uses when an album is created.
 */
package com.pelvovio.data.bean.team.album;

import com.pelvovio.data.http.HttpKeys;
import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

public class SearchAlbumParam extends BasePageParam implements HttpKeys {

    @HZHField("owner_id")
    private String ownerId;
    @HZHField("owner_type")
    private String ownerType;

    public SearchAlbumParam() {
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

}
