// Stand-in for Google Play services tasks (com.google.android.gms:play-services-tasks), which Maven
// Central serves only as an AAR.
package com.google.android.gms.tasks

/**
 * Lets a caller cancel a pending request; made by [CancellationTokenSource]. The stand-in's
 * requests finish at once, so there is nothing to cancel and the code only passes it on.
 */
class CancellationToken internal constructor()
