package flipboard.model

/** How a user comm shows: a hint tooltip, a snackbar, a toast, a full screen or a slide-up sheet. */
enum class UserCommsDisplayType { HINT, SNACKBAR, TOAST, FULL_SCREEN, SLIDE_UP_SHEET }
