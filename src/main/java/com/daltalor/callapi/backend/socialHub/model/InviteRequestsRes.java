/*
 * Holds the parsed reply to an invite request. result has a getter, and status is read through
 * get("status").
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class InviteRequestsRes extends GenericJson {

    @Key
    private String result;

    @Key
    private String status;

    public InviteRequestsRes clone() {
        return (InviteRequestsRes) super.clone();
    }

    public String getResult() {
        return this.result;
    }

    /**
     * Narrows the return type so callers can keep chaining on InviteRequestsRes.
     */
    public InviteRequestsRes set(String str, Object obj) {
        return (InviteRequestsRes) super.set(str, obj);
    }
}
