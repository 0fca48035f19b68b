/*
 * Builds the JSON body for a picture upload. It holds a download URL, a storage URI, caller
 * identity and a setProfile flag. Setters return this for chaining, and null fields are omitted
 * from the output.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class PictureUploadReq extends GenericJson {

    @Key
    private String downloadUrl;

    @Key
    private String firebaseId;

    /**
     * Kept separate from downloadUrl, so the two are serialized as independent keys and either may
     * be null.
     */
    @Key
    private String gcsImageUri;

    @Key
    private String id;

    @Key
    private Boolean setProfile;

    @Key
    private String token;

    public PictureUploadReq clone() {
        return (PictureUploadReq) super.clone();
    }

    public PictureUploadReq set(String str, Object obj) {
        return (PictureUploadReq) super.set(str, obj);
    }

    public PictureUploadReq setDownloadUrl(String str) {
        this.downloadUrl = str;
        return this;
    }

    public PictureUploadReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public PictureUploadReq setGcsImageUri(String str) {
        this.gcsImageUri = str;
        return this;
    }

    public PictureUploadReq setId(String str) {
        this.id = str;
        return this;
    }

    /**
     * The doubled "Set" comes from the field being named setProfile. The JSON key is still
     * "setProfile".
     */
    public PictureUploadReq setSetProfile(Boolean bool) {
        this.setProfile = bool;
        return this;
    }

    public PictureUploadReq setToken(String str) {
        this.token = str;
        return this;
    }
}
