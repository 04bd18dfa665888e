package util

/** The name some screens use for [ActivityTracker], which tells whether the app is in front. */
typealias AppStateHelper = ActivityTracker
