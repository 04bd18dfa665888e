package flipboard.jira

import com.google.gson.Gson
import flipboard.service.RxCallAdapterFactory
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The client of the issue tracker (Jira) at [JiraConfig.baseUrl]: its endpoints are [api], rebuilt
 * when the base URL changes.
 */
class Jira(private val httpClient: () -> OkHttpClient) {
    private var builtFor: String? = null
    private var built: JiraApi? = null

    /** The endpoints at the current base URL. */
    val api: JiraApi
        get() = synchronized(this) {
            val baseUrl = JiraConfig.baseUrl()
            built?.takeIf { builtFor == baseUrl } ?: build(baseUrl).also {
                built = it
                builtFor = baseUrl
            }
        }

    private fun build(baseUrl: String): JiraApi =
        Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(httpClient())
            .addCallAdapterFactory(RxCallAdapterFactory())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(JiraApi::class.java)
}
