package flipboard.jira

/**
 * The issue tracker's projects a report can be filed in, in the order the form lists them: the
 * name shown, the tracker's project id and, where the project sorts reports by component, the
 * component the app's reports go to.
 */
enum class JiraProject(val displayName: String, val projectId: String, val componentId: String?) {
    CLIENT("Android app", "13570", "17400"),
    CONTENT("Feeds and content", "13571", null),
    SERVER("API server", "13572", null)
}
