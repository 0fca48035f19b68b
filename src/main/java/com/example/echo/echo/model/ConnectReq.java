package com.example.echo.echo.model;

import com.google.api.client.util.Key;

/**
 * Model definition for ConnectReq.
 */
public final class ConnectReq extends com.google.api.client.json.GenericJson {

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
  private String devId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String gcmId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String gender;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String idp;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean isPremiumUser;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String macToken;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String preferredGender;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * @param appPrefix appPrefix or {@code null} for none
   */
  public ConnectReq setAppPrefix(String appPrefix) {
    // Setters return this so a request body can be built in one chain.
    this.appPrefix = appPrefix;
    return this;
  }

  /**
   * @param appVersion appVersion or {@code null} for none
   */
  public ConnectReq setAppVersion(Integer appVersion) {
    // A boxed Integer lets null mean "not set", which differs from a version of 0.
    this.appVersion = appVersion;
    return this;
  }

  /**
   * @param devId devId or {@code null} for none
   */
  public ConnectReq setDevId(String devId) {
    this.devId = devId;
    return this;
  }

  /**
   * @param gcmId gcmId or {@code null} for none
   */
  public ConnectReq setGcmId(String gcmId) {
    this.gcmId = gcmId;
    return this;
  }

  /**
   * @param gender gender or {@code null} for none
   */
  public ConnectReq setGender(String gender) {
    this.gender = gender;
    return this;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getId() {
    return id;
  }

  /**
   * @param id id or {@code null} for none
   */
  public ConnectReq setId(String id) {
    this.id = id;
    return this;
  }

  /**
   * @param idp idp or {@code null} for none
   */
  public ConnectReq setIdp(String idp) {
    this.idp = idp;
    return this;
  }

  /**
   * @param isPremiumUser isPremiumUser or {@code null} for none
   */
  public ConnectReq setIsPremiumUser(Boolean isPremiumUser) {
    // The boxed Boolean keeps an absent value (null) apart from an explicit false.
    this.isPremiumUser = isPremiumUser;
    return this;
  }

  /**
   * @param preferredGender preferredGender or {@code null} for none
   */
  public ConnectReq setPreferredGender(String preferredGender) {
    this.preferredGender = preferredGender;
    return this;
  }

  /**
   * @param token token or {@code null} for none
   */
  public ConnectReq setToken(String token) {
    this.token = token;
    return this;
  }

  /**
   * Declared names, such as "macToken", which has no setter, write the matching field. Any other
   * name is kept as an extra key and is also serialized.
   */
  @Override
  public ConnectReq set(String fieldName, Object value) {
    return (ConnectReq) super.set(fieldName, value);
  }

  @Override
  public ConnectReq clone() {
    // The cast holds because super.clone returns an object of this same runtime class.
    return (ConnectReq) super.clone();
  }

}
