/*
 * Carries a user entity as a JSON object whose @Key fields map to the JSON properties of the same
 * name; clone and set only narrow the return type to UserEntity.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class UserEntity extends GenericJson {
    @Key
    private String fb;
    @Key
    private String fbId;
    @Key
    private String name;
    @Key
    private String username;

    @Override
    public UserEntity clone() {
        return (UserEntity) super.clone();
    }

    @Override
    public UserEntity set(String fieldName, Object value) {
        return (UserEntity) super.set(fieldName, value);
    }
}
