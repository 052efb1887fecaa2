/*
 * Mutable holder for the search text, null until set, sent as searchText.
 */
package com.fenbebex.models;

public class QueryModel {

    private String searchText;

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }
}
