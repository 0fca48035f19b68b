package com.example.echo.echo.model;

import com.google.api.client.util.Key;

/**
 * Model definition for DisconnectReq.
 */
public final class DisconnectReq extends com.google.api.client.json.GenericJson {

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
   * There are no setters, so fields are filled only by name through this method, for example
   * set("id", value). The names must match the field names exactly.
   */
  @Override
  public DisconnectReq set(String fieldName, Object value) {
    return (DisconnectReq) super.set(fieldName, value);
  }

  @Override
  public DisconnectReq clone() {
    // The cast holds because super.clone returns an object of this same runtime class.
    return (DisconnectReq) super.clone();
  }

}
