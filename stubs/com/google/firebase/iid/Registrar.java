// Stand-in for the FCM registration service (com.google.firebase:firebase-iid's component, whose token
// comes from Google's servers, which this machine cannot reach). It gives the served Firebase Messaging
// its FirebaseInstanceIdInternal: one token per install, made here and kept in a preferences file of
// its own, so that FirebaseMessaging.getToken() completes and the backend can address this device.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Registrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(Context.class))
                .factory(c -> new LocalToken(c.get(Context.class)))
                .build());
    }

    static class LocalToken implements FirebaseInstanceIdInternal {
        private final SharedPreferences store;

        LocalToken(Context context) {
            store = context.getSharedPreferences("fcm-standin", Context.MODE_PRIVATE);
        }

        @Override
        public String getId() {
            return getToken();
        }

        @Override
        public synchronized String getToken() {
            String token = store.getString("token", null);
            if (token == null) {
                token = "fcm-" + UUID.randomUUID();
                store.edit().putString("token", token).apply();
            }
            return token;
        }

        @Override
        public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        @Override
        public synchronized void deleteToken(String senderId, String scope) {
            store.edit().remove("token").apply();
        }

        @Override
        public void addNewTokenListener(NewTokenListener listener) {
        }
    }
}
