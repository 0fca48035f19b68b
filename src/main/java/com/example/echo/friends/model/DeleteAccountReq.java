/*
 * Request body that Friends.deleteAccount posts: seven fields naming the account and the app, each
 * serialized as a JSON key equal to the field name and set through a setter that returns the same
 * object for chaining.
 */
package com.example.echo.friends.model;

import com.google.api.client.util.Key;

/**
 * Model definition for DeleteAccountReq.
 */
public final class DeleteAccountReq extends com.google.api.client.json.GenericJson {

  @Key
  private String appPrefix;

  /**
   * Boxed so it stays unset (null) until setAppVersion is called, where an int would default to 0.
   */
  @Key
  private Integer appVersion;

  @Key
  private String email;

  @Key
  private String id;

  @Key
  private String identityProviderId;

  @Key
  private String name;

  @Key
  private String token;

  public DeleteAccountReq setAppPrefix(String appPrefix) {
    this.appPrefix = appPrefix;
    return this;
  }

  public DeleteAccountReq setAppVersion(Integer appVersion) {
    this.appVersion = appVersion;
    return this;
  }

  public DeleteAccountReq setEmail(String email) {
    this.email = email;
    return this;
  }

  public DeleteAccountReq setId(String id) {
    this.id = id;
    return this;
  }

  public DeleteAccountReq setIdentityProviderId(String identityProviderId) {
    this.identityProviderId = identityProviderId;
    return this;
  }

  public DeleteAccountReq setName(String name) {
    this.name = name;
    return this;
  }

  public DeleteAccountReq setToken(String token) {
    this.token = token;
    return this;
  }
}
