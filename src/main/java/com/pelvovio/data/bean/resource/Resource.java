/*
 * Holds content and an owner id annotated as owner_id. It is Serializable and has getters only.
 */
package com.pelvovio.data.bean.resource;

import com.telnevan.model.utils.HZHField;

import java.io.Serializable;

public class Resource implements Serializable {

    private String content;
    @HZHField("owner_id")
    private String ownerId;

    public Resource() {
    }

    public String getContent() {
        return content;
    }

    public String getOwnerId() {
        return ownerId;
    }

}
