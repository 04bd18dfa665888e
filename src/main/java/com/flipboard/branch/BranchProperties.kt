package com.flipboard.branch

import com.flipboard.branch.BranchProperties
import io.branch.referral.util.LinkProperties

/**
 * Copies the properties into Branch control parameters. The dollar sign in the desktop URL key is
 * escaped so Kotlin does not read it as a string template.
 */
fun LinkProperties.addBranchProperties(branchProperties: BranchProperties): LinkProperties {
    return this
        .addControlParameter("remote_id", branchProperties.remoteId)
        .addControlParameter("section_title", branchProperties.sectionTitle)
        .addControlParameter("from_user_name", branchProperties.fromUserName)
        .addControlParameter("from_user_image", branchProperties.fromUserImage)
        .addControlParameter("from_user_id", branchProperties.fromUserId)
        .addControlParameter("from_user", branchProperties.fromUser)
        .addControlParameter(
            "\$desktop_url",
            branchProperties.desktopUrl
        )
}
