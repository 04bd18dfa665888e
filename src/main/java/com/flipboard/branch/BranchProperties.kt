/*
 * Maps invite link data both ways: addBranchProperties writes a BranchProperties into Branch
 * LinkProperties as control parameters, and the serializable data class decodes Branch's
 * referring-params JSON back into the same fields, since its SerialName keys match those parameter
 * names. Only seven of the ten fields are written as control parameters; deepLinkId, url and
 * sectionId are filled only when decoding. Every field has a default, so JSON that lacks a key
 * still decodes, with remoteId falling back to an empty string.
 */
package com.flipboard.branch

import com.flipboard.branch.BranchProperties
import io.branch.referral.util.LinkProperties
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Chains addControlParameter for remote_id through $desktop_url and returns the same
 * LinkProperties, so a link built here decodes back into matching fields.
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

/**
 * What a Branch invite link carries (its control parameters, see addBranchProperties): the
 * section it points at and the user who shared it.
 */
@Serializable
data class BranchProperties(
    @SerialName("remote_id") val remoteId: String = "",
    @SerialName("section_title") val sectionTitle: String? = null,
    @SerialName("from_user_name") val fromUserName: String? = null,
    @SerialName("from_user_image") val fromUserImage: String? = null,
    @SerialName("from_user_id") val fromUserId: String? = null,
    @SerialName("from_user") val fromUser: String? = null,
    @SerialName("\$desktop_url") val desktopUrl: String? = null,
    @SerialName("\$deeplink_path") val deepLinkId: String? = null,
    @SerialName("url") val url: String? = null,
    @SerialName("section_id") val sectionId: String? = null,
) {
    /** The inviter and the topic, as the invite texts name them. */
    val inviterName: String
        get() = fromUserName ?: ""

    /**
     * Empty string when there is no section title, the same way inviterName treats a missing user
     * name.
     */
    val topicName: String
        get() = sectionTitle ?: ""

    /**
     * Another name for remoteId, which is an empty string when the decoded JSON has no remote_id.
     */
    val topicId: String
        get() = remoteId
}
