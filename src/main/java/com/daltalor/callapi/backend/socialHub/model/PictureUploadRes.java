package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Holds a single-flag JSON reply for a picture upload.
 */
public final class PictureUploadRes extends GenericJson {

    @Key
    private Boolean uploaded;

    public PictureUploadRes clone() {
        return (PictureUploadRes) super.clone();
    }

    /**
     * Returns null when the reply lacks the key, which callers must tell apart from an explicit
     * false.
     */
    public Boolean getUploaded() {
        return this.uploaded;
    }

    public PictureUploadRes set(String str, Object obj) {
        return (PictureUploadRes) super.set(str, obj);
    }
}
