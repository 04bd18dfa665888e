// Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library), which Maven Central serves
// only as an AAR. This listener is Java, as in the SDK, so that Kotlin callers see the url as a
// platform type: they test it for null and then hand it on as a String.
package io.branch.referral;

/** Receives the result of a short-link request: a url, or null with an error. */
public interface BranchLinkCreateListener {
    void onLinkCreate(String url, BranchError error);
}
