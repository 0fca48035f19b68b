package com.daltalor.callapi.backend.socialHub;

/**
 * Holder for the OAuth 2.0 scopes of the SocialHub API; none are defined.
 */
public class SocialHubScopes {

  /**
   * The private constructor stops instances from being created. The class has no scope constants.
   */
  private SocialHubScopes() { }
}
