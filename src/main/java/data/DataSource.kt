package data

/** An interceptor of the API client's requests, as the DI graph names it. */
interface DataSource : qs.w_2
