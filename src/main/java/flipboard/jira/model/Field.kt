package flipboard.jira.model

/** A reference to one of the tracker's objects by id (a project, issue type, component or user). */
class Field(val id: String)
