/*
 * Immutable name with a tag list held by reference, built from a server answer or from a DB row.
 */
package com.fenbebex.models;

import java.util.List;

public class StreamModel {

    private final String name;
    private final List<String> tags;

    public StreamModel(String name, List<String> tags) {
        this.name = name;
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }
}
