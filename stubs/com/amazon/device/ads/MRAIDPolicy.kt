// Stand-in for Amazon Publisher Services ads (com.amazon.android:aps-sdk), which Maven Central does
// not serve.
package com.amazon.device.ads

/** How MRAID ads are rendered; the app uses its own renderer. */
enum class MRAIDPolicy {
    CUSTOM,
}
