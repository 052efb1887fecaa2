/*
 * Holds what a suggests request needs: the qid the answer is keyed by, the page, and the query
 * text.
 */
package com.fenbebex.composers.api;

import com.fenbebex.models.QueryModel;

import java.util.UUID;

public class ApiQuery {

    private String qid;
    private ApiPage apiPage;
    private QueryModel queryModel;

    /**
     * A name of its own for each query; the server keys its answer by it.
     */
    public String generateName() {
        // Only returns the name and does not set qid, so a caller must pass it to setQid; the
        // result is "q" followed by a 36-character UUID.
        return "q" + UUID.randomUUID();
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public ApiPage getApiPage() {
        return apiPage;
    }

    public void setApiPage(ApiPage apiPage) {
        this.apiPage = apiPage;
    }

    public QueryModel getQueryModel() {
        return queryModel;
    }

    public void setQueryModel(QueryModel queryModel) {
        this.queryModel = queryModel;
    }
}
