package flipboard.service

/** What the user muted: [state] holds how many authors. */
class MuteInfo(val state: State) {
    class State(val muteCount: Int)
}
