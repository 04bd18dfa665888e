// Stand-in for the Adjust attribution SDK (com.adjust.sdk:adjust-android), which Maven Central
// serves only as an AAR.
package com.adjust.sdk

/** An attribution event, named by its token. */
class AdjustEvent(val eventToken: String)
