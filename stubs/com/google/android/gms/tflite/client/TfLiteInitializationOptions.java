// Stand-in for TfLiteInitializationOptions of TensorFlow Lite in Google Play services
// (play-services-tflite-java, not served).
package com.google.android.gms.tflite.client;

import androidx.annotation.NonNull;

public class TfLiteInitializationOptions {
    /**
     * Never read, since this stub's TfLite.initialize ignores it, whereas the library loads GPU
     * delegate support.
     */
    private final boolean enableGpuDelegateSupport;

    private TfLiteInitializationOptions(boolean enableGpuDelegateSupport) {
        this.enableGpuDelegateSupport = enableGpuDelegateSupport;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean enableGpuDelegateSupport;

        @NonNull
        public Builder setEnableGpuDelegateSupport(boolean enable) {
            enableGpuDelegateSupport = enable;
            return this;
        }

        @NonNull
        public TfLiteInitializationOptions build() {
            return new TfLiteInitializationOptions(enableGpuDelegateSupport);
        }
    }
}
