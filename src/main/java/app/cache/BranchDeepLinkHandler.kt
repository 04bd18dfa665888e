/*
 * Receives link properties from the Branch helper and stores the link URL and a fixed navigation
 * source on the shared FlipboardManager instance. It then submits an enter usage event describing
 * the link and the user.
 */
package app.cache

import com.flipboard.branch.BranchHelper
import com.flipboard.branch.BranchProperties
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

/**
 * Handles deep links from Branch.io
 */
object BranchDeepLinkHandler : BranchHelper {
    override fun saveProperties(branchProperties: BranchProperties) {
        with(FlipboardManager.instance) {
            navFrom = "branch_deep_link"
            deepLink = branchProperties.url

            val event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.branch_deep_link)
            // The method field records whether UserStatus reports an existing user or a new one.
            event.set(
                UsageEvent.CommonEventData.method,
                if (!UserStatus.isExistingUser) UsageEvent.MethodEventData.new_user else UsageEvent.MethodEventData.existing_user
            )
            event.set(UsageEvent.CommonEventData.url, branchProperties.url)
            event.set(UsageEvent.CommonEventData.section_id, branchProperties.sectionId)
            event.submit()
        }
    }

    /**
     * Returns the same literal that saveProperties writes into navFrom.
     */
    override fun getDeepLink() = "branch_deep_link"
}
