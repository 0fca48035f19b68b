/*
 * Holds the parsed reply to registration. Getters cover newUserId, profilePic, pwd and server.
 * fbId has no getter and is read with get("fbId").
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class RegistrationRes extends GenericJson {

    @Key
    private String fbId;

    @Key
    private String newUserId;

    @Key
    private String profilePic;

    @Key
    private String pwd;

    @Key
    private String server;

    public RegistrationRes clone() {
        return (RegistrationRes) super.clone();
    }

    public String getNewUserId() {
        return this.newUserId;
    }

    public String getProfilePic() {
        return this.profilePic;
    }

    public String getPwd() {
        return this.pwd;
    }

    public String getServer() {
        return this.server;
    }

    public RegistrationRes set(String str, Object obj) {
        return (RegistrationRes) super.set(str, obj);
    }
}
