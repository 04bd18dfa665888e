package flipboard.jira

import flipboard.jira.model.CreatedIssue
import flipboard.jira.model.Issue
import flipboard.jira.model.SelectedSection
import flipboard.jira.model.User
import io.reactivex.rxjava3.core.Completable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import wn.m_2

/**
 * The issue tracker's REST endpoints (Jira's v2 API) that the app calls: the report screen's as Rx
 * streams (attachment parts that are null are left out), the internal tools' as suspending calls.
 */
interface JiraApi {
    /** Users whose name or e-mail address starts with [query]. */
    @GET("rest/api/2/user/search")
    fun searchUsers(@Query("query") query: String): m_2<List<User>>

    /** Files [issue]; the answer carries the new issue's key. */
    @POST("rest/api/2/issue")
    fun createIssue(@Body issue: Issue): m_2<CreatedIssue>

    /** Attaches a report's files to the issue [key], each under its own file name. */
    @Multipart
    @Headers("X-Atlassian-Token: no-check")
    @POST("rest/api/2/issue/{key}/attachments")
    fun addAttachments(
        @Path("key") key: String,
        @Part("file\"; filename=\"userInfo.json") userInfo: RequestBody?,
        @Part("file\"; filename=\"selectedSection.json") selectedSection: RequestBody?,
        @Part("file\"; filename=\"pageItems.json") pageItems: RequestBody?,
        @Part("file\"; filename=\"userState.json") userState: RequestBody?,
        @Part("file\"; filename=\"globalPreferences.json") globalPreferences: RequestBody?,
        @Part("file\"; filename=\"userPreferences.json") userPreferences: RequestBody?,
        @Part("file\"; filename=\"sectionRefresher.json") sectionRefresher: RequestBody?,
        @Part("file\"; filename=\"requestLog.json") requestLog: RequestBody?,
        @Part("file\"; filename=\"adRequestLog.json") adRequestLog: RequestBody?,
        @Part("file\"; filename=\"screenshot.png") screenshot: RequestBody?,
        @Part("file\"; filename=\"logcat.txt") logcat: RequestBody?,
        @Part("file\"; filename=\"networkStatus.json") networkStatus: RequestBody?,
        @Part("file\"; filename=\"configs.json") configs: RequestBody?,
        @Part("file\"; filename=\"appLog.txt") appLog: RequestBody?
    ): Completable

    /** The issue [key] ("AND-12") with its fields and attachments. */
    @GET("rest/api/2/issue/{key}")
    suspend fun getIssue(@Path("key") key: String): Issue

    /** A report's "selectedSection.json" attachment, read from its content [url]. */
    @GET
    suspend fun getSelectedSection(@Url url: String): SelectedSection
}
