package host

/** The conversation actions the host's menu offers. */
object MenuActions {
    enum class MenuAction { SEND }
}
