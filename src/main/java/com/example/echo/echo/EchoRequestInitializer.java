package com.example.echo.echo;

/**
 * Echo request initializer.
 *
 * <p>
 * If this initializer is used with a {@link Echo.Builder}, it must be set with
 * {@link Echo.Builder#setGoogleClientRequestInitializer(
com.google.api.client.googleapis.services.GoogleClientRequestInitializer)}.
 * </p>
 *
 * <p>
 * Then this initializer will be used to initialize all requests made via the client.
 * </p>
 */
public class EchoRequestInitializer extends com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer {

  public EchoRequestInitializer() {}

  /**
   * Final, so subclasses customize requests through customizeRequest instead of replacing this
   * sequence.
   */
  @Override
  public final void initializeJsonRequest(com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<?> request)
      throws java.io.IOException {
    // The common parameters from the base initializer are applied first, then customizeRequest.
    // The cast throws ClassCastException if this is attached to a client whose requests are not
    // EchoRequest.
    super.initializeJsonRequest(request);
    customizeRequest((EchoRequest<?>) request);
  }

  /**
   * Initializes Echo request.
   *
   * <p>
   * Default implementation does nothing. Called from {@link #initializeJsonRequest(
com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest)}.
   * </p>
   *
   * @throws java.io.IOException I/O exception
   */
  protected void customizeRequest(EchoRequest<?> request) throws java.io.IOException {
  }

}
