/*
 * Immutable record of one document. JsonParser fills it from the answer's title, link, image and
 * date keys. DBService stores imageUrl in the image column and keeps date as text, which it sorts
 * on.
 */
package com.fenbebex.models;

public class DocumentModel {

    private final String title;
    private final String link;
    private final String imageUrl;
    private final String date;

    public DocumentModel(String title, String link, String imageUrl, String date) {
        this.title = title;
        this.link = link;
        this.imageUrl = imageUrl;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDate() {
        return date;
    }
}
