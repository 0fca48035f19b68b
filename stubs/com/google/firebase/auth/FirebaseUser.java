// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth, not served): a local user whose
// ID token is an unsigned JWT ("alg":"none") valid for one hour.
package com.google.firebase.auth;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Mints ID tokens locally as unsigned JWTs ("alg":"none") that last one hour, cached until they
 * expire or a refresh is forced, whereas Firebase Authentication issues tokens signed by its
 * servers. Email and display name are always null here, and the uid is 28 random hex characters
 * made fresh for each instance.
 */
public class FirebaseUser implements UserInfo {
    private static final long TOKEN_LIFETIME_SECONDS = 3600;

    private final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    private final String projectId;
    final String signInProvider;
    private final FirebaseUserMetadata metadata = new FirebaseUserMetadata(System.currentTimeMillis());
    private GetTokenResult cachedToken;

    FirebaseUser(String projectId, String signInProvider) {
        this.projectId = projectId;
        this.signInProvider = signInProvider;
    }

    synchronized void signedInAgain() {
        metadata.lastSignInTimestamp = System.currentTimeMillis();
    }

    @NonNull
    @Override
    public String getUid() {
        return uid;
    }

    @NonNull
    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Nullable
    public String getEmail() {
        return null;
    }

    @Nullable
    public String getDisplayName() {
        return null;
    }

    @Nullable
    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** The anonymous user has no linked provider; others have one entry for their provider. */
    @NonNull
    public List<? extends UserInfo> getProviderData() {
        if ("anonymous".equals(signInProvider)) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new UserInfo() {
            @NonNull
            @Override
            public String getUid() {
                return uid;
            }

            @NonNull
            @Override
            public String getProviderId() {
                return signInProvider;
            }
        });
    }

    /** Hands back the cached token while it is valid, a new one when forced or expired. */
    @NonNull
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        if (forceRefresh || cachedToken == null || cachedToken.getExpirationTimestamp() <= now) {
            cachedToken = mintToken(now);
        }
        return Tasks.forResult(cachedToken);
    }

    private GetTokenResult mintToken(long now) {
        long exp = now + TOKEN_LIFETIME_SECONDS;
        try {
            JSONObject firebase = new JSONObject()
                    .put("identities", new JSONObject())
                    .put("sign_in_provider", signInProvider);
            JSONObject payload = new JSONObject()
                    .put("iss", "https://securetoken.google.com/" + projectId)
                    .put("aud", projectId)
                    .put("auth_time", metadata.lastSignInTimestamp / 1000)
                    .put("user_id", uid)
                    .put("sub", uid)
                    .put("iat", now)
                    .put("exp", exp)
                    .put("firebase", firebase);
            String token = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(payload.toString()) + ".";
            return new GetTokenResult(token, exp, signInProvider);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
