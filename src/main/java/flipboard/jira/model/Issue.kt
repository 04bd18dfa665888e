package flipboard.jira.model

/** An issue of the tracker: its fields, and its id and key ("AND-12") once it exists. */
class Issue(
    val fields: IssueFields,
    val id: String? = null,
    val key: String? = null
)
