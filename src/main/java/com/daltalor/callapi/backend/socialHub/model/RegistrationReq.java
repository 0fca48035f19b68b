/*
 * Builds the JSON body for registration. It carries identity ids, name, gender, a registration id
 * and an integer version. Each setter stores one @Key field and returns this. Null fields are not
 * serialized, so an unset version is absent rather than zero.
 */
package com.daltalor.callapi.backend.socialHub.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class RegistrationReq extends GenericJson {

    @Key
    private String fbId;

    @Key
    private String firebaseId;

    @Key
    private String gender;

    @Key
    private String id;

    @Key
    private String name;

    @Key
    private String regId;

    @Key
    private String token;

    /**
     * Integer wrapper, written as a JSON number, for example setVersion(3) gives "version": 3, and
     * left out when null.
     */
    @Key
    private Integer version;

    public RegistrationReq clone() {
        return (RegistrationReq) super.clone();
    }

    public RegistrationReq set(String str, Object obj) {
        return (RegistrationReq) super.set(str, obj);
    }

    public RegistrationReq setFbId(String str) {
        this.fbId = str;
        return this;
    }

    public RegistrationReq setFirebaseId(String str) {
        this.firebaseId = str;
        return this;
    }

    public RegistrationReq setGender(String str) {
        this.gender = str;
        return this;
    }

    public RegistrationReq setId(String str) {
        this.id = str;
        return this;
    }

    public RegistrationReq setName(String str) {
        this.name = str;
        return this;
    }

    public RegistrationReq setRegId(String str) {
        this.regId = str;
        return this;
    }

    public RegistrationReq setToken(String str) {
        this.token = str;
        return this;
    }

    /**
     * Accepts null, which removes the version key from the next serialization.
     */
    public RegistrationReq setVersion(Integer num) {
        this.version = num;
        return this;
    }
}
