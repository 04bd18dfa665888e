/*
 * Builds and starts the screen for one Section. Companion factories first resolve a Section from a
 * drawer item, search result, TOC entry, section link, id or feed data, mostly by looking it up on
 * the current user and adding a new one when none exists, and they copy any referring ad's data
 * onto it. The instance then turns that section into an intent: a service login screen when the
 * section's service requires a login the user lacks, otherwise a section activity intent.
 * startSection and its wrappers start whichever intent was built.
 */
package flipboard.gui.section

import android.content.Context
import android.content.Intent
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.model.Ad
import flipboard.model.ContentDrawerListItemSection
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.SearchResultItem
import flipboard.model.SidebarGroup
import flipboard.model.TocSection
import flipboard.model.ValidSectionLink
import flipboard.model.toValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import kn.AdUtil

/**
 * The constructor is private, so every launcher comes from a companion factory.
 */
class SectionLauncher private constructor(private val section: Section) {
    /**
     * @param isFromSearch true if the section is launched from search
     * @param filter an optional field for top level filter applied onto this section
     */
    fun createIntent(
        context: Context,
        navFrom: String,
        referrer: String? = null,
        referrerDetail: String? = null,
        isFromSearch: Boolean = false,
        filter: UsageEvent.Filter? = null,
        callback: ((Intent) -> Unit)? = null
    ): Intent {
        val sectionId = section.remoteId

        val intent: Intent
        // Login is required only when both checks hold: a service section needing login gets the
        // login screen for a logged-out user, while a logged-in user goes straight to the section.
        if (FlipboardManager.instance.requiresServiceLogin(sectionId) && !FlipboardManager.instance.currentUser()
                .isLoggedInToService(sectionId)
        ) {
            intent = Intent(
                context,
                ServiceLoginActivity::class.java
            )
            // The login screen gets the section id as the service and navFrom as its opened-from
            // usage source; referrer and filter are not passed on.
            intent.putExtra("service", sectionId)
            intent.putExtra("extra_usage_login_opened_from", navFrom)
        } else {
            intent = SectionActivity.createIntent(
                context,
                sectionId,
                navFrom,
                referrer,
                referrerDetail,
                // Opening a section closes no other section screen, from search or not.
                false,
                filter
            )
            // The false flag is added only for a FlipboardActivity not launched by Flipboard;
            // other contexts leave the extra absent.
            if (context is FlipboardActivity && !context.launchedByFlipboard) {
                intent.putExtra("launched_by_flipboard_activity", false)
            }
            // The callback only sees section intents, never the login intent, so callers cannot
            // rely on it running.
            callback?.invoke(intent)
        }

        return intent
    }

    fun startSection(
        context: Context,
        navFrom: String,
        referrer: String? = null,
        referrerDetail: String? = null,
        isFromSearch: Boolean = false,
        filter: UsageEvent.Filter? = null,
        callback: ((Intent) -> Unit)? = null
    ) {
        val intent = createIntent(context, navFrom, referrer, referrerDetail, isFromSearch, filter, callback)
        context.startActivity(intent)
    }

    fun startSectionFromNav(context: Context, navFrom: String) {
        // Same as calling startSection with only context and navFrom, since both referrers already
        // default to null.
        startSection(context, navFrom, referrer = null, referrerDetail = null)
    }

    fun startSectionWithTitle(
        context: Context,
        navFrom: String,
        referrer: String?,
        referrerDetail: String?
    ) {
        startSection(context, navFrom, referrer, referrerDetail)
    }

