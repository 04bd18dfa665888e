// Stand-in for the issue tracker (a Jira server at https://issues.example), which is not served: the
// endpoints of Jira's REST API v2 that the app calls, on state kept in memory. Users to search come
// from stubs/server/jira.json; issues, their fields and their attachments are kept as they are sent.
// It is served by the API server's stand-in (ApiServer mounts it on its own address), and the app
// reaches it through its base-URL setting (flipboard.jira.JiraConfig).
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder

/**
 * The issue tracker's stand-in at [baseUrl]: user search, creating and reading issues, adding
 * attachments (multipart "file" parts) and downloading them, and a plain page per issue.
 */
class JiraServer(private val baseUrl: String) {
    private val gson = Gson()
    private val lock = Any()

    /** An issue as filed: its key, the fields sent and the files attached since. */
    class StoredIssue(val id: String, val key: String, val fields: JsonObject, val created: Long) {
        val attachments: MutableList<StoredAttachment> = ArrayList()
    }

    /** A file attached to an issue. */
    class StoredAttachment(val id: String, val filename: String, val mimeType: String, val bytes: ByteArray)

    private val users = LinkedHashMap<String, Map<String, Any?>>()
    private val issues = LinkedHashMap<String, StoredIssue>()
    private val attachments = HashMap<String, StoredAttachment>()
    private val issueCounts = HashMap<String, Int>()
    private var nextId = 10000

    init {
        val stream = JiraServer::class.java.classLoader!!.getResourceAsStream("server/jira.json")
            ?: throw IllegalStateException("server/jira.json is not on the class path")
        val data = JsonParser.parseString(stream.use { it.readBytes().toString(Charsets.UTF_8) }).asJsonObject
        for (user in data.getAsJsonArray("users")) {
            val u = user.asJsonObject
            addUser(u["accountId"].asString, u["displayName"].asString, u["emailAddress"]?.asString)
        }
    }

    /** Serves the tracker's paths on [http]. */
    fun mount(http: HttpServer) {
        for (path in listOf("/rest/api/2/", "/secure/attachment/", "/browse/")) {
            http.createContext(path) { exchange -> handle(exchange) }
        }
    }

    /** Adds a user that the search finds. */
    fun addUser(accountId: String, displayName: String, email: String?) = synchronized(lock) {
        users[accountId] = mapOf(
            "accountId" to accountId,
            "displayName" to displayName,
            "emailAddress" to email,
            "active" to true,
            "avatarUrls" to mapOf("48x48" to "", "24x24" to "")
        )
    }

    /** The issue [key] as filed so far, or null. */
    fun issue(key: String): StoredIssue? = synchronized(lock) { issues[key] }

    /** All issues filed, oldest first. */
    fun issues(): List<StoredIssue> = synchronized(lock) { issues.values.toList() }

    private class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json;charset=UTF-8")

