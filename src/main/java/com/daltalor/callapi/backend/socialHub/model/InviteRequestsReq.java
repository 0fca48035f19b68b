/*
 * Builds the JSON body for an invite request. It holds two id pairs, id with remoteId and myJid
 * with remoteJid, plus fbId and firebaseId as separate keys, and Boolean flags for the invite and
 * the pet name. Every field has a chained setter except packageName, which goes through set. Null
 * fields are not written.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class InviteRequestsReq extends GenericJson {

    @Key
    private String fbId;

    @Key
    private String firebaseId;

    @Key
    private String id;

    /**
     * Boolean wrapper, so null leaves inviteRequest out of the JSON rather than sending false.
     */
    @Key
    private Boolean inviteRequest;

    @Key
    private Boolean isPetName;

    @Key
    private String myJid;

    @Key
    private String name;

    @Key
    private String packageName;

    @Key
    private String remoteId;

    @Key
    private String remoteJid;

    @Key
    private String token;

    public InviteRequestsReq clone() {
        return (InviteRequestsReq) super.clone();
    }

    public InviteRequestsReq set(String str, Object obj) {
        return (InviteRequestsReq) super.set(str, obj);
    }

    public InviteRequestsReq setFbId(String str) {
        this.fbId = str;
        return this;
    }

    public InviteRequestsReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public InviteRequestsReq setId(String str) {
        this.id = str;
        return this;
    }

    public InviteRequestsReq setInviteRequest(Boolean bool) {
        this.inviteRequest = bool;
        return this;
    }

    public InviteRequestsReq setIsPetName(Boolean bool) {
        this.isPetName = bool;
        return this;
    }

    public InviteRequestsReq setMyJid(String str) {
        this.myJid = str;
        return this;
    }

    public InviteRequestsReq setName(String str) {
        this.name = str;
        return this;
    }

    public InviteRequestsReq setRemoteId(String str) {
        this.remoteId = str;
        return this;
    }

    public InviteRequestsReq setRemoteJid(String str) {
        this.remoteJid = str;
        return this;
    }

    public InviteRequestsReq setToken(String str) {
        this.token = str;
        return this;
    }
}
