package com.daltalor.callapi.backend.socialHub;

/**
 * SocialHub request initializer for setting properties like key and userIp.
 *
 * <p>
 * Subclasses should override {@link #initializeSocialHubRequest(SocialHubRequest)}.
 * </p>
 */
public class SocialHubRequestInitializer extends com.google.api.client.googleapis.services.json.CommonGoogleJsonClientRequestInitializer {

  /**
   * This is final so that subclasses customize through initializeSocialHubRequest instead. The
   * base call runs first, so key and userIp are already applied when the hook runs.
   */
  @Override
  public final void initializeJsonRequest(com.google.api.client.googleapis.services
      .json.AbstractGoogleJsonClientRequest<?> request) throws java.io.IOException {
    super.initializeJsonRequest(request);
    // This cast assumes every request reaching this initializer is a SocialHubRequest. Registering
    // it on another client's builder would throw ClassCastException.
    initializeSocialHubRequest((SocialHubRequest) request);
  }

  /**
   * Initializes SocialHub request.
   *
   * <p>
   * Default implementation does nothing.
   * </p>
   */
  protected void initializeSocialHubRequest(SocialHubRequest<?> request)
      throws java.io.IOException {
  }

}
