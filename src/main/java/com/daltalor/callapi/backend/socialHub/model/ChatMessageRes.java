/*
 * Holds the JSON reply to a chat message. Only result has a getter, so status is read through
 * get("status").
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class ChatMessageRes extends GenericJson {

    @Key
    private String result;

    @Key
    private String status;

    public ChatMessageRes clone() {
        return (ChatMessageRes) super.clone();
    }

    public String getResult() {
        return this.result;
    }

    /**
     * Narrows the return type so set can be chained on this class.
     */
    public ChatMessageRes set(String str, Object obj) {
        return (ChatMessageRes) super.set(str, obj);
    }
}
