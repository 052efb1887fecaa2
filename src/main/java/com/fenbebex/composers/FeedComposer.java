/*
 * Singleton that owns the in-memory list of feeds. initFromDb fills it from the DB, and
 * renderFromDb gives each feed its stored documents. downloadFeedsQueryApiCall fetches fresh
 * documents through RemoteService, stores them with DBService and renders again before calling
 * back. Calls must come in that order, since rendering and getOnlyRegularFids only see feeds
 * already loaded; the answer arrives on the main thread, where renderFromDb then runs.
 */
package com.fenbebex.composers;

import android.content.Context;

import com.fenbebex.common.Logger;
import com.fenbebex.common.SettingsProvider;
import com.fenbebex.composers.api.RemoteService;
import com.fenbebex.composers.api.RemoteServiceResults;
import com.fenbebex.composers.db.DBService;
import com.fenbebex.composers.parser.JsonParser;
import com.fenbebex.models.DocumentModel;
import com.fenbebex.models.FeedModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reader's feeds, loaded from the DB and rendered with their stored documents.
 */
public class FeedComposer {

    private static FeedComposer instance = null;
    private Context context;
    /**
     * getFeeds hands out this same list, so callers see later clears and additions.
     */
    private final List<FeedModel> feeds = new ArrayList<>();

    private FeedComposer() {}

    public static FeedComposer getInstance() {
        if (instance == null) {
            instance = new FeedComposer();
        }
        return instance;
    }

    public interface HaveApiResults {
        void onApiResultOk();
        void onApiResultFail();
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Loads the feeds from the DB; a DB with no feed starts with the satellite's own regular feed.
     */
    public void initFromDb() {
        // Cleared first, so calling this twice does not duplicate feeds.
        feeds.clear();
        feeds.addAll(DBService.getInstance().getFeeds());
        if (feeds.isEmpty()) {
            FeedModel satelliteFeed = new FeedModel(SettingsProvider.getInstance().getSatelliteId(), FeedModel.TYPE_REGULAR);
            // Saved so the next load finds it and does not create it again.
            DBService.getInstance().saveFeed(satelliteFeed);
            feeds.add(satelliteFeed);
        }
    }

    public void renderFromDb() {
        // Each feed gets a fresh list from the DB, replacing the old one.
        for (FeedModel feed : feeds) feed.setDocuments(DBService.getInstance().getDocuments(feed.getFid()));
    }

    public List<FeedModel> getFeeds() {
        return feeds;
    }

    public List<String> getOnlyRegularFids() {
        List<String> fids = new ArrayList<>();
        for (FeedModel feed : feeds) {
            // Putting the constant on the left keeps a feed with a null type from throwing.
            if (FeedModel.TYPE_REGULAR.equals(feed.getType())) fids.add(feed.getFid());
        }
        return fids;
    }

    /**
     * Downloads the newest deep documents of each feed, stores them and renders the feeds again.
     * Images are loaded by the caller when it needs them.
     */
    public void downloadFeedsQueryApiCall(List<String> fids, int deep, boolean skipProgressBar, boolean needImages,
                                          final HaveApiResults haveApiResults) {
        RemoteService.getInstance().getFeeds(new RemoteServiceResults() {
            @Override
            public void onOk(String result) {
                // An unreadable answer parses to an empty map, so nothing is stored, yet the feeds
                // are re-rendered and success is still reported.
                for (Map.Entry<String, List<DocumentModel>> feed : JsonParser.parseFeeds(result).entrySet()) {
                    DBService.getInstance().saveDocuments(feed.getKey(), feed.getValue());
                }
                // Only feeds in the list are re-rendered; documents for other fids in the answer
                // are stored but not attached.
                renderFromDb();
                haveApiResults.onApiResultOk();
            }

            @Override
            public void onApiError(String result) {
                Logger.log("feeds onApiError " + result, true);
                haveApiResults.onApiResultFail();
            }

            @Override
            public void onNetworkError(String result) {
                Logger.log("feeds onNetworkError " + result, true);
                haveApiResults.onApiResultFail();
            }
        }, fids, deep);
    }
}
