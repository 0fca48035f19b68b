/*
 * Builds the JSON body of a user request: each @Key field maps to the JSON property of the same
 * name, and each typed setter assigns one field and returns this so calls chain, as in new
 * UserRequest().setId(x).setName(y).
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class UserRequest extends GenericJson {
    @Key
    private String firebaseId;
    @Key
    private String id;
    @Key
    private Boolean isPetName;
    @Key
    private String name;
    @Key
    private String token;

    @Override
    public UserRequest clone() {
        return (UserRequest) super.clone();
    }

    /**
     * The generic set writes by JSON property name, so for these property names it reaches the
     * same fields as the typed setters below.
     */
    @Override
    public UserRequest set(String fieldName, Object value) {
        return (UserRequest) super.set(fieldName, value);
    }

    public UserRequest setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
        return this;
    }

    public UserRequest setId(String id) {
        this.id = id;
        return this;
    }

    public UserRequest setIsPetName(Boolean isPetName) {
        this.isPetName = isPetName;
        return this;
    }

    public UserRequest setName(String name) {
        this.name = name;
        return this;
    }

    public UserRequest setToken(String token) {
        this.token = token;
        return this;
    }
}
