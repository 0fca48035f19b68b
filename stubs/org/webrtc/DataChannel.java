// Stand-in for the WebRTC Android SDK (org.webrtc): a data channel. It opens when its peer
// connection connects; send() reports a message as sent while open (there is no transport to carry
// it).
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
  public static class Init {
    public boolean ordered = true;
    public int maxRetransmitTimeMs = -1;
    public int maxRetransmits = -1;
    public String protocol = "";
    public boolean negotiated;
    public int id = -1;
  }

  public static class Buffer {
    public final ByteBuffer data;
    public final boolean binary;

    public Buffer(ByteBuffer data, boolean binary) {
      this.data = data;
      this.binary = binary;
    }
  }

  public interface Observer {
    void onBufferedAmountChange(long previousAmount);

    void onStateChange();

    void onMessage(Buffer buffer);
  }

  public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

  private final String label;
  private final int id;
  private volatile Observer observer;
  private volatile State state = State.CONNECTING;

  DataChannel(String label, Init init) {
    this.label = label;
    this.id = init != null ? init.id : -1;
  }

  public void registerObserver(Observer observer) {
    this.observer = observer;
  }

  public void unregisterObserver() {
    observer = null;
  }

  public String label() {
    return label;
  }

  public int id() {
    return id;
  }

  public State state() {
    return state;
  }

  /**
   * Always 0 here, while the SDK reports the bytes that are queued but not yet sent.
   */
  public long bufferedAmount() {
    return 0;
  }

  /**
   * This returns true whenever the channel is open, yet nothing is delivered, while the SDK queues
   * the data for the peer.
   */
  public boolean send(Buffer buffer) {
    return state == State.OPEN;
  }

  public void close() {
    setState(State.CLOSED);
  }

  public void dispose() {
    state = State.CLOSED;
    observer = null;
  }

  void setState(State newState) {
    if (state == newState) {
      return;
    }
    state = newState;
    Observer o = observer;
    if (o != null) {
      o.onStateChange();
    }
  }
}
