/*
 * Holds a notice's content, a link and a long createTime annotated as create_time. It is
 * Serializable and has only getters.
 */
package com.pelvovio.data.bean.notice;

import com.telnevan.model.utils.HZHField;
import java.io.Serializable;

public class Notice implements Serializable {

    private String content;
    @HZHField("create_time")
    private long createTime;
    private String link;

    public Notice() {
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getLink() {
        return link;
    }

}
