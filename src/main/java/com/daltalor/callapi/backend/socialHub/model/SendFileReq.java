/*
 * Builds the JSON body for sending a file reference. It carries url, name, size and prefix along
 * with sender and remote ids. Setters chain by returning this, and null fields are left out.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class SendFileReq extends GenericJson {

    @Key
    private String firebaseId;

    @Key
    private String id;

    /**
     * A String, not a Boolean, so setIsFriend("true") writes the quoted text "true".
     */
    @Key
    private String isFriend;

    @Key
    private String name;

    @Key
    private String prefix;

    @Key
    private String remoteId;

    /**
     * Integer wrapper written as a JSON number, for example setSize(2048) gives "size": 2048. The
     * key is omitted when null.
     */
    @Key
    private Integer size;

    @Key
    private String token;

    @Key
    private String url;

    public SendFileReq clone() {
        return (SendFileReq) super.clone();
    }

    public SendFileReq set(String str, Object obj) {
        return (SendFileReq) super.set(str, obj);
    }

    public SendFileReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public SendFileReq setId(String str) {
        this.id = str;
        return this;
    }

    public SendFileReq setIsFriend(String str) {
        this.isFriend = str;
        return this;
    }

    public SendFileReq setName(String str) {
        this.name = str;
        return this;
    }

    public SendFileReq setPrefix(String str) {
        this.prefix = str;
        return this;
    }

    public SendFileReq setRemoteId(String str) {
        this.remoteId = str;
        return this;
    }

    public SendFileReq setSize(Integer num) {
        this.size = num;
        return this;
    }

    public SendFileReq setToken(String str) {
        this.token = str;
        return this;
    }

    public SendFileReq setUrl(String str) {
        this.url = str;
        return this;
    }
}
