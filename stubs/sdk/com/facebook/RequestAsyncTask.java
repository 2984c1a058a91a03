package com.facebook;

/**
 * Stand-in for the Facebook SDK's RequestAsyncTask. Nothing goes over the network, so execute runs
 * the request and its callback at once on the calling thread.
 */
public class RequestAsyncTask {

    private final Request request;

    public RequestAsyncTask(Request request) {
        this.request = request;
    }

    public RequestAsyncTask execute() {
        request.run();
        return this;
    }
}
