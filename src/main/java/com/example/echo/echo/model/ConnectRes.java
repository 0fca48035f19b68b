package com.example.echo.echo.model;

import com.google.api.client.util.Key;

/**
 * Model definition for ConnectRes.
 */
public final class ConnectRes extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean enableChat;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String iceServers;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean initiator;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean isMediaPlayer;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String remoteId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String remoteLocation;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String result;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String status;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer videoHeight;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer videoWidth;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String wsUrl;

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Boolean getEnableChat() {
    // These getters return the parsed values as received. Any key missing from the response body
    // leaves its field null.
    return enableChat;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getIceServers() {
    // This is kept as a plain string, exactly as the response sent it. It is not parsed into a
    // list.
    return iceServers;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Boolean getInitiator() {
    // Unboxing a missing value throws NullPointerException. For example, "if (res.getInitiator())"
    // fails when the response omits initiator.
    return initiator;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Boolean getIsMediaPlayer() {
    return isMediaPlayer;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getRemoteId() {
    return remoteId;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getRemoteLocation() {
    return remoteLocation;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getResult() {
    return result;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getStatus() {
    return status;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Integer getVideoHeight() {
    // Check for null before using the height and width in arithmetic. Both are absent unless the
    // response includes them.
    return videoHeight;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Integer getVideoWidth() {
    return videoWidth;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getWsUrl() {
    return wsUrl;
  }

  /**
   * Keys not declared as fields are still kept on the object and can be read through GenericJson's
   * map view.
   */
  @Override
  public ConnectRes set(String fieldName, Object value) {
    return (ConnectRes) super.set(fieldName, value);
  }

  @Override
  public ConnectRes clone() {
    // The cast holds because super.clone returns an object of this same runtime class.
    return (ConnectRes) super.clone();
  }

}
