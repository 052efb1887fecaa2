package com.fenbebex.composers.api;

/**
 * Answers of RemoteService, always on the main thread.
 */
public interface RemoteServiceResults {
    /**
     * The body of an HTTP 200 answer, possibly empty.
     */
    void onOk(String result);
    void onApiError(String result);
    void onNetworkError(String result);
}
