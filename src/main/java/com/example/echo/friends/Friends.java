package com.example.echo.friends;

import com.example.echo.friends.model.DeleteAccountReq;

/**
 * Service definition for Friends (v1): account deletion.
 */
@SuppressWarnings("javadoc")
public class Friends extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://echo-api.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "friends/v1/";

  Friends(Builder builder) {
    super(builder);
  }

  /**
   * Create a request for the method "deleteAccount".
   *
   * @param content the {@link com.example.echo.friends.model.DeleteAccountReq}
   * @return the request
   */
  public DeleteAccount deleteAccount(DeleteAccountReq content) throws java.io.IOException {
    DeleteAccount result = new DeleteAccount(content);
    initialize(result);
    return result;
  }

  /**
   * POST to "deleteAccount"; the answer has no body.
   */
  public class DeleteAccount extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<Void> {

    private static final String REST_PATH = "deleteAccount";

    protected DeleteAccount(DeleteAccountReq content) {
      super(Friends.this, "POST", REST_PATH, content, Void.class);
    }
  }

  /**
   * Builder for {@link Friends}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      super(
          transport,
          jsonFactory,
          System.getProperty("livetalk.rootUrl", DEFAULT_ROOT_URL),
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link Friends}. */
    @Override
    public Friends build() {
      return new Friends(this);
    }
  }
}
