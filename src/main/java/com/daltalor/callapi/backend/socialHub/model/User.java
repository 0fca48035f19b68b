/*
 * Carries a user record as a JSON object: each @Key field maps to the JSON property of the same
 * name, and clone and set only narrow the return type to User so callers need no cast.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class User extends GenericJson {
    @Key
    private String country;
    @Key
    private String fbId;
    @Key
    private String firebaseId;
    @Key
    private String gender;
    @Key
    private String id;
    @Key
    private String mobile;
    @Key
    private String name;
    @Key
    private String profileUrl;
    @Key
    private String regId;
    @Key
    private Integer version;

    @Override
    public User clone() {
        return (User) super.clone();
    }

    @Override
    public User set(String fieldName, Object value) {
        return (User) super.set(fieldName, value);
    }
}
