/*
 * Caches stream lookups and query results in a lazily created singleton that all callers share.
 * getStream memoizes database lookups by name. getStreamListByQuery keys its results by the joined
 * tags of the criteria and answers from that cache when it can. Otherwise it asks the remote
 * service, then stores the parsed list and the list's count for the query string. The per-query
 * counts let a longer query that contains an earlier zero-result query be answered empty without a
 * request.
 */
package com.fenbebex.composers;

import android.text.TextUtils;

import com.fenbebex.common.Logger;
import com.fenbebex.composers.api.RemoteService;
import com.fenbebex.composers.api.RemoteServiceResults;
import com.fenbebex.composers.db.DBService;
import com.fenbebex.composers.parser.JsonParser;
import com.fenbebex.enums.TagType;
import com.fenbebex.models.CriteriaModel;
import com.fenbebex.models.StreamModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StreamsComposer {

    private static StreamsComposer instance = null;

    private StreamsComposer() {}

    public static StreamsComposer getInstance() {
        if (instance == null) {
            instance = new StreamsComposer();
        }
        return instance;
    }

    /**
     * Single-stream cache keyed by name. A null database result is stored too, but get returns
     * null for it, so the next call queries the database again.
     */
    private final Map<String, StreamModel> streamModelsComposed = new HashMap<>();

    /**
     * Number of streams the last successful request returned for each raw query string, read by
     * the empty-result shortcut below.
     */
    private final Map<String, Integer> totalStreamOnQuery = new HashMap<>();


    public StreamModel getStream(String uid) {
        StreamModel streamModel = null;
        if (streamModelsComposed.get(uid) != null) {
            streamModel = streamModelsComposed.get(uid);
        } else {
            streamModel = DBService.getInstance().getStreamByName(uid);
            streamModelsComposed.put(uid, streamModel);
        }

        return streamModel;
    }

    /**
     * Returns the value of the first tag whose type is streamUri, or an empty string when the tags
     * are null or none match.
     */
    public String getStreamUri(StreamModel streamModel) {

        String streamUri = "";
        if (streamModel.getTags() != null) {
            for (String tag : streamModel.getTags()) {
                if (TagType.getType(tag) == TagType.streamUri) {
                    streamUri = TagType.getValue(tag);
                    break;
                }
            }
        }


        return streamUri;
    }

    /**
     * Clears only the single-stream cache; query results and counts stay until a call with
     * needUpdate set.
     */
    public void clearAll() {
        streamModelsComposed.clear();
    }



    public interface StreamsDataHandler {
        void onHaveStreams(List<StreamModel> streamModels);
        void onError();
    }
    private final Map<String, StreamModel> streamsList = new HashMap<>();

    public Map<String, StreamModel> getStreamsList() {
        return streamsList;
    }

    /**
     * Query results keyed by the joined criteria tags, not by the query text.
     */
    private final Map<String, List<StreamModel>> queryStreamList = new HashMap<>();

    public void getStreamListByQuery(final List<CriteriaModel> criteriaModels, final String query, final boolean needUpdate, String lang,
                                     final StreamsDataHandler streamsDataHandler, final boolean skipProgressBar){

        String tagPre = "";
        Logger.log("fopalncy query=" + query);
        // Drops every cached query result and count first, so with needUpdate the remote request
        // below always goes out.
        if (needUpdate) {
            queryStreamList.clear();
            totalStreamOnQuery.clear();
        }

        // Joins all tags of all criteria without separators. For example, criteria with tags [a,
        // b] and [c] give the key abc, so different groupings of the same tags share one cache
        // entry.
        for(CriteriaModel criteriaModel : criteriaModels){
            tagPre += TextUtils.join("", criteriaModel.getTags());
        }

        final String tag = tagPre;


        // A query containing an earlier non-empty query that gave no streams gets an empty cached result
        for (Map.Entry<String, Integer> queryTotal : totalStreamOnQuery.entrySet()) {
            String queryString = queryTotal.getKey();
            int totalStreams = queryTotal.getValue();


            // Example: if query ab once returned 0 streams, query abc contains it and gets an
            // empty list cached under the current tag. An empty earlier query is skipped because
            // every string contains it.
            if(!queryString.isEmpty() && query.contains(queryString)) {

                boolean wasNil = false;
                if(totalStreams == 0) {
                    wasNil = true;
                }

                if(wasNil) {
                    Logger.log("fopalncy wasNil=" + wasNil);
                    List<StreamModel> streamModels = new ArrayList<>();
                    queryStreamList.put(tag, streamModels);
                }
            }
        }



        // Null means nothing is cached for this key. An empty list stored above counts as cached
        // and is returned without a request.
        if (queryStreamList.get(tag) == null) {
            Logger.log("fopalncy getStreams!");
            RemoteService.getInstance().getStreams(new RemoteServiceResults() {
                @Override
                public void onOk(String result) {
                    Logger.log("strm9 onOk result=" + result);
                    List<StreamModel> streamModels = JsonParser.parseStreamsRequest(result);
                    Logger.log("fopalncy onOk! streamModels=" + streamModels.size());
                    // Stores the list under the tag key and its size under the query text, which
                    // feeds both the cache check and the empty-result shortcut on later calls.
                    queryStreamList.put(tag, streamModels);
                    totalStreamOnQuery.put(query, streamModels.size());
                    streamsDataHandler.onHaveStreams(streamModels);
                }

                @Override
                public void onApiError(String result) {
                    // Errors cache nothing, so the next call with the same key retries the
                    // request.
                    Logger.log("strm9 onApiError");
                    streamsDataHandler.onError();
                }

                @Override
                public void onNetworkError(String result) {
                    Logger.log("strm9 onNetworkError");
                    streamsDataHandler.onError();
                }
            }, criteriaModels, skipProgressBar);
        } else {
            Logger.log("fopalncy HAVE CACHED! =" + queryStreamList.get(tag).size());
            streamsDataHandler.onHaveStreams(queryStreamList.get(tag));
        }
    }
}
