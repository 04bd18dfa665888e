// Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library), which Maven Central serves
// only as an AAR.
package io.branch.referral.util

/** The properties of a link to be made: here only its control parameters. */
class LinkProperties {
    /** The control parameters added so far, in the order they were added. */
    val controlParams = LinkedHashMap<String, String?>()

    /** Adds a control parameter (keys such as "\$desktop_url") and returns this for chaining. */
    fun addControlParameter(key: String, value: String?): LinkProperties {
        controlParams[key] = value
        return this
    }
}
