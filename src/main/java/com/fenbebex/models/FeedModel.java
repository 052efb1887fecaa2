/*
 * A feed's fid and type are fixed, while its documents list starts empty and is swapped whole by
 * setDocuments. Only feeds whose type equals TYPE_REGULAR get push topics.
 */
package com.fenbebex.models;

import java.util.ArrayList;
import java.util.List;

public class FeedModel {

    public static final String TYPE_REGULAR = "regular";

    private final String fid;
    private final String type;
    private List<DocumentModel> documents = new ArrayList<>();

    public FeedModel(String fid, String type) {
        this.fid = fid;
        this.type = type;
    }

    public String getFid() {
        return fid;
    }

    public String getType() {
        return type;
    }

    public List<DocumentModel> getDocuments() {
        return documents;
    }

    public void setDocuments(List<DocumentModel> documents) {
        this.documents = documents;
    }
}
