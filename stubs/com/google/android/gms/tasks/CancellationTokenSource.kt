// Stand-in for Google Play services tasks (com.google.android.gms:play-services-tasks), which Maven
// Central serves only as an AAR.
package com.google.android.gms.tasks

/** Makes the [CancellationToken] handed to a request. */
class CancellationTokenSource {
    val token: CancellationToken = CancellationToken()

    /** Cancels the requests given [token]; the stand-in's requests are done at once, so none waits. */
    fun cancel() {}
}
