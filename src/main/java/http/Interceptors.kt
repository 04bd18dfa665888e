package http

import retrofit2.Converter

/** The converters of the API services, as the DI graph names them. */
class Interceptors {
    /** One converter of request and answer bodies. */
    class Interceptor(val converterFactory: Converter.Factory)
}
