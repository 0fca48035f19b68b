/*
 * Holds the parsed JSON reply to a call start, with result and status strings that are null when
 * the reply omits them.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class InitiateCallRes extends GenericJson {

    @Key
    private String result;

    @Key
    private String status;

    public InitiateCallRes clone() {
        return (InitiateCallRes) super.clone();
    }

    public String getResult() {
        return this.result;
    }

    public String getStatus() {
        return this.status;
    }

    public InitiateCallRes set(String str, Object obj) {
        return (InitiateCallRes) super.set(str, obj);
    }
}
