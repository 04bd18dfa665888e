/*
 * Checks when GdprManager asks for consent, judged by a debug override, the user, and whether
 * consent was already retrieved. It then runs the full flow: a section screen shows the consent
 * dialog and accepting stores a consent string. The privacy entry in Settings reopens the dialog,
 * where rejecting replaces that string.
 */
package app.di

import flipboard.app.AppRunner
import android.os.Looper
import android.widget.Button
import androidx.preference.PreferenceManager
import app.cache.Logger
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.SectionActivity
import flipboard.app.descendants
import flipboard.model.TocSection
import flipboard.service.AppContext
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.User2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings2.SettingsTestSupport.entry
import settings2.SettingsTestSupport.screenOf

@RunWith(AppRunner::class)
class GdprManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Logger.init(context)
        // Each test starts with a user whose id is not 0, which the first test treats as signed
        // in.
        FlipboardManager.instance.user = User2("42")
    }

    /**
     * The override is stored as the enum's ordinal, written as a string, in the default
     * preferences.
     */
    private fun override(value: GdprManager.GdprOverride) =
        AppContext.getDefaultPrefs().edit().putString("pref_key_override_enable_gdpr_consent", value.ordinal.toString()).commit()

    @Test
    fun theOverrideWinsOverTheConfigAndOnlySignedInUsersWithoutConsentArePrompted() {
        // The shipped config turns GDPR consent off.
        assertFalse(GdprManager.needsConsentPrompt())
        override(GdprManager.GdprOverride.FORCE_ENABLE)
        assertTrue(GdprManager.needsConsentPrompt())
        FlipboardManager.instance.user = User2("0")
        // With user id 0 no prompt is shown, even when forced on.
        assertFalse(GdprManager.needsConsentPrompt())
        FlipboardManager.instance.user = User2("42")
        AppContext.getConsentPrefs().edit().putBoolean("pref_key_gdpr_consent_retrieved", true).commit()
        assertFalse(GdprManager.needsConsentPrompt())
        // Cleared again so that the last false comes from FORCE_DISABLE alone.
        AppContext.getConsentPrefs().edit().putBoolean("pref_key_gdpr_consent_retrieved", false).commit()
        override(GdprManager.GdprOverride.FORCE_DISABLE)
        assertFalse(GdprManager.needsConsentPrompt())
    }

    /** Taps [label] on the dialog shown last, then lets the main thread run. */
    private fun tapInDialog(label: String) {
        // Searches the whole window of the latest dialog for a Button with exactly this text;
        // first throws if there is none.
        descendants(ShadowDialog.getLatestDialog().window!!.decorView).first { (it as? Button)?.text == label }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withGdprForcedOnTheSectionScreenAsksForConsentAndSettingsOpenThePrivacyManager() {
        override(GdprManager.GdprOverride.FORCE_ENABLE)
        // The section is added to the user, already loaded, before its screen opens.
        FlipboardManager.instance.user.addSection(Section(TocSection().apply { remoteid = "art"; title = "Art" }).apply { isLoaded = true })
        Robolectric.buildActivity(SectionActivity::class.java, SectionActivity.createIntent(context, "art", "test", null, null, false, null)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        tapInDialog("Accept all")
        assertTrue(GdprManager.isGdprApplies())
        assertTrue(AppContext.getConsentPrefs().getBoolean("pref_key_gdpr_consent_retrieved", false))
        // Kept to show below that rejecting replaces it.
        val accepted = GdprManager.getGdprString()!!

        val settings = Robolectric.buildActivity(GenericFragmentActivity::class.java,
            GenericFragmentActivity.newIntent(context, "Settings", GenericFragmentActivity.FRAGMENT_SETTINGS, "home")).setup().get()
        entry(screenOf(settings), "Privacy settings").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        tapInDialog("Reject all")
        // Rejecting writes this exact purpose-consent value to the default preferences.
        assertEquals("0000000000", PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", null))
        assertNotEquals(accepted, GdprManager.getGdprString())
        // The privacy dialog closes once a choice is made.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
