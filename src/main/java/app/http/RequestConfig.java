/*
 * Declares accessors for a request, its retry policy, a method string, headers computed per
 * request and a retry count.
 */
package app.http;

import java.util.Map;

import request.RequestData;
import retry.RetryPolicy;

public interface RequestConfig {
    RequestData getRequest();

    RetryPolicy getPolicy();

    String getMethod();

    Map<String, String> headersFor(RequestData request);

    int getRetryCount();
}
