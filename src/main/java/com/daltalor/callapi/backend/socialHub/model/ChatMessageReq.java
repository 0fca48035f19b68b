/*
 * Builds the JSON body for sending a chat message. Chained setters fill sender identity, remote
 * party, message text and a friend flag, and each setter returns this. Only non-null fields are
 * written, under their field names. There is no typed setter for packageName, so it is reached
 * through set.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class ChatMessageReq extends GenericJson {

    @Key
    private String body;

    @Key
    private String firebaseId;

    @Key
    private String id;

    /**
     * Declared as a String rather than a Boolean, so the JSON carries whatever text is passed. For
     * example, setIsFriend("true") writes the quoted string "true", not the boolean literal true.
     */
    @Key
    private String isFriend;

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

    public ChatMessageReq clone() {
        return (ChatMessageReq) super.clone();
    }

    public ChatMessageReq set(String str, Object obj) {
        return (ChatMessageReq) super.set(str, obj);
    }

    public ChatMessageReq setBody(String str) {
        this.body = str;
        return this;
    }

    public ChatMessageReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public ChatMessageReq setId(String str) {
        this.id = str;
        return this;
    }

    public ChatMessageReq setIsFriend(String str) {
        this.isFriend = str;
        return this;
    }

    public ChatMessageReq setMyJid(String str) {
        this.myJid = str;
        return this;
    }

    public ChatMessageReq setName(String str) {
        this.name = str;
        return this;
    }

    public ChatMessageReq setRemoteId(String str) {
        this.remoteId = str;
        return this;
    }

    public ChatMessageReq setRemoteJid(String str) {
        this.remoteJid = str;
        return this;
    }

    public ChatMessageReq setToken(String str) {
        this.token = str;
        return this;
    }
}
