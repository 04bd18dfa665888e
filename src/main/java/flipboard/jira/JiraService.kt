package flipboard.jira

import flipboard.jira.model.Issue
import flipboard.jira.model.SelectedSection
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Url

/** The issue tracker's endpoints that the internal tools read, as suspending calls. */
interface JiraService {
    /** The issue [key] ("AND-12") with its fields and attachments. */
    @GET("rest/api/2/issue/{key}")
    suspend fun getIssue(@Path("key") key: String): Issue

    /** A report's "selectedSection.json" attachment, read from its content [url]. */
    @GET
    suspend fun getSelectedSection(@Url url: String): SelectedSection
}
