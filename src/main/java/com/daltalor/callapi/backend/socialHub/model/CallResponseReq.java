/*
 * Carries the JSON request body a client sends in response to a call. Fields are filled through
 * chained setters that each return this. The google-http-client JSON layer then writes every @Key
 * field under its own field name and skips any field still null. Because of that, the Boolean
 * wrappers let answered stay absent from the body instead of defaulting to false.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class CallResponseReq extends GenericJson {

    @Key
    private Boolean answered;

    @Key
    private String appPrefix;

    @Key
    private String firebaseId;

    @Key
    private String id;

    @Key
    private Boolean isPetName;

    @Key
    private String name;

    @Key
    private String packageName;

    @Key
    private String remoteId;

    @Key
    private String token;

    /**
     * Narrows the GenericJson clone result to this type, so a copy can be edited with the chained
     * setters without a cast.
     */
    public CallResponseReq clone() {
        return (CallResponseReq) super.clone();
    }

    public CallResponseReq set(String str, Object obj) {
        return (CallResponseReq) super.set(str, obj);
    }

    public CallResponseReq setAnswered(Boolean bool) {
        this.answered = bool;
        return this;
    }

    public CallResponseReq setAppPrefix(String str) {
        this.appPrefix = str;
        return this;
    }

    public CallResponseReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public CallResponseReq setId(String str) {
        this.id = str;
        return this;
    }

    public CallResponseReq setName(String str) {
        this.name = str;
        return this;
    }

    public CallResponseReq setRemoteId(String str) {
        this.remoteId = str;
        return this;
    }

    public CallResponseReq setToken(String str) {
        this.token = str;
        return this;
    }
}
