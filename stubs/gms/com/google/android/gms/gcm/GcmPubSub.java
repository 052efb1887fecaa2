/*
 * Stand-in for GcmPubSub of Google's push service (play-services-gcm, which no registry here
 * serves): keeps each subscription in the "gcm_pubsub" preferences, the topics under their token,
 * and logs it; nothing is sent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        synchronized (GcmPubSub.class) {
            Set<String> topics = new HashSet<>(prefs.getStringSet(registrationToken, new HashSet<String>()));
            // Unlike the real GcmPubSub, no topic name is rejected here.
            topics.add(topic);
            prefs.edit().putStringSet(registrationToken, topics).commit();
        }
        Log.d("GcmPubSub", "subscribed " + topic);
    }
}
