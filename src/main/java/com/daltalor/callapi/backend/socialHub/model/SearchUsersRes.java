/*
 * Holds the JSON reply to a text search: a status string and users.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class SearchUsersRes extends GenericJson {

    @Key
    private String status;

    /**
     * Declared as a String, unlike the UserEntity list in SearchDocUsersRes, so any structure in
     * it is left for callers to decode.
     */
    @Key
    private String users;

    public SearchUsersRes clone() {
        return (SearchUsersRes) super.clone();
    }

    public String getStatus() {
        return this.status;
    }

    public String getUsers() {
        return this.users;
    }

    public SearchUsersRes set(String str, Object obj) {
        return (SearchUsersRes) super.set(str, obj);
    }
}
