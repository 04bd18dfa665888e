// Stand-in for OkHttp's Interceptor under its obfuscated name qs.w_2 (the element type of the
// DI graph's interceptor lists). Java code names this type, so it is an interface that is an
// okhttp3.Interceptor rather than a typealias.
package qs

interface w_2 : okhttp3.Interceptor