    private class Failure(val status: Int, val messages: List<String>, val errors: Map<String, String> = emptyMap()) : Exception()

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val body = exchange.requestBody.use { it.readBytes() }
            synchronized(lock) { route(exchange, body) }
        } catch (e: Failure) {
            json(mapOf("errorMessages" to e.messages, "errors" to e.errors), e.status)
        } catch (e: Exception) {
            json(mapOf("errorMessages" to listOf(e.toString()), "errors" to emptyMap<String, String>()), 500)
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun json(value: Any?, status: Int = 200) = Reply(status, gson.toJson(value).toByteArray())

    private fun route(exchange: HttpExchange, body: ByteArray): Reply {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        val query = queryOf(exchange.requestURI.rawQuery)
        return when {
            method == "GET" && path == listOf("rest", "api", "2", "user", "search") -> searchUsers(query["query"].orEmpty(), query["maxResults"]?.toIntOrNull() ?: 50)
            method == "POST" && path == listOf("rest", "api", "2", "issue") -> createIssue(body)
            method == "GET" && path.size == 5 && path.take(4) == listOf("rest", "api", "2", "issue") -> json(issueJson(existing(path[4])))
            method == "POST" && path.size == 6 && path.take(4) == listOf("rest", "api", "2", "issue") && path[5] == "attachments" ->
                addAttachments(existing(path[4]), exchange, body)
            method == "GET" && path.size == 4 && path.take(2) == listOf("secure", "attachment") -> attachments[path[2]]
                ?.let { Reply(200, it.bytes, it.mimeType) } ?: throw Failure(404, listOf("The attachment does not exist."))
            method == "GET" && path.size == 2 && path[0] == "browse" -> browse(existing(path[1]))
            else -> throw Failure(404, listOf("No such endpoint: $method ${exchange.requestURI.rawPath}"))
        }
    }

    private fun queryOf(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    /** The issue with this key or id. */
    private fun existing(key: String): StoredIssue =
        issues[key] ?: issues.values.firstOrNull { it.id == key } ?: throw Failure(404, listOf("Issue does not exist or you do not have permission to see it."))

    /** Users with a word of their name, or their e-mail address, starting with [query] (no query: nobody). */
    private fun searchUsers(query: String, maxResults: Int): Reply {
        val q = query.trim().lowercase()
        if (q.isEmpty()) return json(emptyList<Any>())
        val found = users.values.filter { user ->
            val name = (user["displayName"] as String).lowercase()
            val email = (user["emailAddress"] as String?)?.lowercase()
            name.startsWith(q) || name.split(' ').any { it.startsWith(q) } || email?.startsWith(q) == true
        }
        return json(found.take(maxResults))
    }

    private fun createIssue(body: ByteArray): Reply {
        val fields = runCatching { JsonParser.parseString(body.toString(Charsets.UTF_8)).asJsonObject.getAsJsonObject("fields") }.getOrNull()
            ?: throw Failure(400, listOf("The request has no fields."))
        val errors = LinkedHashMap<String, String>()
        // Only project.id is read, so a project sent by key gets the project error, though Jira
        // accepts a project by id or by key. The same holds for issuetype on the next line, which
        // Jira also accepts by name.
        val projectId = fields.getAsJsonObject("project")?.get("id")?.asString
        if (projectId.isNullOrBlank()) errors["project"] = "Specify a valid project ID or key"
        if (fields.getAsJsonObject("issuetype")?.get("id")?.asString.isNullOrBlank()) errors["issuetype"] = "Specify an issue type"
        if (fields.get("summary")?.asString.isNullOrBlank()) errors["summary"] = "You must specify a summary of the issue."
        val reporter = fields.getAsJsonObject("reporter")?.get("id")?.asString
        if (reporter != null && reporter !in users) errors["reporter"] = "Specified reporter is not a user."
        if (errors.isNotEmpty()) throw Failure(400, emptyList(), errors)
        val number = (issueCounts[projectId!!] ?: 0) + 1
        issueCounts[projectId] = number
        val id = (nextId++).toString()
        // Real Jira builds the key from the project's own key, such as ABC-1. Here the key is "P"
        // plus the project id plus a per-project counter, so the first issue of project 10000 is
        // P10000-1 and its second is P10000-2.
        val key = "P$projectId-$number"
        issues[key] = StoredIssue(id, key, fields, System.currentTimeMillis())
        return json(mapOf("id" to id, "key" to key, "self" to "$baseUrl/rest/api/2/issue/$id"), 201)
    }

    private fun addAttachments(issue: StoredIssue, exchange: HttpExchange, body: ByteArray): Reply {
        if (exchange.requestHeaders.getFirst("X-Atlassian-Token") != "no-check") throw Failure(403, listOf("XSRF check failed"))
        val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = contentType.substringAfter("boundary=", "").trim('"')
        if (!contentType.startsWith("multipart/form-data") || boundary.isEmpty()) throw Failure(415, listOf("Attachments must be sent as multipart/form-data."))
        val added = parts(body, boundary).filter { it.name == "file" && it.filename != null }.map { part ->
            StoredAttachment((nextId++).toString(), part.filename!!, part.contentType ?: "application/octet-stream", part.bytes).also {
                attachments[it.id] = it
                issue.attachments.add(it)
            }
        }
        return json(added.map { attachmentJson(it) })
    }

    private class Part(val name: String?, val filename: String?, val contentType: String?, val bytes: ByteArray)

    /** The parts of a multipart body (bytes kept one to one through ISO-8859-1). */
    private fun parts(body: ByteArray, boundary: String): List<Part> {
        val text = String(body, Charsets.ISO_8859_1)
        val delimiter = "--$boundary"
        return text.split(delimiter).drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
            val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val headers = chunk.substring(0, headerEnd).split("\r\n").filter { it.isNotBlank() }.associate {
                it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim()
            }
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n")
            val disposition = headers["content-disposition"].orEmpty()
            fun param(name: String) = Regex("""$name="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            Part(param("name"), param("filename"), headers["content-type"], content.toByteArray(Charsets.ISO_8859_1))
        }
    }

    /**
     * Only these five fields are given. Jira's attachment JSON also carries self, author, created
     * and a thumbnail link, so code reading those gets nothing from this stub.
     */
    private fun attachmentJson(a: StoredAttachment) = mapOf(
        "id" to a.id,
        "filename" to a.filename,
        "mimeType" to a.mimeType,
        "size" to a.bytes.size,
        "content" to "$baseUrl/secure/attachment/${a.id}/${a.filename}"
    )

    private fun issueJson(issue: StoredIssue): Map<String, Any?> {
        // The fields come back as they were sent, with only attachment and created added. Jira
        // instead expands project, issuetype, reporter and its other fields into full objects with
        // their names and links.
        val fields = issue.fields.deepCopy()
        fields.add("attachment", gson.toJsonTree(issue.attachments.map { attachmentJson(it) }))
        // created is written as an ISO-8601 instant ending in Z. Jira writes milliseconds and a
        // numeric offset such as +0000, so a parser built for Jira's form may reject this value.
        fields.addProperty("created", java.time.Instant.ofEpochMilli(issue.created).toString())
        return mapOf("id" to issue.id, "key" to issue.key, "self" to "$baseUrl/rest/api/2/issue/${issue.id}", "fields" to fields)
    }

    private fun browse(issue: StoredIssue): Reply {
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val summary = esc(issue.fields.get("summary")?.asString.orEmpty())
        val description = esc(issue.fields.get("description")?.asString.orEmpty())
        val files = issue.attachments.joinToString("") { "<li><a href=\"/secure/attachment/${it.id}/${esc(it.filename)}\">${esc(it.filename)}</a></li>" }
        val page = "<html><body><h1>${issue.key}: $summary</h1><pre>$description</pre><ul>$files</ul></body></html>"
        return Reply(200, page.toByteArray(), "text/html;charset=UTF-8")
    }
}
