/*
 * IntentService whose worker thread fetches a push token from InstanceID for the sender id picked
 * by build type. It stores the token, overwriting any earlier one; GcmComposer later reads that
 * stored token.
 */
package com.fenbebex.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.fenbebex.common.Logger;
import com.fenbebex.common.SettingsProvider;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets a push token for the sender id and keeps it in SettingsProvider.
 */
public class RegistrationIntentService extends IntentService {

    // GoogleCloudMessaging.INSTANCE_ID_SCOPE
    private static final String GCM_SCOPE = "GCM";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken blocks on the network, which the IntentService worker thread allows.
            String token = InstanceID.getInstance(this).getToken(SettingsProvider.getInstance().getGcmSenderId(), GCM_SCOPE);
            Logger.log("gcmak token=" + token);
            SettingsProvider.getInstance().setGcmToken(token);
        } catch (IOException e) {
            // On failure, the previously stored token is left as it was.
            Logger.log("gcmak getToken failed " + e.getMessage(), true);
        }
    }
}
