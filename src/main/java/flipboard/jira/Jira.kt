package flipboard.jira

import com.google.gson.Gson
import flipboard.service.RxCallAdapterFactory
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The client of the issue tracker (Jira) at [JiraConfig.baseUrl]: [api] for filing reports, [service]
 * for reading issues back. Both are rebuilt when the base URL changes.
 */
class Jira(private val httpClient: () -> OkHttpClient) {
    private var builtFor: String? = null
    private var built: Pair<JiraApi, JiraService>? = null

    /** The endpoints the report screen calls. */
    val api: JiraApi
        get() = current().first

    /** The endpoints the internal tools call. */
    val service: JiraService
        get() = current().second

    private fun current(): Pair<JiraApi, JiraService> = synchronized(this) {
        val baseUrl = JiraConfig.baseUrl()
        built?.takeIf { builtFor == baseUrl } ?: build(baseUrl).also {
            built = it
            builtFor = baseUrl
        }
    }

    private fun build(baseUrl: String): Pair<JiraApi, JiraService> {
        val retrofit = Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(httpClient())
            .addCallAdapterFactory(RxCallAdapterFactory())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
        return retrofit.create(JiraApi::class.java) to retrofit.create(JiraService::class.java)
    }
}
