/*
 * Holds one advert's title, content, link and type as strings, along with a numeric id.
 */
package com.pelvovio.data.bean.advert;

public class Advert {

    private long id;
    private String title;
    private String content;
    private String link;
    private String type;

    /**
     * The empty constructor leaves every field at its default until the setters fill them one by
     * one.
     */
    public Advert() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
