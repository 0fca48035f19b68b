/*
 * Uploads sampled video frames whose score lies within [minScore, maxScore] to the storage folder
 * "nsfw". Frames are dropped while an earlier upload is pending or within intervalMillis of the
 * last one.
 */
package org.bradarex.apprtc;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;

public class NsfwFileUploadHelper {
    private final long intervalMillis;
    private long lastUploadTime = 0;
    private boolean uploading = false;
    private final String roomName;
    private final String peerName;
    private final int jpegQuality;
    private final float minScore;
    private final float maxScore;

    public NsfwFileUploadHelper(String roomName, String peerName, long intervalMillis, int jpegQuality, float minScore, float maxScore) {
        this.intervalMillis = intervalMillis;
        this.roomName = roomName;
        this.peerName = peerName;
        this.jpegQuality = jpegQuality;
        this.minScore = minScore;
        this.maxScore = maxScore;
    }

    @SuppressLint("DefaultLocale")
    public void upload(Bitmap bitmap, float score) {
        ByteArrayOutputStream bos;
        byte[] bytes;

        long time = System.currentTimeMillis();
        // With intervalMillis 5000 and the last upload at 10000, a frame at 15000 is still skipped
        // and one at 15001 passes. The caller hands over the bitmap, and every path recycles it.
        if (uploading || lastUploadTime + intervalMillis >= time || !(score >= minScore && score <= maxScore)) {
            bitmap.recycle();
            return;
        }

        uploading = true;
        // The time is stamped before the upload, so a failed upload still holds off the next one
        // for the full interval.
        lastUploadTime = time;
        try {
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, this.jpegQuality, bos);

            bitmap.recycle();
            bitmap = null;

            bytes = bos.toByteArray();
            // A score of 0.873 becomes "87" in the file name. A score below 0.1 is padded with a
            // leading space.
            FirebaseStorage.getInstance().getReference()
                    .child("nsfw")
                    .child(this.roomName + "_" + this.peerName + "_" + time + "_" + String.format("%2.0f", score * 100f) + ".jpeg").putBytes(bytes).addOnCompleteListener(task -> {
                        // Runs on success and on failure, so a finished upload always reopens the
                        // gate.
                        uploading = false;
                    });
        } catch (Exception err) {
            uploading = false;
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
