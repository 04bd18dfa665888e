package flipboard.activities

import androidx.lifecycle.ViewModel

/** The base of the screens' view models: state that outlives a screen's re-creation. */
open class BaseViewModel : ViewModel()
