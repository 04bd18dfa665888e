package app.di

import flipboard.app.AppRunner
import android.os.Looper
import app.cache.Logger
import flipboard.activities.FlipboardActivity
import flipboard.service.AppContext
import flipboard.service.FlipboardManager
import flipboard.service.User2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppRunner::class)
class GdprManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Logger.init(context)
        FlipboardManager.instance.user = User2("42")
    }

    private fun override(value: GdprManager.GdprOverride) =
        AppContext.getDefaultPrefs().edit().putString("pref_key_override_enable_gdpr_consent", value.ordinal.toString()).commit()

    @Test
    fun theOverrideWinsOverTheConfigAndOnlySignedInUsersWithoutConsentArePrompted() {
        // The shipped config turns GDPR consent off.
        assertFalse(GdprManager.needsConsentPrompt())
        override(GdprManager.GdprOverride.FORCE_ENABLE)
        assertTrue(GdprManager.needsConsentPrompt())
        FlipboardManager.instance.user = User2("0")
        assertFalse(GdprManager.needsConsentPrompt())
        FlipboardManager.instance.user = User2("42")
        AppContext.getConsentPrefs().edit().putBoolean("pref_key_gdpr_consent_retrieved", true).commit()
        assertFalse(GdprManager.needsConsentPrompt())
        AppContext.getConsentPrefs().edit().putBoolean("pref_key_gdpr_consent_retrieved", false).commit()
        override(GdprManager.GdprOverride.FORCE_DISABLE)
        assertFalse(GdprManager.needsConsentPrompt())
    }

    @Test
    fun aConsentRunWithoutConsentPublishesAnEmptyStringAndEndsTheLoading() {
        override(GdprManager.GdprOverride.FORCE_ENABLE)
        AppContext.getConsentPrefs().edit().putBoolean("pref_key_gdpr_consent_retrieved", true).commit()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        val published = mutableListOf<String>()
        GdprManager.getConsentStringSubject().events().subscribe { published.add(it) }

        // Consent is held already, so only a forced run loads.
        assertFalse(GdprManager.loadConsentData(activity))
        assertTrue(GdprManager.loadConsentData(activity, forceUseConsentLibrary = true))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(Looper.getMainLooper()).idle()

        // The consent library held no consent: GDPR doesn't apply and no consent string is stored.
        assertEquals(listOf(""), published)
        assertFalse(GdprManager.isGdprApplies())
        assertFalse(AppContext.getConsentPrefs().getBoolean("pref_key_gdpr_consent_retrieved", true))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The run is over, so the next one may start.
        assertTrue(GdprManager.loadConsentData(activity))
    }
}
