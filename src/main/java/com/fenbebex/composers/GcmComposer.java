/*
 * Singleton that, ten seconds after being asked, subscribes the stored push token to one GcmPubSub
 * topic per regular feed. The token and the fid list are read on the main thread when the delay
 * ends, not at call time.
 */
package com.fenbebex.composers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenbebex.common.Logger;
import com.fenbebex.common.SettingsProvider;
import com.google.android.gms.gcm.GcmPubSub;

import java.io.IOException;
import java.util.List;

/**
 * Subscribes the push token to a topic per regular feed.
 */
public class GcmComposer {

    public static final long TOPICS_DELAY_MS = 10000;

    private static GcmComposer instance = null;
    private Context context;

    private GcmComposer() {}

    public static GcmComposer getInstance() {
        if (instance == null) {
            instance = new GcmComposer();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * After TOPICS_DELAY_MS, subscribes the token kept by then; subscribing blocks, so it runs on
     * a thread of its own.
     */
    public void updateTopicIdsDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            final String token = SettingsProvider.getInstance().getGcmToken();
            // Without a token nothing is retried; a later call is needed.
            if (token == null) {
                Logger.log("gcmak no token yet, no topics subscribed");
                return;
            }
            // getOnlyRegularFids builds a new list, so the worker thread never touches
            // FeedComposer's shared feed list.
            final List<String> fids = FeedComposer.getInstance().getOnlyRegularFids();
            final GcmPubSub pubSub = GcmPubSub.getInstance(context);
            new Thread(() -> {
                for (String fid : fids) {
                    try {
                        // The topic name is the fid under /topics/, e.g. fid abc gives
                        // /topics/abc; a failed fid is logged and the rest are still subscribed.
                        pubSub.subscribe(token, "/topics/" + fid, null);
                    } catch (IOException e) {
                        Logger.log("gcmak subscribe " + fid + " failed " + e.getMessage(), true);
                    }
                }
            }).start();
        }, TOPICS_DELAY_MS);
    }
}
