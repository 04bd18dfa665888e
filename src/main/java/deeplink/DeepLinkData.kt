package deeplink

/** The invite data of a deep link, under the name the topic picker uses. */
typealias DeepLinkData = com.flipboard.branch.BranchProperties
