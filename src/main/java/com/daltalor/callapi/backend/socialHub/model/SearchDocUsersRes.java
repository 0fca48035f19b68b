/*
 * Holds the parsed search reply: a status, a list of UserEntity objects and a lastDocCursor that
 * can be fed into the next SearchDocUsersReq.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class SearchDocUsersRes extends GenericJson {

    static {
        // Runs once when the class is initialized. It references UserEntity through the library's
        // null-marker factory, which ties that type to this class before any users list is parsed.
        Data.nullOf(UserEntity.class);
    }

    @Key
    private String lastDocCursor;

    @Key
    private String status;

    @Key
    private List<UserEntity> users;

    public SearchDocUsersRes clone() {
        return (SearchDocUsersRes) super.clone();
    }

    public String getLastDocCursor() {
        return this.lastDocCursor;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Returns null, not an empty list, when the reply has no users key.
     */
    public List<UserEntity> getUsers() {
        return this.users;
    }

    public SearchDocUsersRes set(String str, Object obj) {
        return (SearchDocUsersRes) super.set(str, obj);
    }
}
