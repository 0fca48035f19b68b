// Stand-in for the GPU delegate factory of the TensorFlow Lite GPU API (org.tensorflow.lite.gpu).
// No GPU here: the delegate it makes does nothing. Its options take the one setting the app makes,
// under the short name the app calls (g), this stand-in's API.
package org.tensorflow.lite.gpu;

import org.tensorflow.lite.Delegate;
import org.tensorflow.lite.DelegateFactory;
import org.tensorflow.lite.RuntimeFlavor;

public class GpuDelegateFactory implements DelegateFactory {
  public static class Options {
    private boolean flag = true;

    public Options g(boolean value) {
      flag = value;
      return this;
    }
  }

  private final Options options;

  public GpuDelegateFactory(Options options) {
    this.options = options;
  }

  @Override
  public Delegate create(RuntimeFlavor runtimeFlavor) {
    return () -> 0L;
  }
}
