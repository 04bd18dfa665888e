package core

/** The app's identity as the API client reads it. */
interface AppInfo : store.Source

/** The API server's address and tracing switch as the API client reads them. */
interface ApiClient : store.PreferenceStore
