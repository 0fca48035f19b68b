package com.daltalor.callapi.backend.socialHub;

/**
 * SocialHub request base class.
 *
 * <p>
 * Subclasses should not be instantiated directly. Use the factory methods of {@link SocialHub}
 * to create a request for a specific method.
 * </p>
 */
@SuppressWarnings("javadoc")
public abstract class SocialHubRequest<T> extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL. If it starts with a "/"
   *        the base path from the base URL will be stripped out. The URI template can also be a
   *        full URL. URI template expansion is done using
   *        {@link com.google.api.client.http.UriTemplate#expand(String, String, Object, boolean)}
   * @param content A POJO that can be serialized into JSON or null for none
   * @param responseClass response class to parse into
   */
  public SocialHubRequest(SocialHub client, String method, String uriTemplate, Object content,
      Class<T> responseClass) {
    // A uriTemplate that starts with "/" drops the base path. A full URL replaces the base
    // entirely. content may be null to send no body.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** OAuth 2.0 token for the current user.*/
  @com.google.api.client.util.Key("oauth_token")
  private String oauthToken;

  /** API key.*/
  @com.google.api.client.util.Key
  private String key;

  /** Data format for the response.*/
  @com.google.api.client.util.Key
  private String alt;

  /** Selector specifying which fields to include in a partial response.*/
  @com.google.api.client.util.Key
  private String fields;

  /** Available to use for quota purposes for server-side applications.*/
  @com.google.api.client.util.Key
  private String quotaUser;

  /** Returns response with indentations and line breaks.*/
  @com.google.api.client.util.Key
  private Boolean prettyPrint;

  /** IP address of the site where the request originates.*/
  @com.google.api.client.util.Key
  private String userIp;

  /**
   * This narrows the return type for chaining. When set to true, the request body is sent without
   * GZip compression.
   */
  @Override
  public SocialHubRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (SocialHubRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  /**
   * The given headers are sent with this request in addition to those added by the client.
   */
  @Override
  public SocialHubRequest<T> setRequestHeaders(com.google.api.client.http.HttpHeaders headers) {
    return (SocialHubRequest<T>) super.setRequestHeaders(headers);
  }

  /**
   * The cast always holds because the constructor accepts only a SocialHub client. The method is
   * final so subclasses cannot return a different type.
   */
  @Override
  public final SocialHub getAbstractGoogleClient() {
    return (SocialHub) super.getAbstractGoogleClient();
  }

  /**
   * Keys that match the fields above (such as oauth_token or fields) fill those fields. Any other
   * name is sent as an extra query parameter.
   */
  @Override
  public SocialHubRequest<T> set(String parameterName, Object value) {
    return (SocialHubRequest<T>) super.set(parameterName, value);
  }
}
