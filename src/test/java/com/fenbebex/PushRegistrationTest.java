/*
 * Checks push registration and the topic update that follows it, using the Play services classes
 * the build provides. RegistrationIntentService is run directly to obtain a token; then the main
 * looper's clock is moved forward by GcmComposer.TOPICS_DELAY_MS so the delayed update runs.
 * Subscriptions are read back from the "gcm_pubsub" preferences, where topics are stored under
 * their token.
 */
package com.fenbebex;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.fenbebex.common.SettingsProvider;
import com.fenbebex.composers.GcmComposer;
import com.fenbebex.gcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PushRegistrationTest extends AppTestBase {

    private SharedPreferences subscriptions() {
        return app.getSharedPreferences("gcm_pubsub", 0);
    }

    @Test
    public void registrationKeepsATokenThatTheDelayedUpdateSubscribesToEachRegularFeed() throws Exception {
        // started directly, as Indexisto starts it on a device with Play services
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class))
                .create().handleIntent();
        String token = SettingsProvider.getInstance().getGcmToken();
        // The token ends with ":" followed by the flavour's sender id.
        assertTrue(token.endsWith(":100000000001"));

        // Moving the clock forward by the delay is what lets the delayed update run. waitFor then
        // gives the subscription time to be written, since the update may finish after this call.
        ShadowLooper.idleMainLooper(GcmComposer.TOPICS_DELAY_MS, TimeUnit.MILLISECONDS);
        waitFor(() -> subscriptions().getStringSet(token, Set.of()).equals(Set.of("/topics/fashion")));
    }

    @Test
    public void withoutATokenNothingIsSubscribed() {
        // The same delay with no registration first leaves the subscription preferences empty.
        ShadowLooper.idleMainLooper(GcmComposer.TOPICS_DELAY_MS, TimeUnit.MILLISECONDS);
        assertTrue(subscriptions().getAll().isEmpty());
    }
}
