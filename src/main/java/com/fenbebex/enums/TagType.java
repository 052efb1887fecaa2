package com.fenbebex.enums;

/**
 * A tag is "type:value"; the value is all text after the first ':', so a URI keeps its own colons.
 */
public enum TagType {
    namedEntity,
    streamUri;

    /**
     * The type before the first ':', or null when there is none or it is unknown.
     */
    public static TagType getType(String tag) {
        int colon = tag.indexOf(':');
        if (colon < 0) return null;
        try {
            // valueOf is case-sensitive: "NamedEntity:x" gives null.
            return valueOf(tag.substring(0, colon));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String getValue(String tag) {
        // "streamUri:a:b" gives "a:b". With no colon, -1 + 1 = 0 returns the whole tag.
        return tag.substring(tag.indexOf(':') + 1);
    }

    /**
     * getType and getValue read back what this builds.
     */
    public static String newTag(TagType type, String value) {
        return type.name() + ":" + value;
    }
}
