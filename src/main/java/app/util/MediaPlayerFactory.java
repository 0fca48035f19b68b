/*
 * Builds a MediaPlayer from the given context through its Context-taking constructor.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;

public final class MediaPlayerFactory {
    public static MediaPlayer createPlayer(Context applicationContext) {
        return new MediaPlayer(applicationContext);
    }
}
