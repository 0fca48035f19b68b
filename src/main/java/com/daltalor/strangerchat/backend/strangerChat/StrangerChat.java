/*
 * Provides a client for a JSON web API with two POST calls, sendMsg and sendMsgWithFB, each
 * sending a CallServiceIncomingMsg as the body. Builder fixes the root URL, service path and batch
 * path, and build creates the client from it. Each call method creates a request bound to this
 * client and passes it through initialize, so any configured GoogleClientRequestInitializer can
 * adjust it. The method then returns the request unsent, and the caller runs it with execute.
 */
package com.daltalor.strangerchat.backend.strangerChat;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;
import com.daltalor.strangerchat.backend.strangerChat.model.CallServiceIncomingMsg;

import java.io.IOException;

public class StrangerChat extends AbstractGoogleJsonClient {

    /**
     * Request for the sendMsg path; with Void as the response class, execute returns null rather
     * than a parsed result. As an inner class it stays tied to the StrangerChat instance that
     * created it.
     */
    public class SendMsg extends StrangerChatRequest<Void> {

        protected SendMsg(CallServiceIncomingMsg content) {
            super(StrangerChat.this, "POST", "sendMsg", content, Void.class);
        }

        @Override
        public SendMsg set(String parameterName, Object value) {
            return (SendMsg) super.set(parameterName, value);
        }
    }

    /**
     * Same as SendMsg but posts to the sendMsgWithFB path; both take the same body type.
     */
    public class SendMsgWithFB extends StrangerChatRequest<Void> {

        protected SendMsgWithFB(CallServiceIncomingMsg content) {
            super(StrangerChat.this, "POST", "sendMsgWithFB", content, Void.class);
        }

        @Override
        public SendMsgWithFB set(String parameterName, Object value) {
            return (SendMsgWithFB) super.set(parameterName, value);
        }
    }

    /**
     * Collects the transport, JSON factory, URLs and checks; each setter here is overridden only
     * to return Builder, so configuration can chain before build.
     */
    public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            // The root URL and service path together form the base that every request path
            // resolves against. The final false turns off the legacy data wrapper, so bodies are
            // plain JSON rather than nested under a data property.
            super(transport, jsonFactory, "https://api-backend.example/_ah/api/", "strangerChat/v1/", httpRequestInitializer, false);
            // Batched requests go to the root URL plus this path.
            setBatchPath("batch");
        }

        @Override
        public StrangerChat build() {
            return new StrangerChat(this);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            return (Builder) super.setApplicationName(applicationName);
        }

        @Override
        public Builder setBatchPath(String batchPath) {
            return (Builder) super.setBatchPath(batchPath);
        }

        @Override
        public Builder setGoogleClientRequestInitializer(GoogleClientRequestInitializer googleClientRequestInitializer) {
            return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }

        @Override
        public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
            return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setServicePath(String servicePath) {
            return (Builder) super.setServicePath(servicePath);
        }

        @Override
        public Builder setSuppressAllChecks(boolean suppressAllChecks) {
            return (Builder) super.setSuppressAllChecks(suppressAllChecks);
        }

        @Override
        public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
            return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
        }

        @Override
        public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
            return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
        }
    }

    static {
        Preconditions.checkState(true, "You are currently running with version %s of google-api-client. You need at least version 1.15 of google-api-client to run version 1.25.0 of the strangerChat library.", GoogleUtils.VERSION);
    }

    /**
     * Same as building a Builder with these arguments and calling build, with every other setting
     * left at its default.
     */
    public StrangerChat(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
        this(new Builder(transport, jsonFactory, httpRequestInitializer));
    }

    /**
     * Runs the base setup, which applies the configured GoogleClientRequestInitializer only if one
     * was set.
     */
    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    public SendMsg sendMsg(CallServiceIncomingMsg content) throws IOException {
        SendMsg result = new SendMsg(content);
        // Initialize must run before the request is returned, so initializer settings such as an
        // API key are in place before the caller executes it.
        initialize(result);
        return result;
    }

    public SendMsgWithFB sendMsgWithFB(CallServiceIncomingMsg content) throws IOException {
        SendMsgWithFB result = new SendMsgWithFB(content);
        initialize(result);
        return result;
    }
    /**
     * Package-private; Builder.build and the public constructor reach the base constructor through
     * here.
     */
    StrangerChat(Builder builder) {
        super(builder);
    }
}
