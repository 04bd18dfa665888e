package i7

/** The user facts sent with each API request: [userId], the device's [tuuid] and the [sessionKey]. */
interface UserInfoProvider {
    val userId: String
    val tuuid: String
    val sessionKey: String
}
