/*
 * Holds a JSON reply with one details string, read through getDetails. The value is null when the
 * key is absent.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class PrefixDetailsRes extends GenericJson {

    @Key
    private String details;

    public PrefixDetailsRes clone() {
        return (PrefixDetailsRes) super.clone();
    }

    public String getDetails() {
        return this.details;
    }

    public PrefixDetailsRes set(String str, Object obj) {
        return (PrefixDetailsRes) super.set(str, obj);
    }
}
