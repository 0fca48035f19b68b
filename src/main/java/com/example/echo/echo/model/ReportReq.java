package com.example.echo.echo.model;

import com.google.api.client.util.Key;

/**
 * Model definition for ReportReq.
 */
public final class ReportReq extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String appPrefix;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer appVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String macToken;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String remoteId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * @param appPrefix appPrefix or {@code null} for none
   */
  public ReportReq setAppPrefix(String appPrefix) {
    // Setters return this so a report body can be built in one chain.
    this.appPrefix = appPrefix;
    return this;
  }

  /**
   * @param appVersion appVersion or {@code null} for none
   */
  public ReportReq setAppVersion(Integer appVersion) {
    // A boxed Integer lets null mean "not set", which differs from a version of 0.
    this.appVersion = appVersion;
    return this;
  }

  /**
   * @param id id or {@code null} for none
   */
  public ReportReq setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @param remoteId remoteId or {@code null} for none
   */
  public ReportReq setRemoteId(String remoteId) {
    this.remoteId = remoteId;
    return this;
  }

  /**
   * @param token token or {@code null} for none
   */
  public ReportReq setToken(String token) {
    this.token = token;
    return this;
  }

  /**
   * macToken has no setter, so it can be filled only by name here, as set("macToken", value).
   * Undeclared names are kept as extra keys.
   */
  @Override
  public ReportReq set(String fieldName, Object value) {
    return (ReportReq) super.set(fieldName, value);
  }

  @Override
  public ReportReq clone() {
    // The cast holds because super.clone returns an object of this same runtime class.
    return (ReportReq) super.clone();
  }

}
