package com.example.echo.echo;

/**
 * Echo request base class.
 */
public abstract class EchoRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public EchoRequest(
      Echo client,
      String method,
      String uriTemplate,
      Object content,
      Class<T> responseClass
  ) {
    // Every request goes through this constructor with an Echo client. getAbstractGoogleClient
    // relies on that for its cast.
    super(client, method, uriTemplate, content, responseClass);
  }

  // Common query parameters sent with every request.
  @com.google.api.client.util.Key("alt")
  private String alt;

  @com.google.api.client.util.Key
  private String fields;

  @com.google.api.client.util.Key
  private String key;

  /**
   * The explicit name is needed because the query parameter is oauth_token while the Java field is
   * oauthToken.
   */
  @com.google.api.client.util.Key("oauth_token")
  private String oauthToken;

  /**
   * A field without a name in its Key annotation is sent under the field's own name, for example
   * "prettyPrint".
   */
  @com.google.api.client.util.Key
  private Boolean prettyPrint;

  @com.google.api.client.util.Key
  private String quotaUser;

  @com.google.api.client.util.Key
  private String userIp;

  /**
   * Narrows the return type so that chained calls keep the EchoRequest type.
   */
  @Override
  public EchoRequest<T> set(String parameterName, Object value) {
    return (EchoRequest<T>) super.set(parameterName, value);
  }

  @Override
  public EchoRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (EchoRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public EchoRequest<T> setRequestHeaders(com.google.api.client.http.HttpHeaders headers) {
    return (EchoRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public final Echo getAbstractGoogleClient() {
    // The cast holds because the constructor only accepts an Echo client. The method is final so
    // subclasses cannot break that.
    return (Echo) super.getAbstractGoogleClient();
  }

}
