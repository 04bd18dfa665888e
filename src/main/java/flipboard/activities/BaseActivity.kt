package flipboard.activities

/** The name some screens give their base class. */
typealias BaseActivity = FlipboardActivity
