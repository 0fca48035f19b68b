/*
 * Exercises the Echo API client against a BackendServer started for each test. setUp starts the
 * server and sets the livetalk.rootUrl property to its root URL; tearDown clears the property and
 * stops the server. The helpers build the client, a token whose payload holds an expiry and a
 * sign-in provider, a connect request and a report. The tests check that a waiting user is paired
 * with the next one and receives one push, that reports lead to suspension, and that bad tokens
 * get a null response.
 */
package com.example.echo.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.example.echo.echo.model.ConnectReq;
import com.example.echo.echo.model.ConnectRes;
import com.example.echo.echo.model.ReportReq;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The Echo client, built as MainActivity builds it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class EchoClientTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        System.setProperty("livetalk.rootUrl", server.rootUrl());
    }

    @After
    public void tearDown() {
        // The property is cleared before the stop, so no later test sees this server's URL.
        System.clearProperty("livetalk.rootUrl");
        server.stop();
    }

    private static Echo echo() {
        Echo.Builder builder = new Echo.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);
        builder.setApplicationName("az/1");
        return builder.build();
    }

    /**
     * The token has three dot-separated parts: a fixed header, the payload in base64url without
     * padding, and an empty last part. validToken passes an expiry one hour ahead, so the payload
     * reads {"exp":now+3600,"firebase":{"sign_in_provider":"anonymous"}}.
     */
    private static String token(long expSeconds) {
        String payload = "{\"exp\":" + expSeconds + ",\"firebase\":{\"sign_in_provider\":\"anonymous\"}}";
        return "eyJhbGciOiJub25lIn0." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static String validToken() {
        return token(System.currentTimeMillis() / 1000 + 3600);
    }

    /**
     * Device and GCM ids are derived from the user id, so "alice" gets "gcm-alice", the key that
     * takePushes later reads her pushes under.
     */
    private static ConnectReq req(String id, String token) {
        return new ConnectReq().setId(id).setDevId("dev-" + id).setGcmId("gcm-" + id).setGender("male")
                .setAppPrefix("az1").setAppVersion(1).setToken(token).setIdp("anonymous").setIsPremiumUser(false);
    }

    private static void report(String reporter, String reported) throws Exception {
        ReportReq req = new ReportReq().setId(reporter).setAppVersion(1).setToken(validToken())
                .setRemoteId(reported).setAppPrefix("az");
        // The score is set through the generic set method, as the string "0.0".
        req.set("score", "0.0");
        // A report returns no body.
        assertNull(echo().report(req).execute());
    }

    @Test
    public void secondUserIsPairedWithTheWaitingOneWhoGetsThePush() throws Exception {
        // Nobody is waiting yet, so the first connect is told to WAIT.
        ConnectRes first = echo().connectFt(req("alice", validToken())).execute();
        assertEquals("WAIT", first.getResult());

        ConnectRes second = echo().connectGf(req("bob", validToken())).execute();
        assertEquals("SUCCESS", second.getResult());
        assertEquals("alice", second.getRemoteId());
        assertTrue(second.getInitiator());
        assertFalse(second.getIsMediaPlayer());
        // The waiting user's status also serves as the room name in the matched user's WebSocket
        // URL.
        assertEquals(first.getStatus(), Uri.parse(second.getWsUrl()).getQueryParameter("room"));

        List<Map<String, String>> pushes = server.takePushes("gcm-alice");
        assertEquals(1, pushes.size());
        Map<String, String> push = pushes.get(0);
        assertEquals("LIVETALK", push.get("type"));
        assertEquals("bob", push.get("remoteId"));
        // Read the way MyFcmListenerService reads it.
        JSONObject data = new JSONObject(push.get("datastr"));
        assertEquals(second.getWsUrl(), data.getString("wsUrl"));
        assertEquals(second.getIceServers(), data.getString("iceServers"));
        // Every push value is a string, so flags and numbers are parsed back. The waiting side
        // gets initiator false, the opposite of bob's true.
        assertFalse(Boolean.valueOf(data.getString("initiator")));
        assertEquals((int) second.getVideoWidth(), Integer.parseInt(data.getString("videoWidth")));
        assertEquals(second.getStatus(), data.getString("status"));
        // takePushes drains what it returns: a second call after the single push finds nothing.
        assertTrue(server.takePushes("gcm-alice").isEmpty());
    }

    @Test
    public void thirdReporterSuspendsAndExpiredTokenGetsNoAnswer() throws Exception {
        // Three reports from two reporters still let mallory wait; the report from a third
        // reporter, r3, brings SUSPENDED.
        report("r1", "mallory");
        report("r2", "mallory");
        report("r2", "mallory");
        assertEquals("WAIT", echo().connectGf(req("mallory", validToken())).execute().getResult());
        report("r3", "mallory");
        ConnectRes suspended = echo().connectGf(req("mallory", validToken())).execute();
        assertEquals("SUSPENDED", suspended.getResult());
        assertFalse(suspended.getStatus().isEmpty());

        // Both an expiry one minute in the past and a string that is no token at all get a null
        // response.
        assertNull(echo().connectFt(req("carol", token(System.currentTimeMillis() / 1000 - 60))).execute());
        assertNull(echo().connectFt(req("carol", "not-a-jwt")).execute());
    }
}
