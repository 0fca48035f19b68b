/*
 * Holds the six string fields of one stranger-chat message as a JSON object; each @Key field is
 * written under its own field name when the Google API client serializes the object, and the
 * setters fill it fluently, as in new CallServiceIncomingMsg().setType(t).setBody(b).
 */
package com.daltalor.strangerchat.backend.strangerChat.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Message body sent to a stranger through the stranger-chat service; setters return this.
 */
public final class CallServiceIncomingMsg extends GenericJson {
    @Key
    private String appPrefix;
    @Key
    private String body;
    @Key
    private String firebaseId;
    @Key
    private String from;
    @Key
    private String token;
    @Key
    private String type;

    /**
     * Narrows the return type so a copy needs no cast by the caller.
     */
    @Override
    public CallServiceIncomingMsg clone() {
        return (CallServiceIncomingMsg) super.clone();
    }

    /**
     * Sets any key, including ones with no field here, and keeps the chain typed as this class.
     */
    @Override
    public CallServiceIncomingMsg set(String fieldName, Object value) {
        return (CallServiceIncomingMsg) super.set(fieldName, value);
    }

    public CallServiceIncomingMsg setAppPrefix(String appPrefix) {
        this.appPrefix = appPrefix;
        return this;
    }

    public CallServiceIncomingMsg setBody(String body) {
        this.body = body;
        return this;
    }

    public CallServiceIncomingMsg setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
        return this;
    }

    public CallServiceIncomingMsg setFrom(String from) {
        this.from = from;
        return this;
    }

    public CallServiceIncomingMsg setToken(String token) {
        this.token = token;
        return this;
    }

    public CallServiceIncomingMsg setType(String type) {
        this.type = type;
        return this;
    }
}
