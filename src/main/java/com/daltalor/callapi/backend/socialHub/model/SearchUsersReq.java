/*
 * Builds the JSON body for a text search on users. It carries search text, app prefix and caller
 * identity. Setters return this for chaining; name is filled only through set, and null fields are
 * not written.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class SearchUsersReq extends GenericJson {

    @Key
    private String appPrefix;

    @Key
    private String firebaseId;

    @Key
    private String id;

    @Key
    private String name;

    @Key
    private String searchText;

    @Key
    private String token;

    public SearchUsersReq clone() {
        return (SearchUsersReq) super.clone();
    }

    public SearchUsersReq set(String str, Object obj) {
        return (SearchUsersReq) super.set(str, obj);
    }

    public SearchUsersReq setAppPrefix(String str) {
        this.appPrefix = str;
        return this;
    }

    public SearchUsersReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public SearchUsersReq setId(String str) {
        this.id = str;
        return this;
    }

    public SearchUsersReq setSearchText(String str) {
        this.searchText = str;
        return this;
    }

    public SearchUsersReq setToken(String str) {
        this.token = str;
        return this;
    }
}
