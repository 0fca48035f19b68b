/*
 * Base for the requests this client sends: it fixes the client type, and its @Key fields are the
 * API's common query parameters, added to the request URL only when non-null. The overridden
 * setters only narrow return types so calls chain.
 */
package com.daltalor.strangerchat.backend.strangerChat;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

public abstract class StrangerChatRequest<T> extends AbstractGoogleJsonClientRequest<T> {
    @Key
    private String alt;
    @Key
    private String fields;
    @Key
    private String key;
    /**
     * The field name differs from the query parameter, so the key names oauth_token explicitly.
     */
    @Key("oauth_token")
    private String oauthToken;
    @Key
    private Boolean prettyPrint;
    @Key
    private String quotaUser;
    @Key
    private String userIp;

    public StrangerChatRequest(StrangerChat client, String requestMethod, String uriTemplate, Object body, Class<T> responseClass) {
        super(client, requestMethod, uriTemplate, body, responseClass);
    }

    /**
     * The cast holds because the only constructor takes a StrangerChat.
     */
    @Override
    public final StrangerChat getAbstractGoogleClient() {
        return (StrangerChat) super.getAbstractGoogleClient();
    }

    @Override
    public StrangerChatRequest<T> setDisableGZipContent(boolean disableGZipContent) {
        return (StrangerChatRequest) super.setDisableGZipContent(disableGZipContent);
    }

    @Override
    public StrangerChatRequest<T> setRequestHeaders(HttpHeaders headers) {
        return (StrangerChatRequest) super.setRequestHeaders(headers);
    }

    @Override
    public StrangerChatRequest<T> set(String parameterName, Object value) {
        return (StrangerChatRequest) super.set(parameterName, value);
    }
}
