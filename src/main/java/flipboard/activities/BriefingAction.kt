package flipboard.activities

/**
 * What the user was doing when the login screen was opened for them: [actionType] 1 is following
 * a topic ([topicName]), 2 is saving; the screen's headers say so.
 */
class BriefingAction(val actionType: Int, val topicName: String?)
