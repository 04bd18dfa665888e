package client

import android.content.Context
import android.content.SharedPreferences
import i7.UserInfoProvider
import java.util.UUID
import user.UserRepository

/** Who makes the API requests, as the DI graph names it. */
interface Client : UserInfoProvider

object ClientConfigFactory {
    @JvmStatic
    fun create(context: Context, cachePreferences: SharedPreferences): UserRepository = UserRepository()
}

/** The user facts of requests: the signed-in user, this install's id and this process's session key. */
object ClientFactory {
    @JvmStatic
    fun create(userRepository: UserRepository): Client = object : Client {
        override val userId: String
            get() = userRepository.getUserId()
        override val tuuid: String
            get() = flipboard.service.AppPreferences.getSharedPreferences().let { prefs ->
                prefs.getString("pref_key_tuuid", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("pref_key_tuuid", it).apply() }
            }
        override val sessionKey: String = "s-" + UUID.randomUUID().toString().substring(0, 8)
    }
}
