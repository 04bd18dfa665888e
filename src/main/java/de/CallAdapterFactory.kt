/*
 * Turns Retrofit calls into ApiResponse values. get() reads the service method's return type and
 * picks one of two adapters. A suspend method gets an ApiResponseCall that converts each outcome
 * in enqueue and execute. A plain method runs the call at once and converts the result. Both
 * adapters use toApiResponse, with an error-body converter found once per method in get().
 */
package de

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets Retrofit service methods (suspend or not) return [ApiResponse]: the call's outcome is
 * delivered as [ApiResponse.Success] or [ApiResponse.Error] instead of a thrown exception.
 */
class CallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // A suspend method's return type reaches here as Call<ApiResponse<T, E>>.
        val wrapped = getRawType(returnType) == Call::class.java
        val responseType = if (wrapped) {
            // A raw Call with no type argument returns null, so Retrofit moves on to its other
            // factories.
            if (returnType !is ParameterizedType) return null
            getParameterUpperBound(0, returnType)
        } else {
            returnType
        }
        // Only ApiResponse<T, E> with both arguments is handled here. Call<ApiResponse<User,
        // ApiError>> gives successType User and errorType ApiError.
        if (getRawType(responseType) != ApiResponse::class.java || responseType !is ParameterizedType) return null
        val successType = getParameterUpperBound(0, responseType)
        val errorType = getParameterUpperBound(1, responseType)
        // When no converter can decode E, the adapter still works, but every Error then has a null
        // body.
        val errorConverter = runCatching {
            retrofit.nextResponseBodyConverter<Any>(null, errorType, annotations)
        }.getOrNull()
        return if (wrapped) {
            object : CallAdapter<Any, Call<ApiResponse<Any, Any>>> {
                /**
                 * Retrofit decodes 2xx bodies as successType, so the delegate Call<Any> yields T
                 * values.
                 */
                override fun responseType(): Type = successType
                override fun adapt(call: Call<Any>): Call<ApiResponse<Any, Any>> = ApiResponseCall(call, errorConverter)
            }
        } else {
            object : CallAdapter<Any, ApiResponse<Any, Any>> {
                override fun responseType(): Type = successType
                /**
                 * This blocks: the request runs on the thread that calls the service method.
                 */
                override fun adapt(call: Call<Any>): ApiResponse<Any, Any> = try {
                    toApiResponse(call.execute(), errorConverter)
                } catch (e: Exception) {
                    ApiResponse.Error(e)
                }
            }
        }
    }

    private class ApiResponseCall(
        private val delegate: Call<Any>,
        private val errorConverter: retrofit2.Converter<okhttp3.ResponseBody, Any>?
    ) : Call<ApiResponse<Any, Any>> {

        override fun enqueue(callback: Callback<ApiResponse<Any, Any>>) {
            delegate.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    callback.onResponse(this@ApiResponseCall, Response.success(toApiResponse(response, errorConverter)))
                }

                // Failures also go to onResponse, wrapped as Error, so a suspend caller gets a
                // value instead of an exception.
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    callback.onResponse(this@ApiResponseCall, Response.success(ApiResponse.Error(t)))
                }
            })
        }

        /**
         * An exception from the delegate, such as an IOException, becomes an Error with code 0.
         */
        override fun execute(): Response<ApiResponse<Any, Any>> = try {
            Response.success(toApiResponse(delegate.execute(), errorConverter))
        } catch (e: Exception) {
            Response.success(ApiResponse.Error(e))
        }

        /**
         * The clone wraps the delegate's clone, so the copy also converts its results.
         */
        override fun clone(): Call<ApiResponse<Any, Any>> = ApiResponseCall(delegate.clone(), errorConverter)
        override fun isExecuted(): Boolean = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled(): Boolean = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }

    private companion object {
        fun toApiResponse(response: Response<Any>, errorConverter: retrofit2.Converter<okhttp3.ResponseBody, Any>?): ApiResponse<Any, Any> {
            val body = response.body()
            // A 2xx with no body, such as 204, is not a Success. It becomes an Error with an
            // "Empty body" IOException and the real status code.
            if (response.isSuccessful && body != null) {
                return ApiResponse.Success(body, response.code())
            }
            // If the error body can't be decoded, the failure is swallowed and body stays null.
            val errorBody = response.errorBody()?.let { raw ->
                runCatching { errorConverter?.convert(raw) }.getOrNull()
            }
            val cause = if (response.isSuccessful) IOException("Empty body") else HttpException(response)
            return ApiResponse.Error(cause, response.code(), errorBody)
        }
    }
}
