// Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library), which Maven Central serves
// only as an AAR.
package io.branch.referral

/** Why a Branch request failed, as text. */
class BranchError(val message: String) {
    override fun toString(): String = message
}
