package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's remote settings, read from config.json (after the current idiom's overrides are
 * merged in). Fields are read as properties; the getters serve the callers that use call form.
 */
public class ConfigSetting {
    public boolean disableUserCommsApi;
    public boolean disableLocationMonitoring;
    public boolean disableConsentGDPR;
    public boolean showThanks;
    public boolean showThanksForNonSamsungDevices;
    public int maxFavoritesCount = 10;
    public long locationIntervalMs = 10 * 60 * 1000L;
    public List<String> locationAvailableLocales = new ArrayList<>();
    public float imageMaxFullBleedRatioDifference = 0.1f;
    public List<String> allowedVideoMimeTypes = new ArrayList<>();
    public List<String> allowedVideoFileExtensions = new ArrayList<>();
    public List<String> imageAttributionDomainBlacklist = new ArrayList<>();
    public String communityGuidelinesURLString;
    public String AccountHelpURLString;
    public String PrivacyPolicyURLString;
    public String DefaultMagazineImageURLString;
    /** The page that helps with account problems. */
    public String accountHelpURLString = "https://help.newsapp.example/account";
    /** The fewest characters a new password may have. */
    public int passwordMinLength = 6;
    /** The search terms the search screen suggests as trending. */
    public List<String> trendingSearches = new ArrayList<>();
    /** Which config.json revision this is (the server bumps it with each change). */
    public int revision;

    public int getMaxFavoritesCount() {
        return maxFavoritesCount;
    }

    public String getAccountHelpURLString() {
        return AccountHelpURLString != null ? AccountHelpURLString : accountHelpURLString;
    }

    public String getPrivacyPolicyURLString() {
        return PrivacyPolicyURLString;
    }

    public String getDefaultMagazineImageURLString() {
        return DefaultMagazineImageURLString;
    }

    /** The push-notification settings the user may turn on and off, in groups (may be absent). */
    public PushNotificationSettingsGrouped pushNotificationSettingsGrouped;

    public PushNotificationSettingsGrouped getPushNotificationSettingsGrouped() {
        return pushNotificationSettingsGrouped;
    }

    /** Following sections is turned off for everyone (their follow buttons hide). */
    public boolean disableFollowing;
    /** Putting sections on the home screen (personalizing) is turned off. */
    public boolean disablePersonalization;
    /** Inviting others to topics and groups (through invite links) is turned on. */
    public boolean enableInvites;
}
