package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class CallResponseRes extends GenericJson {

    @Key
    private String iceServers;

    @Key
    private Boolean initiator;

    @Key
    private String result;

    @Key
    private String status;

    @Key
    private Integer videoHeight;

    @Key
    private Integer videoWidth;

    @Key
    private String wsUrl;

    public CallResponseRes clone() {
        return (CallResponseRes) super.clone();
    }

    /**
     * The value is declared as one String, not a list, so any structure inside it is for the
     * caller to decode.
     */
    public String getIceServers() {
        return this.iceServers;
    }

    /**
     * Returns null when the reply omits the key, so a check is needed before unboxing to a
     * boolean.
     */
    public Boolean getInitiator() {
        return this.initiator;
    }

    public String getResult() {
        return this.result;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Like getVideoWidth, this returns a boxed Integer that is null when the key is absent.
     */
    public Integer getVideoHeight() {
        return this.videoHeight;
    }

    public Integer getVideoWidth() {
        return this.videoWidth;
    }

    public String getWsUrl() {
        return this.wsUrl;
    }

    public CallResponseRes set(String str, Object obj) {
        return (CallResponseRes) super.set(str, obj);
    }
}
