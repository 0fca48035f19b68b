package com.example.echo.echo;

import com.example.echo.echo.model.ConnectReq;
import com.example.echo.echo.model.ReportReq;

/**
 * Service definition for Echo (v1).
 */
@SuppressWarnings("javadoc")
public class Echo extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  static {
    // The check is given the constant true, so it never throws; its message text is never built.
    com.google.api.client.util.Preconditions.checkState(
        true,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the echo library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://echo-api.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "echo/v1/";

  /**
   * The default encoded batch path of the service.
   */
  public static final String DEFAULT_BATCH_PATH = "batch";

  /**
   * @param builder builder
   */
  Echo(Builder builder) {
    // Root URL, service path and batch path come from the builder, which fills them with the
    // defaults above (the root URL from the "livetalk.rootUrl" system property when it is set)
    // unless a setter overrides them.
    super(builder);
  }

  /**
   * Every request made by this client passes through here before it is returned to the caller.
   * This override only delegates, so a GoogleClientRequestInitializer set on the builder is the
   * place to customize requests.
   */
  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Create a request for the method "connectft".
   *
   * After setting any optional parameters, call the {@link Connectft#execute()} method to invoke
   * the remote operation.
   *
   * @param content the {@link com.example.echo.echo.model.ConnectReq}
   * @return the request
   */
  public Connectft connectFt(ConnectReq content) throws java.io.IOException {
    // The request is initialized before it is returned. An initializer therefore sees it before
    // the caller sets optional parameters or calls execute.
    Connectft result = new Connectft(content);
    initialize(result);
    return result;
  }

  /**
   * POST to "connectft", resolved against the root URL and service path, for example
   * "echo/v1/connectft". The response body is parsed into ConnectRes.
   */
  public class Connectft extends EchoRequest<com.example.echo.echo.model.ConnectRes> {

    private static final String REST_PATH = "connectft";

    /**
     * Create a request for the method "connectft".
     *
     * @param content the {@link com.example.echo.echo.model.ConnectReq}
     */
    protected Connectft(ConnectReq content) {
      // Echo.this binds the request to its enclosing client, so a Connectft can only be created
      // through an Echo instance.
      super(Echo.this, "POST", REST_PATH, content, com.example.echo.echo.model.ConnectRes.class);
    }

    /**
     * Narrows the return type so that chained set calls keep the Connectft type.
     */
    @Override
    public Connectft set(String parameterName, Object value) {
      return (Connectft) super.set(parameterName, value);
    }

  }

  /**
   * Create a request for the method "connectgf".
   *
   * After setting any optional parameters, call the {@link Connectgf#execute()} method to invoke
   * the remote operation.
   *
   * @param content the {@link com.example.echo.echo.model.ConnectReq}
   * @return the request
   */
  public Connectgf connectGf(ConnectReq content) throws java.io.IOException {
    // Same order as connectFt: construct, initialize, then return.
    Connectgf result = new Connectgf(content);
    initialize(result);
    return result;
  }

  /**
   * Identical to Connectft except for the path "connectgf".
   */
  public class Connectgf extends EchoRequest<com.example.echo.echo.model.ConnectRes> {

    private static final String REST_PATH = "connectgf";

    /**
     * Create a request for the method "connectgf".
     *
     * @param content the {@link com.example.echo.echo.model.ConnectReq}
     */
    protected Connectgf(ConnectReq content) {
      super(Echo.this, "POST", REST_PATH, content, com.example.echo.echo.model.ConnectRes.class);
    }

    @Override
    public Connectgf set(String parameterName, Object value) {
      return (Connectgf) super.set(parameterName, value);
    }

  }

  /**
   * Create a request for the method "report".
   *
   * After setting any optional parameters, call the {@link Report#execute()} method to invoke the
   * remote operation.
   *
   * @param content the {@link com.example.echo.echo.model.ReportReq}
   * @return the request
   */
  public Report report(ReportReq content) throws java.io.IOException {
    // Same order as connectFt: construct, initialize, then return.
    Report result = new Report(content);
    initialize(result);
    return result;
  }

  /**
   * The response type is Void, so execute yields no parsed model for this call.
   */
  public class Report extends EchoRequest<Void> {

    private static final String REST_PATH = "report";

    /**
     * Create a request for the method "report".
     *
     * @param content the {@link com.example.echo.echo.model.ReportReq}
     */
    protected Report(ReportReq content) {
      super(Echo.this, "POST", REST_PATH, content, Void.class);
    }

    @Override
    public Report set(String parameterName, Object value) {
      return (Report) super.set(parameterName, value);
    }

  }

  public class Disconnectss extends EchoRequest<Void> {

    protected Disconnectss() {
      super(null, null, null, null, null);
    }

    @Override
    public Disconnectss set(String parameterName, Object value) {
      return (Disconnectss) super.set(parameterName, value);
    }

  }

  public class Disconnect extends EchoRequest<Void> {

    protected Disconnect() {
      super(null, null, null, null, null);
    }

    @Override
    public Disconnect set(String parameterName, Object value) {
      return (Disconnect) super.set(parameterName, value);
    }

  }

  public class Connectss extends EchoRequest<com.example.echo.echo.model.ConnectRes> {

    protected Connectss() {
      super(null, null, null, null, null);
    }

    @Override
    public Connectss set(String parameterName, Object value) {
      return (Connectss) super.set(parameterName, value);
    }

  }

  public class Connect extends EchoRequest<com.example.echo.echo.model.ConnectRes> {

    protected Connect() {
      super(null, null, null, null, null);
    }

    @Override
    public Connect set(String parameterName, Object value) {
      return (Connect) super.set(parameterName, value);
    }

  }

  /**
   * The "echoOperations" collection of request types.
   */
  public class EchoOperations {

    public class DisconnectInternal extends EchoRequest<Void> {

      protected DisconnectInternal() {
        super(null, null, null, null, null);
      }

      @Override
      public DisconnectInternal set(String parameterName, Object value) {
        return (DisconnectInternal) super.set(parameterName, value);
      }
    }

    public class ConnectInternal extends EchoRequest<com.example.echo.echo.model.ConnectRes> {

      protected ConnectInternal() {
        super(null, null, null, null, null);
      }

      @Override
      public ConnectInternal set(String parameterName, Object value) {
        return (ConnectInternal) super.set(parameterName, value);
      }
    }

  }

  /**
   * Builder for {@link Echo}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The final false turns off the legacy "data" wrapper, so responses are parsed as plain JSON
      // objects.
      super(
          transport,
          jsonFactory,
          System.getProperty("livetalk.rootUrl", DEFAULT_ROOT_URL),
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // The base constructor takes no batch path, so it is set here after super.
      setBatchPath(DEFAULT_BATCH_PATH);
    }

    /** Builds a new instance of {@link Echo}. */
    @Override
    public Echo build() {
      // Echo reads its root URL, paths and initializers from this builder when it is constructed.
      return new Echo(this);
    }

    /**
     * These overrides only narrow the return type to Builder, so chained setters keep the subtype.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }

    @Override
    public Builder setHttpRequestInitializer(com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Install EchoRequestInitializer here to have it applied to every request.
     */
    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
