/*
 * Holds the parsed reply to a friends lookup: a status string and a list of User entries under
 * matchingFriends.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class GetMobileFriendsRes extends GenericJson {

    @Key
    private List<User> matchingFriends;

    @Key
    private String status;

    public GetMobileFriendsRes clone() {
        return (GetMobileFriendsRes) super.clone();
    }

    /**
     * Returns null, not an empty list, when the reply has no matchingFriends key.
     */
    public List<User> getMatchingFriends() {
        return this.matchingFriends;
    }

    public String getStatus() {
        return this.status;
    }

    public GetMobileFriendsRes set(String str, Object obj) {
        return (GetMobileFriendsRes) super.set(str, obj);
    }
}
