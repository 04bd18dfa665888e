package flipboard.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import wn.m_2

/**
 * The device's network: whether it is connected (and its changes), and the one OkHttp client
 * whose connection pool and threads every API, image and download client is built from.
 */
class NetworkManager(private val context: Context) {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    private val states = BehaviorSubject.createDefault(readConnected())

    /** The shared client; others derive theirs with `newBuilder()`. */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    init {
        runCatching {
            connectivity?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = states.onNext(true)
                override fun onLost(network: Network) = states.onNext(readConnected())
            })
        }
    }

    /** Whether there is a network now. */
    val isConnected: Boolean
        get() = readConnected()

    fun isNetworkAvailable(): Boolean = isConnected

    /** The connected state now and at each change. */
    fun networkStateChanges(): m_2<Boolean> = m_2(states.distinctUntilChanged())

    fun okHttpClient(): OkHttpClient = httpClient

    /** On metered networks the user may choose to load images only when tapped. */
    fun loadImagesOnDemand(): Boolean {
        val onDemand = AppPreferences.open(context).getBoolean("pref_key_load_images_on_demand", false)
        return onDemand && connectivity?.isActiveNetworkMetered == true
    }

    @Suppress("DEPRECATION")
    private fun readConnected(): Boolean {
        val cm = connectivity ?: return true
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        if (caps != null) return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        return cm.activeNetworkInfo?.isConnected ?: false
    }

}
