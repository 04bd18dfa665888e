package flipboard.service

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import wn.m_2

/**
 * Lets Retrofit methods return the app's Observable type [m_2]: the call is made by Retrofit's
 * RxJava 3 adapter on the io scheduler (HTTP errors become onError) and wrapped as [m_2].
 */
class RxCallAdapterFactory : CallAdapter.Factory() {
    private val rx: RxJava3CallAdapterFactory = RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io())

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Methods that return RxJava's own Observable get Retrofit's adapter as it is.
        if (getRawType(returnType) == Observable::class.java) return rx.get(returnType, annotations, retrofit)
        if (getRawType(returnType) != m_2::class.java) return null
        val itemType = getParameterUpperBound(0, returnType as ParameterizedType)
        @Suppress("UNCHECKED_CAST")
        val delegate = rx.get(ObservableOf(itemType), annotations, retrofit) as CallAdapter<Any, Any>
        return object : CallAdapter<Any, m_2<Any>> {
            override fun responseType(): Type = delegate.responseType()

            @Suppress("UNCHECKED_CAST")
            override fun adapt(call: retrofit2.Call<Any>): m_2<Any> = m_2(delegate.adapt(call) as Observable<Any>)
        }
    }

    /** The type Observable<[item]>, to ask the RxJava adapter for its adapter. */
    private class ObservableOf(private val item: Type) : ParameterizedType {
        override fun getActualTypeArguments(): Array<Type> = arrayOf(item)
        override fun getRawType(): Type = Observable::class.java
        override fun getOwnerType(): Type? = null
    }
}
