/*
 * Wraps the Branch SDK for two jobs: turning BranchProperties into a short invite link and an
 * Intent, and decoding an incoming session's referring params back into BranchProperties. Decoding
 * happens in loadDeepLink's session callback or on demand in restoreProperties. A successful
 * decode sets the initialized flag, which the three session queries all return. Failures are
 * passed to logToFirebase rather than thrown to callers.
 */
package com.flipboard.branch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.flipboard.branch.BranchProperties
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import org.json.JSONObject
import serialization.JsonProvider

class BranchRepository(
    context: Context,
    isReportBugEnabled: Boolean,
    private val logToFirebase: (errorMessage: String?) -> Unit,
    private val inviteUrlHandler: (inviteUrl: String, properties: BranchProperties) -> Intent,
) {
    // Set once referring params from Branch have been decoded
    var initialized: Boolean = false
        private set

    /**
     * Creates or fetches the Branch singleton at construction; SDK logging is enabled only when
     * bug reporting is on.
     */
    init {
        if (isReportBugEnabled) {
            Branch.enableLogging()
        }
        Branch.getInstance(context)
    }

    fun isInitialized(): Boolean = initialized

    /** This session came in through a Branch link (its params were decoded). */
    fun isBranchSession(): Boolean = initialized

    /**
     * isInitialized, isBranchSession and this method all read the same flag, so each returns false
     * until a decode succeeds.
     */
    fun isFromBranchLink(): Boolean = initialized

    /** The link data of the latest Branch session, as restoreProperties reads it. */
    fun getLinkData(context: Context): BranchProperties? = restoreProperties(context)

    /**
     * Emits at most one Intent: the short URL from generateShortUrl is sent once, the channel
     * closes, and map passes it with the original properties to inviteUrlHandler.
     */
    suspend fun getDeepLinkFlow(
        context: Context,
        branchProperties: BranchProperties
    ): Flow<Intent> {
        return callbackFlow<String> {
            val branchParams = LinkProperties().addBranchProperties(branchProperties)
            BranchUniversalObject().generateShortUrl(context, branchParams) { branchUrl, error ->
                if (branchUrl == null) {
                    // A null URL cancels the producer scope with the SDK's error message.
                    cancel("There was an error creating a branch deeplink: ${error?.message}")
                }
                trySendBlocking(branchUrl).onFailure {
                    logToFirebase(it?.stackTraceToString() ?: "Error emitting branch deeplink")
                }
                // Closing after the single send lets awaitClose return, so the flow completes
                // after one value.
                channel.close()
            }
            awaitClose()
        }.map {
            inviteUrlHandler(it, branchProperties)
        }
    }

    fun restoreProperties(context: Context): BranchProperties? {
        // Without referring params there is no session to read; the method returns null and leaves
        // the flag unchanged.
        val latestParams: JSONObject = Branch.getInstance(context).latestReferringParams ?: return null
        return try {
            // The params JSONObject is turned back into a string so kotlinx.serialization can
            // decode it.
            val result = JsonProvider.json.decodeFromString<BranchProperties>(latestParams.toString())
            initialized = true
            result
        } catch (e: Exception) {
            logToFirebase(e.stackTraceToString())
            return null
        }
    }

    /**
     * Starts a Branch session with the activity's launch URI. The listener runs from Branch's
     * callback and gets null when there are no params or when decoding throws.
     */
    fun loadDeepLink(
        activity: Activity,
        branchSetupCompleteListener: (BranchProperties?) -> Unit
    ) {
        val data: Uri? = activity.intent.data
        Branch.sessionBuilder(activity)
            .withCallback { referringParams, error: BranchError? ->
                try {
                    val result =
                        referringParams?.let {
                            JsonProvider.json.decodeFromString<BranchProperties>(it.toString())
                        }
                    branchSetupCompleteListener(result)
                    // The flag is set only after the listener returns, so a listener that checks
                    // isInitialized still sees the earlier value. If the listener itself throws,
                    // the catch calls it a second time with null.
                    if (referringParams != null) {
                        initialized = true
                    }
                    // An SDK error is logged even when params were decoded and passed on.
                    error?.let {
                        logToFirebase(error.message)
                    }
                } catch (e: Exception) {
                    logToFirebase(e.stackTraceToString())
                    branchSetupCompleteListener(null)
                }
            }.withData(data)
            .init()
    }
}
