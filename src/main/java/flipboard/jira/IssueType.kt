package flipboard.jira

/** The kinds of issue a report can be, with the tracker's ids of its standard issue types. */
enum class IssueType(val id: String, val displayName: String) {
    BUG("1", "Bug"),
    FEATURE("2", "New Feature"),
    TASK("3", "Task")
}
