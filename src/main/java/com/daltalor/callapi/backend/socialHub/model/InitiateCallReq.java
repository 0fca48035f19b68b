/*
 * Builds the JSON body that starts a call. It carries caller identity, the remote party, a display
 * name and two Boolean flags. Setters chain by returning this, and only non-null fields are
 * serialized. packageName has no typed setter and is filled through set.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class InitiateCallReq extends GenericJson {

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
     * Boolean wrapper, so leaving it null drops videoStatus from the body instead of sending
     * false.
     */
    @Key
    private Boolean videoStatus;

    public InitiateCallReq clone() {
        return (InitiateCallReq) super.clone();
    }

    public InitiateCallReq set(String str, Object obj) {
        return (InitiateCallReq) super.set(str, obj);
    }

    public InitiateCallReq setAppPrefix(String str) {
        this.appPrefix = str;
        return this;
    }

    public InitiateCallReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public InitiateCallReq setId(String str) {
        this.id = str;
        return this;
    }

    public InitiateCallReq setIsPetName(Boolean bool) {
        this.isPetName = bool;
        return this;
    }

    public InitiateCallReq setName(String str) {
        this.name = str;
        return this;
    }

    public InitiateCallReq setRemoteId(String str) {
        this.remoteId = str;
        return this;
    }

    public InitiateCallReq setToken(String str) {
        this.token = str;
        return this;
    }

    public InitiateCallReq setVideoStatus(Boolean bool) {
        this.videoStatus = bool;
        return this;
    }
}
