package widgets

/** The chat's screens, as analytics names them. */
enum class ScreenType { CONVERSATION }
