package repository

import data.DataSource
import data.ItemRepository
import http.Interceptors
import i7.UserInfoProvider
import okhttp3.OkHttpClient
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import store.ConfigHelper
import store.Reactor
import store.Source
import store.StoreHelper
import java.util.concurrent.TimeUnit

/** Builds the HTTP client of the API services with the graph's interceptor lists. */
object ListRepositoryFactory {
    @JvmStatic
    fun create(interceptors: List<DataSource>, networkInterceptors: List<DataSource>): ItemRepository {
        val builder = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
        builder.interceptors().addAll(interceptors)
        builder.networkInterceptors().addAll(networkInterceptors)
        return ItemRepository(builder.build())
    }
}

/** The interceptor that sends the data every request shares: the app and device as User-Agent. */
object ReactionRepositoryFactory {
    @JvmStatic
    fun create(source: Source, storeHelper: StoreHelper, configHelper: ConfigHelper, reactor: Reactor, client: UserInfoProvider): DataSource =
        object : DataSource {
            override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response = chain.proceed(
                chain.request().newBuilder()
                    .header("User-Agent", reactor.userAgent(storeHelper.language, configHelper.variant))
                    .build()
            )
        }
}

/** The converter of the API services' answers: JSON decoded by the models' kotlinx serial names (the app's codec). */
object InterceptorFactory {
    @JvmStatic
    fun create(): Interceptors.Interceptor = Interceptors.Interceptor(app.serialization.json.asConverterFactory("application/json".toMediaType()))
}
