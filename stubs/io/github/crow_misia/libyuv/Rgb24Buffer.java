// Stand-in for libyuv-android (io.github.crow_misia.libyuv): an RGB24 image. The app only declares
// one and closes it, so it holds nothing.
package io.github.crow_misia.libyuv;

public class Rgb24Buffer {
  private Rgb24Buffer() {}

  public void close() {}
}
