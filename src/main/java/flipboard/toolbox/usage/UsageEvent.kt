package flipboard.toolbox.usage

import usage.UsageManager

/**
 * One analytics event: an action in a category with its data, handed to the UsageManager on
 * submit.
 */
class UsageEvent(val action: EventAction, val category: EventCategory) {
    val data = LinkedHashMap<CommonEventData, Any?>()
    val time = System.currentTimeMillis()

    operator fun set(key: CommonEventData, value: Any?): UsageEvent {
        data[key] = value
        return this
    }

    /** Queues the event; immediate asks the manager to write it out now. */
    @JvmOverloads
    fun submit(immediate: Boolean = false) {
        usageManager?.submit(this, immediate)
    }

    override fun toString(): String = "UsageEvent($action, $category, $data)"

    /** Narrows an event to a filter value (a tab, a sort, a search kind). */
    class Filter(val value: String) {
        override fun toString() = value
    }

    enum class EventAction {
        accept_contributor_invite, activated, associate_board, display_error, end_of_feed, enter, exit, flip, like,
        open_flipboard, playback, share, subscribe, tap_create, tap_invite_contributor, tap_share, toggle_off,
        toggle_on, unlike, unsubscribe, viewed,
        /** A magazine was made; edited. */
        create, edit,
        tap_flip, invite_contributor, tap_unfollow
    }

    enum class EventCategory {
        alert, branch_firstlaunch, firstlaunch, general, item, magazine, push_message, search, section, user_comm
    }

    enum class CommonEventData {
        accept, ad_campaign, ad_group, display_style, filter, item_type, magazine_category, magazine_id, magazine_name,
        magazine_type, method, nav_from, number_items, page_num, partner_id, promoted, refer_url, section_id, success,
        tap_count, target_id, time_spent, tracker_token, type, url, view_count,
        /** The length of a magazine's description. */
        description_length,
        item_id, service
    }

    enum class MethodEventData {
        cover, displayed_favorites_full_alert, existing_user, fetch_topics, group_magazine_invite_accept, new_user,
        overflow_menu, personalize, unknown
    }

    enum class EventDataType {
        add_to_home, branch_deep_link, category_selector, change_cover, direct_response, edit_privacy,
        edit_title_description, empty_token, gps_prompt_location_services, gps_prompt_soft, gps_prompt_system,
        gps_reprompt, group_magazine_invite_accept, local_add_to_home_selector, local_category_selector,
        ngl_opt_in_settings, no_network, notification_settings, private_mag, public_mag, reset_data_and_settings,
        user_cancelled, user_cancelled_smartlock
    }

    enum class EventDataMethod { with_caption, without_caption }

    enum class TargetId { accept, briefing, flipboard, play_store }

    enum class ItemType { like_feedback_snackbar }

    enum class DisplayStyle { snackbar }

    companion object {
        private var usageManager: UsageManager? = null

        @JvmStatic
        fun setUsageManager(manager: UsageManager) {
            usageManager = manager
        }

        @JvmStatic
        @JvmOverloads
        fun create(action: EventAction, category: EventCategory, filter: Filter? = null): UsageEvent =
            UsageEvent(action, category).apply { if (filter != null) set(CommonEventData.filter, filter.value) }

        /** An event that also records where the user came from ([navFrom], as nav_from). */
        @JvmStatic
        fun create(action: EventAction, category: EventCategory, navFrom: String): UsageEvent =
            create(action, category).set(CommonEventData.nav_from, navFrom)
    }
}
