/*
 * Accepts any status from 200 through 299 plus those in StatusCodes.retryableStatuses; the base
 * class still refuses the sentinel first.
 */
package app.http;

import httpstatus.StatusCodes;

public class DefaultStatusFilter extends StatusFilter {

    @Override
    boolean matchesStatus(int status) {
        return ((status >= 200 && status < 300) ||
                StatusCodes.retryableStatuses.contains(status));
    }
}
