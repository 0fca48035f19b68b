package tech.renrezo.livetalk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingId {

    /**
     * Fetches the Google Advertising ID. This call blocks.
     * Returns null if the ID cannot be obtained.
     */
    public static String fetchAdvertisingId(Context context) {
        try {
            // Blocks and throws IllegalStateException on the main thread, so call this from a
            // background thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null) {
                return info.getId();
            }
        } catch (IOException | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException
                | java.lang.NoClassDefFoundError
                | IllegalStateException ignored) {
            // Advertising ID unavailable
        }
        // Every caught failure, including missing Play Services classes, ends here, so callers
        // must handle null.
        return null;
    }
}
