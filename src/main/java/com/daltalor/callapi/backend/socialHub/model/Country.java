/*
 * Maps a JSON object with city and code plus identity keys. City and code have getters. No typed
 * setters exist, so appPrefix, firebaseId and token are read and written only through get and set.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Country extends GenericJson {

    @Key
    private String appPrefix;

    @Key
    private String city;

    @Key
    private String code;

    @Key
    private String firebaseId;

    @Key
    private String token;

    public Country clone() {
        return (Country) super.clone();
    }

    public String getCity() {
        return this.city;
    }

    public Country set(String str, Object obj) {
        return (Country) super.set(str, obj);
    }

    public String getCode() {
        return this.code;
    }
}
