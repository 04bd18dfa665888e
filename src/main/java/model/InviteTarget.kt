package model

/** The invite data that the invite intent is built from. */
typealias InviteTarget = com.flipboard.branch.BranchProperties
