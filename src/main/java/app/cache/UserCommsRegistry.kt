/*
 * Builds the catalogue of in-app user communications, keyed by id: slide-up dialogs, hint
 * tooltips, full-screen onboarding sheets and a snackbar. Every visible string is resolved from
 * the given Context. Items link through SEQUENCE actions whose nextUserCommsId names another key
 * of the same map, so the ids must stay in step across entries. getUserCommIconResId maps the two
 * onboarding sheet ids to drawables by literal string and returns -1 for any other id. Those
 * literals must therefore match the ids used in the map, or the sheets get no icon.
 */
package app.cache

import android.content.Context
import flipboard.gui.TooltipView.TooltipOrientation
import flipboard.model.UserCommsAction
import flipboard.model.UserCommsActionType
import flipboard.model.UserCommsDisplayType
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsPage
import flipboard.model.UserCommsType
import resources.R

/**
 * Holds no state; every call to buildUserComms returns a new map.
 */
internal object UserCommsRegistry {

    /**
     * Each call re-reads every string resource through context.getString, so the labels follow
     * that Context's current configuration. Each item's id equals its map key, which lets a caller
     * take nextUserCommsId from one item and look up the next item directly in the returned map.
     * Entries that pass null for action set no follow-up id at all. Entries that omit orientation
     * or duration leave those to UserCommsItem's own parameter values.
     */
    fun buildUserComms(context: Context): Map<String, UserCommsItem> {

        // Slide-up DIALOG sheet with title, description, subtitle and primary button. Its SEQUENCE
        // action starts the chain add_magazine_to_home, then topic_added_to_home_check_it_out,
        // then topic_added_to_home_tip, and finally topic_added_personalize_tip.
        val addMagazineToHome = "add_magazine_to_home"
        // HINT tooltip showing only a title, in vertical orientation, with no buttons and no
        // action.
        val followTabTooltipId = "follow_tab_tip_id"
        // FULL_SCREEN EDU sheet with title, description and primary button, plus a single page
        // that repeats that title and description under the same id. Its CUSTOM action has an
        // empty next id.
        val onboardingShareInterestComm = "onboarding_share_interests_sheet"
        // Same shape as the share-interests sheet with its own title and description, but its
        // primary button reuses the share-interests button label string.
        val onboardingTunePersonalaztionComm = "onboarding_tune_personalization_sheet"
        // HINT tooltip whose primary button and subtitle use the same string, with a CUSTOM action
        // and vertical orientation.
        val personalizeForYouTooltip = "personalize_for_you"
        // HINT tooltip with a title and subtitle but no primary button and no action.
        val searchMoreTopicsTooltipId = "search_more_topics_tooltip"
        // SNACKBAR DIRECT_RESPONSE item, second in the add-to-home chain. It passes a duration of
        // 5000 and continues by SEQUENCE to topic_added_to_home_tip.
        val checkItOutDirectResponseTooltipId = "topic_added_to_home_check_it_out"
        // HINT tooltip, third in the chain. Its primary button and subtitle share one string, and
        // its SEQUENCE action leads to topic_added_personalize_tip.
        val topicAddedToHomeTooltipId = "topic_added_to_home_tip"
        // Last tooltip in the chain: title and subtitle only, with a null action, so the sequence
        // stops here.
        val personalizeTooltip = "topic_added_personalize_tip"

        // mapOf keeps the last value for a repeated key, so each id constant must be distinct; the
        // nine here are. Only the add_magazine_to_home flow chains items together through SEQUENCE
        // actions. No item points back to add_magazine_to_home, so following nextUserCommsId from
        // it visits four items and then ends.
        return mapOf(
            addMagazineToHome to UserCommsItem(

                id = addMagazineToHome,
                commType = UserCommsType.DIALOG,
                title = context.getString(
                    R.string.state_aware_popup_tile
                ),
                description = context.getString(
                    R.string.state_aware_popup_description
                ),
                status = UserCommsDisplayType.SLIDE_UP_SHEET,
                primaryButtonLabel = context.getString(
                    R.string.state_aware_popup_cta
                ),
                subTitle = context.getString(
                    R.string.allow_flipboard_btn
                ),
                action = UserCommsAction(
                    actionType = UserCommsActionType.SEQUENCE,
                    nextUserCommsId = checkItOutDirectResponseTooltipId
                ),
                pages = null
            ),

            followTabTooltipId to UserCommsItem(

                id = followTabTooltipId,
                commType = UserCommsType.TOOLTIP,
                title = context.getString(
                    R.string.add_magazine_to_home_tooltip_title
                ),
                description = null,
                status = UserCommsDisplayType.HINT,
                primaryButtonLabel = null,
                subTitle = null,
                action = null,
                pages = null,
                orientation = TooltipOrientation.VERTICAL
            ),

            onboardingShareInterestComm to UserCommsItem(

                id = onboardingShareInterestComm,
                commType = UserCommsType.EDU,
                title = context.getString(
                    R.string.onboarding_pages_share_interests_title
                ),
                description = context.getString(
                    R.string.onboarding_pages_share_interests_description
                ),
                status = UserCommsDisplayType.FULL_SCREEN,
                primaryButtonLabel = context.getString(
                    R.string.onboarding_pages_share_interests_primary_button_label
                ),
                subTitle = null,
                action = UserCommsAction(
                    actionType = UserCommsActionType.CUSTOM,
                    nextUserCommsId = ""
                ),
                pages = listOf(
                    UserCommsPage(
                        onboardingShareInterestComm,
                        context.getString(
                            R.string.onboarding_pages_share_interests_title
                        ),
                        null,
                        context.getString(
                            R.string.onboarding_pages_share_interests_description
                        ),
                        null,
                        null
                    )
                )
            ),

            onboardingTunePersonalaztionComm to UserCommsItem(

                id = onboardingTunePersonalaztionComm,
                commType = UserCommsType.EDU,
                title = context.getString(
                    R.string.onboarding_pages_tune_personalization_title
                ),
                description = context.getString(
                    R.string.onboarding_pages_tune_personalization_description
                ),
                status = UserCommsDisplayType.FULL_SCREEN,
                primaryButtonLabel = context.getString(
                    R.string.onboarding_pages_share_interests_primary_button_label
                ),
                subTitle = null,
                action = UserCommsAction(
                    actionType = UserCommsActionType.CUSTOM,
                    nextUserCommsId = ""
                ),
                pages = listOf(
                    UserCommsPage(
                        onboardingTunePersonalaztionComm,
                        context.getString(
                            R.string.onboarding_pages_tune_personalization_title
                        ),
                        null,
                        context.getString(
                            R.string.onboarding_pages_tune_personalization_description
                        ),
                        null,
                        null
                    )
                )
            ),

            personalizeForYouTooltip to UserCommsItem(

                id = personalizeForYouTooltip,
                commType = UserCommsType.TOOLTIP,
                title = context.getString(
                    R.string.manage_for_you_mags_tooltip_title
                ),
                description = null,
                status = UserCommsDisplayType.HINT,
                primaryButtonLabel = context.getString(
                    R.string.allow_flipboard_onboarding_button_text
                ),
                subTitle = context.getString(
                    R.string.allow_flipboard_onboarding_button_text
                ),
                action = UserCommsAction(
                    actionType = UserCommsActionType.CUSTOM,
                    nextUserCommsId = "todo"
                ),
                pages = null,
                orientation = TooltipOrientation.VERTICAL
            ),

            searchMoreTopicsTooltipId to UserCommsItem(

                id = searchMoreTopicsTooltipId,
                commType = UserCommsType.TOOLTIP,
                title = context.getString(
                    R.string.search_more_mags_tooltip_title
                ),
                description = null,
                status = UserCommsDisplayType.HINT,
                primaryButtonLabel = null,
                subTitle = context.getString(
                    R.string.allow_flipboard_onboarding_button_text
                ),
                action = null,
                pages = null,
                orientation = TooltipOrientation.VERTICAL
            ),

            checkItOutDirectResponseTooltipId to UserCommsItem(

                id = checkItOutDirectResponseTooltipId,
                commType = UserCommsType.DIRECT_RESPONSE,
                title = context.getString(
                    R.string.add_magazine_to_home_snackbar_message
                ),
                description = null,
                status = UserCommsDisplayType.SNACKBAR,
                primaryButtonLabel = context.getString(
                    R.string.add_magazine_to_home_snackbar_cta
                ),
                subTitle = null,
                action = UserCommsAction(
                    actionType = UserCommsActionType.SEQUENCE,
                    nextUserCommsId = topicAddedToHomeTooltipId
                ),
                pages = null,
                duration = 5000,
                orientation = TooltipOrientation.VERTICAL
            ),

            topicAddedToHomeTooltipId to UserCommsItem(

                id = topicAddedToHomeTooltipId,
                commType = UserCommsType.TOOLTIP,
                title = context.getString(
                    R.string.magazine_added_to_home_tooltip_title
                ),
                description = null,
                status = UserCommsDisplayType.HINT,
                primaryButtonLabel = context.getString(
                    R.string.allow_flipboard_onboarding_button_text
                ),
                subTitle = context.getString(
                    R.string.allow_flipboard_onboarding_button_text
                ),
                action = UserCommsAction(
                    actionType = UserCommsActionType.SEQUENCE,
                    nextUserCommsId = personalizeTooltip
                ),
                pages = null,
                orientation = TooltipOrientation.VERTICAL
            ),

            personalizeTooltip to UserCommsItem(

                id = personalizeTooltip,
                commType = UserCommsType.TOOLTIP,
                title = context.getString(
                    R.string.personalize_magazine_to_home_tooltip_title
                ),
                description = null,
                status = UserCommsDisplayType.HINT,
                primaryButtonLabel = null,
                subTitle = context.getString(
                    R.string.allow_flipboard_onboarding_button_text
                ),
                action = null,
                pages = null,
                orientation = TooltipOrientation.VERTICAL
            )
        )
    }

    /**
     * Provides appropriate icon resource id for each comm to render on it's screen.
     */
    fun getUserCommIconResId(userCommId: String) =
        when (userCommId) {
            "onboarding_share_interests_sheet" -> R.drawable.ic_flipboard_logo_loupe_onboarding_share
            "onboarding_tune_personalization_sheet" -> R.drawable.ic_flipboard_logo_loupe_onboarding_tune
            else -> -1
        }


}
