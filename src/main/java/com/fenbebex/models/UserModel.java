/*
 * User identity, with uid and name fixed at construction, plus a mutable moderator flag.
 */
package com.fenbebex.models;

public class UserModel {

    private final String uid;
    private final String name;
    /**
     * Neither DBService nor JsonParser sets it, so users they build start as false.
     */
    private boolean moderator;

    public UserModel(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public boolean isModerator() {
        return moderator;
    }

    public void setModerator(boolean moderator) {
        this.moderator = moderator;
    }
}
