/*
 * Holds the single result string returned after sending a file. It is null when the reply omits
 * it.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class SendFileRes extends GenericJson {

    @Key
    private String result;

    public SendFileRes clone() {
        return (SendFileRes) super.clone();
    }

    public String getResult() {
        return this.result;
    }

    /**
     * Narrows the return type so set can be chained on SendFileRes.
     */
    public SendFileRes set(String str, Object obj) {
        return (SendFileRes) super.set(str, obj);
    }
}
