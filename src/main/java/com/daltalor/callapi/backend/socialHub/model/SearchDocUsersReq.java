/*
 * Builds the JSON body for a user search. It holds search text, country, app prefix and caller
 * identity, plus a cursor under lastDocCursor. Setters chain by returning this, and name has no
 * typed setter so it goes through set. Null fields are omitted, so a first request can leave the
 * cursor unset.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class SearchDocUsersReq extends GenericJson {

    @Key
    private String appPrefix;

    @Key
    private String country;

    @Key
    private String firebaseId;

    @Key
    private String id;

    /**
     * Uses the same key as SearchDocUsersRes.lastDocCursor, so a cursor from getLastDocCursor can
     * be passed straight back here.
     */
    @Key
    private String lastDocCursor;

    @Key
    private String name;

    @Key
    private String searchText;

    @Key
    private String token;

    public SearchDocUsersReq clone() {
        return (SearchDocUsersReq) super.clone();
    }

    public SearchDocUsersReq set(String str, Object obj) {
        return (SearchDocUsersReq) super.set(str, obj);
    }

    public SearchDocUsersReq setAppPrefix(String str) {
        this.appPrefix = str;
        return this;
    }

    public SearchDocUsersReq setCountry(String str) {
        this.country = str;
        return this;
    }

    public SearchDocUsersReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public SearchDocUsersReq setId(String str) {
        this.id = str;
        return this;
    }

    public SearchDocUsersReq setLastDocCursor(String str) {
        this.lastDocCursor = str;
        return this;
    }

    public SearchDocUsersReq setSearchText(String str) {
        this.searchText = str;
        return this;
    }

    public SearchDocUsersReq setToken(String str) {
        this.token = str;
        return this;
    }
}
