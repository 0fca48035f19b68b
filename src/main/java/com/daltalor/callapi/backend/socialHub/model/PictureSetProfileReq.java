/*
 * Builds the JSON body that names a picture by its download URL together with caller identity.
 * Four chained setters fill its four @Key fields, and null ones are left out.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class PictureSetProfileReq extends GenericJson {

    @Key
    private String downloadUrl;

    @Key
    private String firebaseId;

    @Key
    private String id;

    @Key
    private String token;

    public PictureSetProfileReq clone() {
        return (PictureSetProfileReq) super.clone();
    }

    public PictureSetProfileReq set(String str, Object obj) {
        return (PictureSetProfileReq) super.set(str, obj);
    }

    /**
     * The URL string is written to the JSON as given, with no checks or encoding in this class.
     */
    public PictureSetProfileReq setDownloadUrl(String str) {
        this.downloadUrl = str;
        return this;
    }

    public PictureSetProfileReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public PictureSetProfileReq setId(String str) {
        this.id = str;
        return this;
    }

    public PictureSetProfileReq setToken(String str) {
        this.token = str;
        return this;
    }
}
