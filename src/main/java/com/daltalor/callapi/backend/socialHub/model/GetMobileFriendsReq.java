/*
 * Builds a request that sends a list of User entries along with caller identity and a new-user
 * flag. Setters chain by returning this. Null fields are left out of the written JSON.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class GetMobileFriendsReq extends GenericJson {

    @Key
    private String firebaseId;

    /**
     * Serialized as a JSON array of User objects. A null list omits the key entirely, while an
     * empty list is written as [].
     */
    @Key
    private List<User> friendsNumbers;

    @Key
    private String id;

    @Key
    private Boolean isNewUser;

    @Key
    private String token;

    public GetMobileFriendsReq clone() {
        return (GetMobileFriendsReq) super.clone();
    }

    public GetMobileFriendsReq set(String str, Object obj) {
        return (GetMobileFriendsReq) super.set(str, obj);
    }

    public GetMobileFriendsReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public GetMobileFriendsReq setFriendsNumbers(List<User> list) {
        this.friendsNumbers = list;
        return this;
    }

    public GetMobileFriendsReq setId(String str) {
        this.id = str;
        return this;
    }

    /**
     * Boolean wrapper, so null leaves the flag out of the request rather than sending false.
     */
    public GetMobileFriendsReq setIsNewUser(Boolean bool) {
        this.isNewUser = bool;
        return this;
    }

    public GetMobileFriendsReq setToken(String str) {
        this.token = str;
        return this;
    }
}
