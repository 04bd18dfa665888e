package flipboard.jira.model

/** The tracker's answer to a new issue: its id, its key ("AND-12") and its API address. */
class CreatedIssue(val id: String, val key: String, val self: String?)
