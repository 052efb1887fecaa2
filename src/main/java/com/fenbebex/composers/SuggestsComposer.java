/*
 * Fetches search suggestions for a query through the remote service and caches them in a lazily
 * created singleton. Results are keyed by a named-entity tag built from the query. Result counts
 * are kept per raw query, so a query that contains an earlier query with zero suggestions gets an
 * empty list without a request. Nothing in this class clears the caches, and errors store nothing,
 * so a failed query is retried on its next call.
 */
package com.fenbebex.composers;

import com.fenbebex.common.Logger;
import com.fenbebex.composers.api.ApiPage;
import com.fenbebex.composers.api.ApiQuery;
import com.fenbebex.composers.api.RemoteService;
import com.fenbebex.composers.api.RemoteServiceResults;
import com.fenbebex.composers.parser.JsonParser;
import com.fenbebex.enums.TagType;
import com.fenbebex.models.QueryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuggestsComposer {


    private static SuggestsComposer instance = null;

    private SuggestsComposer() {}

    public static SuggestsComposer getInstance() {
        if (instance == null) {
            instance = new SuggestsComposer();
        }
        return instance;
    }

    public interface SuggestsDataHandler {
        void onHaveSuggests(List<String> suggests);
        void onError();
    }

    /**
     * Suggest count per raw query text, taken from each successful response.
     */
    private final Map<String, Integer> totalSuggestsOnQuery = new HashMap<>();
    /**
     * Suggest lists keyed by the tag built from the query.
     */
    private final Map<String, List<String>> suggestsComposed = new HashMap<>();

    public void getSuggestsByQuery(final String query, final SuggestsDataHandler suggestsDataHandler){

        // The same tag value serves as the cache key and as the search text sent to the server.
        final String tag = TagType.newTag(TagType.namedEntity, query);

        // A query containing an earlier non-empty query that gave no suggests gets an empty cached result
        for (Map.Entry<String, Integer> queryTotal : totalSuggestsOnQuery.entrySet()) {
            String queryString = queryTotal.getKey();
            int totalSugs = queryTotal.getValue();

            // Example: if query ca returned no suggests, query cat contains it and gets an empty
            // list stored, which the check below then returns as cached.
            if(!queryString.isEmpty() && query.contains(queryString)) {

                boolean wasNil = false;
                if(totalSugs == 0) {
                    wasNil = true;
                }

                if(wasNil) {
                    Logger.log("fopalncy wasNil=" + wasNil);
                    List<String> parseSuggestsResult = new ArrayList<>();
                    suggestsComposed.put(tag, parseSuggestsResult);
                }
            }
        }

        if(suggestsComposed.get(tag) == null) {
            // Requests page 0 with size 5, searching by the tag rather than the raw query.
            final ApiQuery apiQuery = new ApiQuery();

            ApiPage apiPage = new ApiPage();
            apiPage.setPage(0);
            apiPage.setSize(5);
            apiQuery.setApiPage(apiPage);

            QueryModel queryModel = new QueryModel();
            queryModel.setSearchText(tag);
            apiQuery.setQueryModel(queryModel);

            // The same apiQuery, with this generated qid, is also handed to the parser when the
            // response arrives.
            apiQuery.setQid(apiQuery.generateName());

            RemoteService.getInstance().getSuggests(new RemoteServiceResults() {
                @Override
                public void onOk(String result) {
                    Logger.log("fopalncy onOk result=" + result);
                    List<String> parseSuggestsResult = JsonParser.parseSuggestsResult(apiQuery, result);
                    Logger.log("fopalncy parseSuggestsResult=" + parseSuggestsResult.size());

                    // Caching the list under the tag and its size under the raw query lets both
                    // the cache check and the empty-result shortcut answer later calls.
                    suggestsComposed.put(tag, parseSuggestsResult);
                    totalSuggestsOnQuery.put(query, parseSuggestsResult.size());
                    suggestsDataHandler.onHaveSuggests(parseSuggestsResult);
                }

                @Override
                public void onApiError(String result) {
                    Logger.log("ghopaa onApiError");
                    suggestsDataHandler.onError();
                }

                @Override
                public void onNetworkError(String result) {
                    Logger.log("ghopaa onNetworkError");
                    suggestsDataHandler.onError();
                }
            }, apiQuery, true);
        } else {
            Logger.log("fopalncy CACHED uggestsComposed.get(tag)=" + suggestsComposed.get(tag).size());
            suggestsDataHandler.onHaveSuggests(suggestsComposed.get(tag));
        }

    }
}
