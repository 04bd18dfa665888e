/*
 * Checks StatusCodes.sentinelStatus before calling the subclass's matchesStatus, so accepts
 * refuses the sentinel; accepts is final, so subclasses cannot skip that check.
 */
package app.http;

import httpstatus.StatusCodes;

public abstract class StatusFilter implements StatusPredicate {
    abstract boolean matchesStatus(int status);

    @Override
    public final boolean accepts(int status) {
        if (status == StatusCodes.sentinelStatus.intValue()) return false;
        return matchesStatus(status);
    }
}
