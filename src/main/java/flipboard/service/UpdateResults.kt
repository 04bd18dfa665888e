package flipboard.service

/**
 * Results of the update process.
 */
private data class UpdateResults(var discoveredNewRevision: Int = 0, var foundNewUserId: Boolean = false)
