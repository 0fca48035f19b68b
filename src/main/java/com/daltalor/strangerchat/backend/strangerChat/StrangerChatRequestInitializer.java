/*
 * Request initializer for this client: after the common JSON setup it passes each request, cast to
 * StrangerChatRequest, to customizeStrangerChatRequest, which does nothing unless a subclass
 * overrides it.
 */
package com.daltalor.strangerchat.backend.strangerChat;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer;

import java.io.IOException;

public class StrangerChatRequestInitializer extends CommonGoogleJsonClientRequestInitializer {
    public StrangerChatRequestInitializer() {
    }

    @Override
    public final void initializeJsonRequest(AbstractGoogleJsonClientRequest<?> request) throws IOException {
        super.initializeJsonRequest(request);
        // initializeJsonRequest is final, so subclasses change behavior only through this hook; a
        // request of any other type fails the cast.
        customizeStrangerChatRequest((StrangerChatRequest) request);
    }

    protected void customizeStrangerChatRequest(StrangerChatRequest<?> request) throws IOException {
    }
}
