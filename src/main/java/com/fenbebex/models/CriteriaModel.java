/*
 * Wraps a tag list, kept by reference; getStreams sends it as one criteria entry.
 */
package com.fenbebex.models;

import java.util.List;

public class CriteriaModel {

    private final List<String> tags;

    public CriteriaModel(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return tags;
    }
}
