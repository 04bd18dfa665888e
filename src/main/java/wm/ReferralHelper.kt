package wm

import android.app.Activity
import app.cache.ReferralUtil
import flipboard.model.LengthenURLResponse
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.subjects.BehaviorSubject
import json.JsonUtil
import wn.m_2

/**
 * The store referral that brought the app in: its full URL arrives on [lengthenedSubject] and is
 * kept under "key_playstore_flipit_redirect" until it is opened.
 */
object ReferralHelper {
    private const val KEY = "key_playstore_flipit_redirect"
    private val subject = BehaviorSubject.create<LengthenURLResponse>()

    val lengthenedSubject: m_2<LengthenURLResponse>
        get() = m_2(subject)

    fun hasPendingReferral(): Boolean = pending() != null

    fun openReferral(activity: Activity, navFrom: String) {
        val response = pending() ?: return
        FlipboardManager.instance.sharedPreferences.edit().remove(KEY).apply()
        ReferralUtil.handle(activity, response.result, navFrom, null)
        activity.finish()
    }

    private fun pending(): LengthenURLResponse? =
        FlipboardManager.instance.sharedPreferences.getString(KEY, null)
            ?.let { JsonUtil.fromJson(it, LengthenURLResponse::class.java) }
            ?.takeIf { ReferralUtil.isValid(it) }
}