    companion object {
        @JvmStatic
        fun fromContentDrawerItem(sectionItem: ContentDrawerListItemSection): SectionLauncher {
            val user = FlipboardManager.instance.currentUser()
            // Looked up by the drawer item's remoteid as a string; a new section is registered on
            // the user so later lookups find it.
            var section = user.findSection(sectionItem.remoteid.toString())
            if (section == null) {
                section = Section(sectionItem)
                user.addSection(section)
            }
            return SectionLauncher(section)
        }

        @JvmStatic
        fun fromSectionLinkOnly(sectionLink: FeedSectionLink): SectionLauncher {
            return fromSectionLinkWithAd(sectionLink)
        }

        @JvmStatic
        @JvmOverloads
        fun fromSectionLinkWithAd(
            sectionLink: FeedSectionLink,
            referringAd: Ad? = null,
            referringSection: Section? = null
        ): SectionLauncher {
            // The link must convert to a ValidSectionLink; a null conversion throws here instead
            // of returning a launcher.
            val validSectionLink = sectionLink.toValidSectionLink()!!
            return fromValidSectionLink(validSectionLink, referringAd, referringSection)
        }

        fun fromSearchResult(searchResultItem: SearchResultItem): SectionLauncher {
            val user = FlipboardManager.instance.currentUser()
            var section = user.findSection(searchResultItem.remoteid.toString())
            if (section == null) {
                section = Section(searchResultItem)
                user.addSection(section)
            }
            return SectionLauncher(section)
        }

        fun fromTocSection(tocSection: TocSection): SectionLauncher {
            val user = FlipboardManager.instance.currentUser()
            var section = user.findSection(tocSection.remoteid ?: "")
            if (section == null) {
                section = Section(tocSection)
                user.addSection(section)
            }
            return SectionLauncher(section)
        }

        fun fromValidSectionLink(
            sectionLink: ValidSectionLink,
            referringAd: Ad? = null,
            referringSection: Section? = null
        ): SectionLauncher {
            // Unlike the other factories, this neither looks up nor registers the section on the
            // user, and referral data is applied to whatever Section.fromSectionLink returns.
            val section = Section.fromSectionLink(sectionLink)
            applyReferral(section, referringAd, referringSection)
            return SectionLauncher(section)
        }

        @JvmStatic
        fun fromSection(section: Section): SectionLauncher {
            val user = FlipboardManager.instance.currentUser()
            // If a section with the same remoteId is already on the user, that one stays in place
            // and the passed section is still the one launched; only otherwise is the passed
            // section added.
            val existingSection = user.findSection(section.remoteId)
            if (existingSection == null) {
                user.addSection(section)
            }
            return SectionLauncher(section)
        }

        /**
         * These three delegate to fromSectionIdWithUsage, differing only in which of its defaults
         * they override.
         */
        @JvmStatic
        fun fromSectionId(sectionId: String) = fromSectionIdWithUsage(sectionId)

        @JvmStatic
        fun fromSectionIdWithService(
            sectionId: String,
            feedType: String?,
            title: String?,
            service: String?,
            imageUrl: String?
        ) = fromSectionIdWithUsage(sectionId, feedType, title, service, imageUrl)

        @JvmStatic
        fun fromSectionIdWithAd(
            sectionId: String,
            feedType: String?,
            title: String?,
            service: String?,
            imageUrl: String?,
            referringAd: Ad?,
            referringSection: Section?
        ) = fromSectionIdWithUsage(sectionId, feedType, title, service, imageUrl, referringAd, referringSection)

        @JvmStatic
        @JvmOverloads
        fun fromSectionIdWithUsage(
            sectionId: String,
            feedType: String? = null,
            title: String? = null,
            service: String? = "flipboard",
            imageUrl: String? = null,
            referringAd: Ad? = null,
            referringSection: Section? = null,
            additionalUsage: Map<String, Any?>? = null
        ): SectionLauncher {
            val user = FlipboardManager.instance.currentUser()
            // The section is fetched or created from the id with the given metadata; the default
            // service is "flipboard".
            user.getOrCreateSection(
                sectionId,
                feedType,
                title,
                service,
                imageUrl,
                false
            ).also { section ->
                applyReferral(section, referringAd, referringSection)
                // Assigned on every call, so a null additionalUsage replaces any usage map the
                // section already had.
                section.additionalUsage = additionalUsage
            }.let { section ->
                return SectionLauncher(section)
            }
        }

        fun fromFeedData(
            sectionId: String,
            feedType: String?,
            title: String,
            sidebar: List<SidebarGroup>?,
            items: List<FeedItem> = emptyList()
        ): SectionLauncher {
            val user = FlipboardManager.instance.currentUser()
            val existingSection = user.findSection(sectionId)
            // An existing section wins, so the given title, items and sidebar are used only when
            // the id is new.
            val section = existingSection ?: Section(
                sectionId,
                feedType,
                title,
                items,
                sidebar
            )
            // fromSection then registers the section only when it was newly built here.
            return fromSection(section)
        }

        private fun applyReferral(section: Section, ad: Ad?, referringSection: Section?) {
            // Nothing is copied without an ad. With an ad but no referring section, the id, type
            // and metrics are set while referringSectionId keeps its old value.
            ad?.let {
                section.referringAdId = ad.ad_id
                section.referringAdType = AdUtil.getAdType(it)
                referringSection?.let {
                    section.referringSectionId = it.remoteId
                }
                section.referringAdMetrics = ad.metricValues
            }
        }
    }
}
