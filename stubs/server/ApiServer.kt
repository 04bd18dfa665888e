// Stand-in for the app's API server (https://api.newsapp.example and its image and short-link
// hosts), which is not served: a small working HTTP server on this machine's loopback address. It
// does the work of each endpoint the app calls (accounts and sign-in, follows, feeds, boards,
// magazines, flips, comments, likes, shares, hidden items, votes, blocks, reports, image upload,
// short links, search, user comms, account privacy, user state, data files) on state kept in
// memory, and serves sections' items, recommended topics, related stories, local topics and user
// comms from stubs/server/feeds.json and the data files from stubs/server/static/. Start
// it with ApiServer.start() and point the app at it with pointAppAt(): the app reads the base URL
// from its setting (FlapConfig).
// The ads it serves count their impressions, clicks and metrics at addresses on it (/track/...),
// and it records each hit.
package server

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import flipboard.jira.JiraConfig
import flipboard.service.FlapConfig
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream

/**
 * The API server's stand-in: [start] it on a free loopback port, [pointAppAt] to make the app use
 * it, [stop] it when done. State lives as long as the instance.
 */
class ApiServer private constructor(private val http: HttpServer) {
    private val gson = Gson()
    private val lock = Any()
    private val ids = AtomicInteger(1000)

    /** The URL the app is pointed at, e.g. http://127.0.0.1:41234. */
    val baseUrl: String = "http://127.0.0.1:${http.address.port}"

    private class Account(
        val uid: String,
        var username: String,
        var email: String?,
        var password: String?,
        var name: String?,
        var image: String? = null,
        var description: String? = null,
        var isPrivate: Boolean = false,
        val serviceLogins: MutableSet<String> = HashSet()
    )

    private class Magazine(
        val number: Int,
        val owner: String,
        var title: String,
        var description: String?,
        var visibility: String,
        var contributorsCanInvite: Boolean = false,
        val inviteToken: String = UUID.randomUUID().toString(),
        val contributors: MutableSet<String> = LinkedHashSet(),
        val items: MutableList<Map<String, Any?>> = ArrayList()
    ) {
        val dateCreated = System.currentTimeMillis() / 1000
        val remoteid get() = "flipboard/magazine%2F$number"
        val target get() = number.toString()
    }

    private class Board(val boardId: String, val owner: String, val rootTopic: String, val topics: List<String>) {
        val magazines: MutableList<String> = ArrayList()
        var version = 1
    }

    private class Comment(val id: String, val oid: String, val userid: String, val text: String, val parent: String?, val links: List<String>) {
        val dateCreated = System.currentTimeMillis() / 1000
    }

    private val accounts = LinkedHashMap<String, Account>()
    private val follows = HashMap<String, LinkedHashMap<String, String?>>()
    private val magazines = LinkedHashMap<String, Magazine>()
    private val magazineOrder = HashMap<String, MutableList<String>>()
    private val boards = LinkedHashMap<String, Board>()
    private val comments = LinkedHashMap<String, MutableList<Comment>>()
    private val votes = HashMap<String, HashMap<String, String>>()
    private val likes = HashMap<String, MutableSet<String>>()
    private val blocks = HashMap<String, LinkedHashSet<String>>()
    private val flagged = HashMap<String, MutableSet<String>>()
    private val reports = ArrayList<Map<String, String?>>()
    private val shares = HashMap<String, MutableSet<String>>()
    private val hidden = HashMap<String, MutableSet<String>>()
    private val magicTokens = HashMap<String, String>()
    private val reservedImages = HashMap<String, ByteArray?>()
    private val shortLinks = HashMap<String, String>()
    private val staticFiles = HashMap<String, ByteArray>()
    private val sections: List<Map<String, Any?>>
    private val userComms: List<Map<String, Any?>>
    private val ads: List<Map<String, Any?>>

    /** The sounds of the episodes the data file names (their /audio/... paths). */
    @Suppress("UNCHECKED_CAST")
    private val episodeSounds: Set<String> by lazy { sections.flatMap { it["items"] as List<Map<String, Any?>> }.mapNotNull { it["audioURL"] as String? }.toSet() }

    /** The ads' tracking addresses reached so far ("ad-1/impression"), in order. */
    private val adHits = ArrayList<String>()

    /** The experiments (name to group) every user is put in, handed over at sign-in. */
    private val experiments: Map<String, String>
    private val commActions = HashMap<String, MutableMap<String, String>>()
    private val userStates = HashMap<String, Any>()

    init {
        @Suppress("UNCHECKED_CAST")
        val data = gson.fromJson(resourceText("server/feeds.json"), Map::class.java) as Map<String, Any?>
        @Suppress("UNCHECKED_CAST")
        sections = data["sections"] as List<Map<String, Any?>>
        @Suppress("UNCHECKED_CAST")
        userComms = data["userComms"] as List<Map<String, Any?>>
        @Suppress("UNCHECKED_CAST")
        ads = data["ads"] as List<Map<String, Any?>>
        @Suppress("UNCHECKED_CAST")
        experiments = data["experiments"] as Map<String, String>
        for (name in listOf("config.json", "services.json", "contentGuide.json", "firstLaunch.json")) {
            staticFiles[name] = resourceText("server/static/$name").toByteArray()
        }
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "api-server").apply { isDaemon = true } }
        http.start()
    }

    /** The issue tracker's stand-in, served at the same address (/rest/api/2/...). */
    val jira: JiraServer = JiraServer(baseUrl).also { it.mount(http) }

    /** Makes the app send its API requests here (its base-URL setting), and its issue reports too. */
    fun pointAppAt() {
        FlapConfig.setBaseUrl(baseUrl)
        JiraConfig.setBaseUrl(baseUrl)
    }

    /** Stops serving and sets the app back to its default server. */
    fun stop() {
        runCatching { FlapConfig.setBaseUrl(null) }
        runCatching { JiraConfig.setBaseUrl(null) }
        http.stop(0)
        (http.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
    }

    private val requestLog = ArrayList<String>()

    /** The user state that [uid] (or "anon:" and an install's id) last sent, as JSON; null when none. */
    fun userState(uid: String): String? = synchronized(lock) { userStates[uid]?.toString() }

    /** The requests served so far ("GET /v1/static/config.json"), in order. */
    fun requests(): List<String> = synchronized(requestLog) { requestLog.toList() }

    /** The content guide's edition (locale_cg) that the last request asked for. */
    @Volatile var localeCg: String? = null
        private set

    /** Replaces the data file [name] served at v1/static/[name]. */
    fun putStaticFile(name: String, bytes: ByteArray) = synchronized(lock) { staticFiles[name] = bytes }

    /** The token a sign-in link sent to [email] would carry (the stand-in sends no mail). */
    fun magicLinkToken(email: String): String? = synchronized(lock) { magicTokens[email.lowercase()] }

    /** The ads' tracking addresses reached so far (their paths after /track/, e.g. "ad-1/click"), in order. */
    fun adHits(): List<String> = synchronized(lock) { ArrayList(adHits) }

    /** The reports and flags received so far, newest last. */
    fun reports(): List<Map<String, String?>> = synchronized(lock) { ArrayList(reports) }

    private fun resourceText(path: String): String {
        val stream = ApiServer::class.java.classLoader!!.getResourceAsStream(path)
            ?: throw IllegalStateException("$path is not on the class path")
        return stream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    // HTTP

    private class Call(val method: String, val segments: List<String>, val params: Map<String, List<String>>, val body: ByteArray) {
        fun param(name: String): String? = params[name]?.firstOrNull()?.takeIf { it.isNotEmpty() }
        fun list(name: String): List<String> = params[name].orEmpty().filter { it.isNotEmpty() }
        fun flag(name: String): Boolean = param(name) == "true"
    }

    private class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=utf-8", val headers: Map<String, String> = emptyMap())

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val call = parse(exchange)
            call.param("locale_cg")?.let { localeCg = it }
            synchronized(lock) { route(call) }
        } catch (e: BadRequest) {
            json(mapOf("success" to false, "code" to 400, "errormessage" to e.message), 400)
        } catch (e: Exception) {
            json(mapOf("success" to false, "code" to 500, "errormessage" to e.toString()), 500)
        }
        synchronized(requestLog) { requestLog.add(exchange.requestMethod + " " + exchange.requestURI.path) }
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun parse(exchange: HttpExchange): Call {
        val uri = exchange.requestURI
        val params = LinkedHashMap<String, MutableList<String>>()
        fun addPairs(encoded: String?) {
            encoded?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
                val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                val value = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
                params.getOrPut(key) { ArrayList() }.add(value)
            }
        }
        addPairs(uri.rawQuery)
        var body = exchange.requestBody.use { it.readBytes() }
        if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") {
            body = GZIPInputStream(ByteArrayInputStream(body)).use { it.readBytes() }
        }
        if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
            addPairs(body.toString(Charsets.UTF_8))
        }
        val segments = uri.rawPath.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
        return Call(exchange.requestMethod, segments, params, body)
    }

    private class BadRequest(message: String) : Exception(message)

    private fun Call.required(name: String): String = param(name) ?: throw BadRequest("missing $name")

    private fun json(value: Any?, status: Int = 200) = Reply(status, gson.toJson(value).toByteArray())

    private fun ok(vararg pairs: Pair<String, Any?>) = json(mapOf("success" to true, "code" to 200, "time" to System.currentTimeMillis()) + pairs)

    private fun fail(errorcode: Int, message: String) =
        json(mapOf("success" to false, "code" to 200, "errorcode" to errorcode, "errormessage" to message, "displaymessage" to message))

    private fun route(call: Call): Reply {
        val s = call.segments
        if (s.size >= 2 && s[0] == "img") return reservedImages[s[1].let { "$baseUrl/img/$it" }]?.let { Reply(200, it, "image/jpeg") }
            ?: Reply(404, ByteArray(0))
        if (s.size >= 2 && s[0] == "s") return shortLinks[s[1]]?.let { Reply(302, ByteArray(0), headers = mapOf("Location" to it)) }
            ?: Reply(404, ByteArray(0))
        if (s.size >= 2 && s[0] == "audio") return if ("/" + s.joinToString("/") in episodeSounds) Reply(200, SILENCE, "audio/wav") else Reply(404, ByteArray(0))
        if (s.size >= 2 && s[0] == "track") return Reply(200, ByteArray(0)).also { adHits.add(s.drop(1).joinToString("/")) }
        if (s.size < 3 || s[0] != "v1") return Reply(404, ByteArray(0))
        val actor = actorOf(call)
        return when ("${s[1]}/${s[2]}") {
            "static/${s[2]}" -> staticFiles[s[2]]?.let { Reply(200, it) } ?: Reply(404, ByteArray(0))
            "flipboard/checkEmail" -> checkEmail(call.required("email"))
            "flipboard/checkUsername" -> checkUsername(call.required("username"))
            "flipboard/login" -> login(call.param("email") ?: call.param("username"), call.param("password"), call.flag("signup"), actor)
            "flipboard/requestMagicLink" -> requestMagicLink(call.required("email"))
            "flipboard/loginWithMagicLink" -> loginWithMagicLink(call.required("email"), call.required("token"))
            "flipboard/loginWithService" -> loginWithService(call, create = false)
            "flipboard/createAccountWithService" -> loginWithService(call, create = true)
            "flipboard/updateAccount" -> updateAccount(actor, call)
            "flipboard/updateAccountPrivacy" -> accounts[actor]?.let { it.isPrivate = call.flag("private"); ok() } ?: fail(1100, "Not signed in")
            "flipboard/userState" -> ok().also { userStates[actor] = JsonParser.parseString(call.required("state")) }
            "sections/feed" -> sectionFeed(actor, call)
            "sections/related" -> related(actor, call.required("section"))
            "users/follow" -> follow(actor, call.required("sectionid"), call.param("title"))
            "users/unfollow" -> unfollow(actor, call.required("sectionid"))
            "users/follows" -> ok("results" to follows[actor].orEmpty().map { (id, title) -> mapOf("remoteid" to id, "title" to title) })
            "users/userComms" -> ok("results" to userComms.filter { commActions[actor].orEmpty()[it["id"]] != "dismiss" })
            "users/userComm" -> userComms.firstOrNull { it["id"] == call.required("id") }?.let { ok(*it.toList().toTypedArray()) } ?: fail(1150, "No such user comm")
            "users/userCommAction" -> userCommAction(actor, call.required("id"), call.required("action"))
            "curator/boards" -> ok("results" to boards.values.filter { it.owner == actor }.map { boardJson(it) })
            "curator/boardInfo" -> ok("results" to call.list("boardIds").mapNotNull { boards[it] }.map { boardJson(it) })
            "curator/createBoard" -> createBoard(actor, call)
            "curator/addMagazinesToBoard" -> addMagazinesToBoard(actor, call)
            "curator/magazines" -> magazinesOf(actor)
            "curator/createMagazine" -> createMagazine(actor, call)
            "curator/editMagazine" -> editMagazine(actor, call)
            "curator/moveMagazine" -> moveMagazine(actor, call.required("target"), call.param("anchor"))
            "curator/acceptContributorInvite" -> acceptInvite(actor, call.required("target"), call.param("token"))
            "curator/removeContributor" -> removeContributor(actor, call.required("target"), call.required("contributoruid"))
            "social/compose" -> compose(actor, call)
            "social/like" -> like(actor, call.required("oid"), true)
            "social/unlike" -> like(actor, call.required("oid"), false)
            "social/vote" -> vote(actor, call.required("oid"), call.required("vote"))
            "social/block" -> block(actor, call.list("serviceUserid"), true)
            "social/unblock" -> block(actor, call.list("serviceUserid"), false)
            "social/blockedUsers" -> ok("items" to blocks[actor].orEmpty().map { profileLink(it) })
            "social/reportUser" -> report(actor, "user", mapOf("fuid" to call.required("fuid"), "section" to call.param("section")))
            "social/flagItem" -> flag(actor, call)
            "social/commentary" -> commentary(actor, call.list("oid"))
            "social/reply" -> reply(actor, call)
            "social/replyRemove" -> removeReply(actor, call.required("oid"), call.required("target"))
            "social/reserveURL" -> reserveUrl(actor)
            "social/imageURL" -> uploadImage(actor, call)
            "social/sectionSearch" -> search(call.required("q"), call.param("see_more"))
            "social/shortenSection" -> shorten(call.required("sectionid"))
            "social/share" -> share(actor, call.required("oid"))
            "social/hideItem" -> hide(actor, call.required("oid"), true)
            "social/unhideItem" -> hide(actor, call.required("oid"), false)
            "content/flipus" -> flipus(call.required("url"))
            "content/recommendedBoards" -> ok("editorialResults" to sections.filter { it["feedType"] == "topic" }.map { topicJson(it) })
            "content/nearbyLocations" -> nearby(call.required("lat").toDouble(), call.required("lon").toDouble())
            "ads/section" -> ok("ads" to ads.filter { it["section"] == call.required("section") }.map { onThisServer(it) })
            "content/localTv" -> localTv()
            else -> Reply(404, ByteArray(0))
        }
    }

    /** Who is calling: the signed-in account, or the install (tuuid) for an anonymous user. */
    private fun actorOf(call: Call): String {
        val uid = call.param("userid") ?: call.segments.getOrNull(3)
        return if (uid != null && uid != "0" && accounts.containsKey(uid)) uid else "anon:" + (call.param("tuuid") ?: "unknown")
    }

    private fun signedIn(actor: String) = !actor.startsWith("anon:")

    // Accounts

    private val emailPattern = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    private val usernamePattern = Regex("^[A-Za-z0-9_]{3,30}$")

    private fun byEmail(email: String) = accounts.values.firstOrNull { it.email.equals(email, ignoreCase = true) }
    private fun byUsername(name: String) = accounts.values.firstOrNull { it.username.equals(name, ignoreCase = true) }

    private fun checkEmail(email: String): Reply = when {
        !emailPattern.matches(email) -> json(mapOf("success" to true, "valid" to false, "errorcode" to 3101, "errormessage" to "Not an email address"))
        byEmail(email) != null -> json(mapOf("success" to true, "valid" to false, "errorcode" to 3109, "errormessage" to "An account has this email"))
        else -> json(mapOf("success" to true, "valid" to true))
    }

    private fun checkUsername(username: String) =
        ok("available" to (usernamePattern.matches(username) && byUsername(username) == null))

    private fun newAccount(username: String?, email: String?, password: String?, name: String?): Account {
        val uid = ids.incrementAndGet().toString()
        var base = (username ?: email?.substringBefore('@') ?: "user").replace(Regex("[^A-Za-z0-9_]"), "_").take(24)
        if (base.length < 3) base += "_user"
        var chosen = base
        var n = 1
        while (byUsername(chosen) != null) chosen = base + n++
        return Account(uid, chosen, email, password, name ?: chosen).also { accounts[uid] = it }
    }

    private fun userInfo(account: Account): Reply = ok(
        "userid" to account.uid,
        "username" to account.username,
        "name" to account.name,
        "email" to account.email,
        "image" to account.image,
        "description" to account.description,
        "hasToc" to follows[account.uid].orEmpty().isNotEmpty(),
        "experiments" to experiments,
        "myServices" to listOf(mapOf("service" to "flipboard", "userid" to account.uid, "screenname" to account.username, "name" to account.name, "profileImageUrl" to account.image, "description" to account.description, "privateAccount" to account.isPrivate)),
        "magazines" to (magazineOrder[account.uid].orEmpty().mapNotNull { magazines[it] }.map { magazineJson(it, account.uid) })
    )

    /**
     * Signs in by email or username; with [signup] an unknown email makes a new account, which
     * keeps the follows of the install ([actor]) it was made from.
     */
    private fun login(email: String?, password: String?, signup: Boolean, actor: String): Reply {
        if (email == null || password == null) return fail(1100, "Email and password are needed")
        val account = byEmail(email) ?: byUsername(email)
        return when {
            account == null && signup -> if (password.length < 6) fail(1104, "The password is too short") else {
                val created = newAccount(null, email, password, null)
                follows[actor]?.let { follows[created.uid] = LinkedHashMap(it) }
                userInfo(created)
            }
            account == null -> fail(1101, "No account has this email")
            account.password != password -> json(mapOf("success" to false, "errorcode" to 1102, "errormessage" to "Wrong password", "loginDetails" to mapOf("error" to 3111)))
            else -> userInfo(account)
        }
    }

    private fun requestMagicLink(email: String): Reply {
        if (!emailPattern.matches(email)) return fail(1102, "Not an email address")
        magicTokens[email.lowercase()] = UUID.randomUUID().toString().replace("-", "")
        return ok()
    }

    private fun loginWithMagicLink(email: String, token: String): Reply {
        if (magicTokens[email.lowercase()] != token) return fail(1105, "The sign-in link is not valid")
        magicTokens.remove(email.lowercase())
        return userInfo(byEmail(email) ?: newAccount(null, email, null, null))
    }

    private fun loginWithService(call: Call, create: Boolean): Reply {
        val service = call.required("service")
        val token = call.required("token")
        // The token stands for the service account: the same token (or email) signs in the same user.
        val key = "$service:" + (call.param("email")?.lowercase() ?: token)
        val existing = accounts.values.firstOrNull { key in it.serviceLogins }
        val account = existing ?: if (create) {
            newAccount(null, call.param("email"), null, call.param("name")).also { it.serviceLogins.add(key) }
        } else {
            return fail(1101, "No account is linked to this $service account")
        }
        return userInfo(account)
    }

    private fun updateAccount(actor: String, call: Call): Reply {
        val account = accounts[actor] ?: return fail(1100, "Not signed in")
        call.param("username")?.let { name ->
            if (!usernamePattern.matches(name)) return fail(1106, "Usernames have 3 to 30 letters, digits or _")
            val other = byUsername(name)
            if (other != null && other !== account) return fail(1107, "This name is taken")
            account.username = name
        }
        call.param("realName")?.let { account.name = it }
        call.param("image")?.let { account.image = it }
        if (call.params.containsKey("description")) account.description = call.param("description")
        return userInfo(account)
    }

    // Sections, feeds and follows

    private fun follow(actor: String, sectionId: String, title: String?): Reply {
        follows.getOrPut(actor) { LinkedHashMap() }[sectionId] = title ?: sectionTitle(sectionId)
        return ok()
    }

    private fun unfollow(actor: String, sectionId: String): Reply =
        if (follows[actor]?.remove(sectionId) != null) ok() else fail(1140, "Not following $sectionId")

    private fun sectionTitle(sectionId: String): String? =
        sections.firstOrNull { it["remoteid"] == sectionId }?.get("title") as String?
            ?: magazines.values.firstOrNull { it.remoteid == sectionId }?.title

    /** A section's items: a magazine's flips, a profile's magazines' flips, or the data file's. */
    private fun itemsOf(actor: String, sectionId: String): List<Map<String, Any?>>? {
        magazines.values.firstOrNull { it.remoteid == sectionId }?.let { mag ->
            return if (mag.visibility == "private" && mag.owner != actor && actor !in mag.contributors) null else mag.items.reversed()
        }
        if (sectionId.startsWith("flipboard/user%2F")) {
            val uid = sectionId.removePrefix("flipboard/user%2F")
            if (!accounts.containsKey(uid)) return null
            return magazines.values.filter { it.owner == uid && it.visibility == "public" }.flatMap { it.items }.reversed()
        }
        if (sectionId.startsWith("flipboard/board%2F")) {
            val board = boards[sectionId.removePrefix("flipboard/board%2F")] ?: return null
            return board.topics.flatMap { itemsOf(actor, it).orEmpty() } + board.magazines.flatMap { itemsOf(actor, it).orEmpty() }
        }
        @Suppress("UNCHECKED_CAST")
        return sections.firstOrNull { it["remoteid"] == sectionId }?.let { it["items"] as List<Map<String, Any?>> }
    }

    private fun withSocialState(actor: String, item: Map<String, Any?>): Map<String, Any?> {
        val oid = item["id"] as String
        return item + mapOf(
            "socialId" to oid,
            "isLiked" to (actor in likes[oid].orEmpty()),
            "commentary" to mapOf("counts" to mapOf("comments" to visibleComments(actor, oid).size, "likes" to likes[oid].orEmpty().size)),
            // The data file names the author; the app reads the item's author link and name, and
            // whether it may be commented on and flipped.
            "authorDisplayName" to item["author"],
            "authorSectionLink" to (item["author"] as String?)?.let { mapOf("remoteid" to "flipboard/author%2F" + it.lowercase().replace(' ', '-'), "title" to it, "feedType" to "author") },
            "canReply" to true,
            "canShareLink" to true
        ) + ((item["audioURL"] as String?)?.let { mapOf("audioURL" to baseUrl + it) } ?: emptyMap())
    }

    /**
     * One section's feed, a page at a time (pageKey, limit), without the items the user hid or
     * flipped by people they block; newestFirst orders it by date, newest first. Its meta counts
     * the section's followers.
     */
    private fun sectionFeed(actor: String, call: Call): Reply {
        val id = call.required("section")
        val items = itemsOf(actor, id) ?: return json(mapOf("success" to false, "code" to 404, "errormessage" to "No such section: $id"), 404)
        val ordered = if (call.flag("newestFirst")) items.sortedByDescending { (it["dateCreated"] as? Number)?.toLong() ?: 0L } else items
        val visible = ordered.filter { it["flippedBy"] !in blocks[actor].orEmpty() && it["id"] !in hidden[actor].orEmpty() }
        val start = call.param("pageKey")?.toIntOrNull() ?: 0
        val limit = call.param("limit")?.toIntOrNull()?.takeIf { it > 0 } ?: PAGE_SIZE
        val page = visible.drop(start).take(limit).map { withSocialState(actor, it) }
        val followers = mapOf("type" to "follower", "value" to follows.values.count { id in it }, "displayName" to "followers")
        val data = sections.firstOrNull { it["remoteid"] == id }
        val mag = magazines.values.firstOrNull { it.remoteid == id }
        // A signed-in reader of a magazine who is neither its owner nor a contributor is invited to contribute.
        val invite = mag?.takeIf { signedIn(actor) && actor != it.owner && actor !in it.contributors }?.let {
            mapOf("title" to it.title, "authorDisplayName" to (accounts[it.owner]?.name ?: accounts[it.owner]?.username), "magazineTarget" to it.target, "inviteToken" to it.inviteToken)
        }
        val meta = mapOf("metrics" to listOf(followers), "title" to sectionTitle(id), "feedType" to (data?.get("feedType") ?: mag?.let { "magazine" }),
            "subsections" to data?.get("subsections"), "invite" to invite)
        return ok("items" to page, "pageKey" to if (start + limit < visible.size) (start + limit).toString() else null, "meta" to meta)
    }

    private fun topicJson(section: Map<String, Any?>) = mapOf("remoteid" to section["remoteid"], "title" to section["title"])

    /**
     * Related stories of a section, as a stream of groups: one group of the items of the other
     * sections of the same kind (the user's blocks apply).
     */
    private fun related(actor: String, id: String): Reply {
        val section = sections.firstOrNull { it["remoteid"] == id } ?: return fail(1150, "No such section: $id")
        val items = sections.filter { it !== section && it["feedType"] == section["feedType"] }
            .flatMap { itemsOf(actor, it["remoteid"] as String).orEmpty() }
            .filter { it["flippedBy"] !in blocks[actor].orEmpty() }.take(5)
        return json(listOf(mapOf("type" to "group", "id" to "related-$id", "items" to items)))
    }

    /**
     * The local topics within 100 km of a place (nearest first); when none is that near, all of
     * them with defaultLocations set.
     */
    private fun nearby(lat: Double, lon: Double): Reply {
        val local = sections.filter { it["feedType"] == "location" }
        fun km(s: Map<String, Any?>) = km(s, lat, lon)
        val near = local.filter { km(it) <= 100 }.sortedBy { km(it) }
        return ok("results" to (near.ifEmpty { local }).map { topicJson(it) }, "defaultLocations" to near.isEmpty())
    }

    /** How far the place of the section [s] (its lat and lon) is from [lat], [lon], in km. */
    private fun km(s: Map<String, Any?>, lat: Double, lon: Double): Double {
        val dLat = Math.toRadians((s["lat"] as Number).toDouble() - lat)
        val dLon = Math.toRadians((s["lon"] as Number).toDouble() - lon)
        val a = Math.sin(dLat / 2).let { it * it } + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians((s["lat"] as Number).toDouble())) * Math.sin(dLon / 2).let { it * it }
        return 12742 * Math.asin(Math.sqrt(a))
    }

    /** The local TV sections; the one nearest this machine's location fix, where one is set, is the default. */
    private fun localTv(): Reply {
        val tv = sections.filter { it["feedType"] == "localtv" }
        val fix = FusedLocationProviderClient.settingFix()
        val nearest = fix?.let { f -> tv.indices.minByOrNull { km(tv[it], f.latitude, f.longitude) } } ?: -1
        return ok("results" to tv.map { topicJson(it) + ("feedType" to "localtv") }, "defaultIndex" to nearest)
    }

    /** An ad of the data file with its tracking addresses (/track/... paths there) on this server. */
    private fun onThisServer(value: Any?): Any? = when (value) {
        is String -> if (value.startsWith("/track/")) baseUrl + value else value
        is Map<*, *> -> value.mapValues { onThisServer(it.value) }
        is List<*> -> value.map { onThisServer(it) }
        else -> value
    }

    /** Records what the user did with a user comm; a dismissed one is no longer listed. */
    private fun userCommAction(actor: String, id: String, action: String): Reply {
        if (userComms.none { it["id"] == id }) return fail(1150, "No such user comm")
        commActions.getOrPut(actor) { HashMap() }[id] = action
        return ok()
    }

    // Boards

    private fun boardJson(board: Board) = mapOf(
        "remoteid" to "flipboard/board%2F${board.boardId}",
        "boardId" to board.boardId,
        "title" to (sectionTitle(board.rootTopic) ?: board.rootTopic),
        "feedType" to "board",
        "service" to "flipboard",
        "version" to board.version,
        "rootTopic" to mapOf("remoteid" to board.rootTopic, "title" to sectionTitle(board.rootTopic)),
        "magazines" to board.magazines
    )

    private fun createBoard(actor: String, call: Call): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        val root = call.required("rootTopic")
        val topics = (call.list("topics") + root).distinct()
        val board = Board("b" + ids.incrementAndGet(), actor, root, topics)
        boards[board.boardId] = board
        return ok("results" to listOf(boardJson(board)))
    }

    private fun addMagazinesToBoard(actor: String, call: Call): Reply {
        val board = boards[call.required("boardId")] ?: return fail(1150, "No such board")
        if (board.owner != actor) return fail(1121, "Not your board")
        if (call.param("version")?.toIntOrNull() != board.version) return fail(1110, "The board changed; reload it")
        val mags = call.list("magazines")
        if (mags.any { id -> magazines.values.none { it.remoteid == id } }) return fail(1150, "No such magazine")
        mags.filter { it !in board.magazines }.forEach { board.magazines.add(it) }
        board.version++
        return ok("results" to listOf(boardJson(board)))
    }

    // Magazines

    private fun magazineJson(mag: Magazine, actor: String): Map<String, Any?> {
        val base = mapOf(
            "remoteid" to mag.remoteid,
            "magazineTarget" to mag.target,
            "title" to mag.title,
            "description" to mag.description,
            "service" to "flipboard",
            "feedType" to "magazine",
            "magazineVisibilityKey" to mag.visibility,
            "author" to mapOf("userid" to mag.owner, "username" to accounts[mag.owner]?.username),
            "contributorsCanInviteOthers" to mag.contributorsCanInvite,
            "magazineDateCreated" to mag.dateCreated,
            "magazineDateLastPosted" to (mag.items.lastOrNull()?.get("dateCreated") ?: mag.dateCreated)
        )
        return if (mag.owner == actor) base + ("inviteToken" to mag.inviteToken) else base
    }

    private fun magazinesOf(actor: String): Reply = ok(
        "magazines" to magazineOrder[actor].orEmpty().mapNotNull { magazines[it] }.map { magazineJson(it, actor) },
        "contributorMagazines" to magazines.values.filter { actor in it.contributors }.map { magazineJson(it, actor) }
    )

    private fun createMagazine(actor: String, call: Call): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        val title = call.param("title")?.trim().orEmpty()
        if (title.isEmpty()) return fail(1120, "A magazine needs a title")
        val visibility = call.param("magazineVisibility") ?: "public"
        if (visibility != "public" && visibility != "private") throw BadRequest("magazineVisibility is public or private")
        val mag = Magazine(ids.incrementAndGet(), actor, title, call.param("description"), visibility)
        magazines[mag.target] = mag
        magazineOrder.getOrPut(actor) { ArrayList() }.add(0, mag.target)
        return ok("magazine" to magazineJson(mag, actor))
    }

    private fun editMagazine(actor: String, call: Call): Reply {
        val mag = magazines[call.required("target")] ?: return fail(1150, "No such magazine")
        if (mag.owner != actor) return fail(1121, "Only the owner can edit a magazine")
        call.param("title")?.trim()?.let { if (it.isEmpty()) return fail(1120, "A magazine needs a title") else mag.title = it }
        if (call.params.containsKey("description")) mag.description = call.param("description")
        call.param("magazineVisibility")?.let { mag.visibility = it }
        call.param("contributorsCanInviteOthers")?.let { mag.contributorsCanInvite = it == "true" }
        return ok("result" to mag.target)
    }

    private fun moveMagazine(actor: String, target: String, anchor: String?): Reply {
        val order = magazineOrder[actor] ?: return fail(1150, "No such magazine")
        if (!order.remove(target)) return fail(1150, "No such magazine")
        val at = if (anchor == null) 0 else order.indexOf(anchor).takeIf { it >= 0 }?.plus(1)
        if (at == null) {
            order.add(0, target)
            return fail(1150, "No such anchor magazine")
        }
        order.add(at, target)
        return ok()
    }

    private fun acceptInvite(actor: String, target: String, token: String?): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        val mag = magazines[target] ?: return fail(1150, "No such magazine")
        if (token != mag.inviteToken) return fail(1122, "The invite is not valid")
        if (actor != mag.owner) mag.contributors.add(actor)
        return ok("result" to mag.remoteid)
    }

    /** The owner removes anyone, a contributor only themself. */
    private fun removeContributor(actor: String, target: String, contributor: String): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        val mag = magazines[target] ?: return fail(1150, "No such magazine")
        if (actor != mag.owner && actor != contributor) return fail(1121, "Not your magazine")
        if (!mag.contributors.remove(contributor)) return fail(1151, "Not a contributor")
        return ok("result" to mag.remoteid)
    }

    // Social

    private fun dataItemByUrl(url: String): Map<String, Any?>? {
        @Suppress("UNCHECKED_CAST")
        return sections.flatMap { it["items"] as List<Map<String, Any?>> }.firstOrNull { it["sourceURL"] == url }
    }

    private fun compose(actor: String, call: Call): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        val url = call.param("url") ?: return fail(1130, "Nothing to flip")
        val targets = call.list("target")
        if (targets.isEmpty()) return fail(1131, "No magazine to flip into")
        val mags = targets.map { t -> magazines[t] ?: magazines.values.firstOrNull { it.remoteid == t } ?: return fail(1150, "No such magazine: $t") }
        if (mags.any { it.owner != actor && actor !in it.contributors }) return fail(1121, "Not a contributor")
        val source = dataItemByUrl(url)
        val flipId = "flip-" + ids.incrementAndGet()
        val item = LinkedHashMap<String, Any?>(source ?: mapOf("title" to url, "sourceURL" to url, "type" to "post"))
        item["id"] = flipId
        item["caption"] = call.param("message")
        item["flippedBy"] = actor
        item["dateCreated"] = System.currentTimeMillis() / 1000
        mags.forEach { it.items.add(item) }
        return ok("result" to flipId)
    }

    private fun like(actor: String, oid: String, on: Boolean): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        val set = likes.getOrPut(oid) { LinkedHashSet() }
        if (on) set.add(actor) else set.remove(actor)
        return ok("result" to set.size.toString())
    }

    private fun vote(actor: String, commentId: String, vote: String): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        if (comments.values.none { list -> list.any { it.id == commentId } }) return fail(1150, "No such comment")
        val v = vote.lowercase()
        val byUser = votes.getOrPut(commentId) { HashMap() }
        when (v) {
            "up", "down" -> byUser[actor] = v
            "none" -> byUser.remove(actor)
            else -> throw BadRequest("vote is up, down or none")
        }
        return ok("result" to (byUser.values.count { it == "up" } - byUser.values.count { it == "down" }).toString())
    }

    private fun block(actor: String, userIds: List<String>, on: Boolean): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        if (userIds.isEmpty()) throw BadRequest("missing serviceUserid")
        val set = blocks.getOrPut(actor) { LinkedHashSet() }
        if (on) set.addAll(userIds.filter { it != actor }) else set.removeAll(userIds.toSet())
        return ok()
    }

    private fun profileLink(uid: String): Map<String, Any?> {
        val account = accounts[uid]
        return mapOf("remoteid" to "flipboard/user%2F$uid", "title" to (account?.name ?: account?.username ?: uid), "userID" to uid)
    }

    private fun report(actor: String, kind: String, details: Map<String, String?>): Reply {
        reports.add(mapOf("kind" to kind, "by" to actor) + details)
        return ok()
    }

    private fun flag(actor: String, call: Call): Reply {
        val target = call.param("commentid") ?: call.param("oid") ?: call.param("url") ?: call.param("section") ?: throw BadRequest("nothing to flag")
        flagged.getOrPut(actor) { HashSet() }.add(target)
        return report(actor, call.param("type") ?: "flag", mapOf("target" to target, "section" to call.param("section"), "fuid" to call.param("fuid")))
    }

    private fun visibleComments(actor: String, oid: String): List<Comment> {
        val blocked = blocks[actor].orEmpty()
        return comments[oid].orEmpty().filter { it.userid !in blocked }
    }

    private fun commentJson(actor: String, c: Comment): Map<String, Any?> {
        val account = accounts[c.userid]
        return mapOf(
            "id" to c.id,
            "type" to "comment",
            "text" to c.text,
            "dateCreated" to c.dateCreated,
            "authorDisplayName" to (account?.name ?: account?.username),
            "authorUsername" to account?.username,
            "userid" to c.userid,
            "sourceURL" to null,
            "hidden" to (c.id in flagged[actor].orEmpty()),
            "parent" to c.parent,
            "sectionLinks" to c.links.map { gson.fromJson(it, Map::class.java) }
        )
    }

    /** The comment a reply (or a reply to a reply) answers at the top of the thread. */
    private fun rootOf(list: List<Comment>, c: Comment): Comment = list.firstOrNull { it.id == c.parent }?.let { rootOf(list, it) } ?: c

    private fun commentary(actor: String, oids: List<String>): Reply = ok("items" to oids.map { oid ->
        val list = visibleComments(actor, oid)
        mapOf(
            "id" to oid,
            "commentCount" to list.size,
            "likeCount" to likes[oid].orEmpty().size,
            "commentary" to list.filter { it.parent == null }.map { top ->
                commentJson(actor, top) + ("referredByItems" to list.filter { it !== top && rootOf(list, it) === top }.map { commentJson(actor, it) })
            }
        )
    })

    private val toxicWords = setOf("idiot", "stupid", "hate")

    private fun reply(actor: String, call: Call): Reply {
        if (!signedIn(actor)) return fail(1109, "Verify your account to comment")
        val oid = call.required("oid")
        val text = call.param("text")?.trim().orEmpty()
        if (text.isEmpty()) return fail(1130, "A comment needs text")
        if (!call.flag("force") && text.lowercase().split(Regex("\\W+")).any { it in toxicWords }) {
            return fail(1108, "This comment may be hurtful. Post it anyway?")
        }
        val comment = Comment("c" + ids.incrementAndGet(), oid, actor, text, call.param("parent"), call.list("link"))
        comments.getOrPut(oid) { ArrayList() }.add(comment)
        return ok("action" to "added", "result" to comment.id)
    }

    private fun removeReply(actor: String, oid: String, commentId: String): Reply {
        val list = comments[oid] ?: return fail(1150, "No such comment")
        val comment = list.firstOrNull { it.id == commentId } ?: return fail(1150, "No such comment")
        if (comment.userid != actor) return fail(1121, "Only the author can remove a comment")
        list.remove(comment)
        return ok()
    }

    private fun reserveUrl(actor: String): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        val url = "$baseUrl/img/" + ids.incrementAndGet()
        reservedImages[url] = null
        return ok("result" to url)
    }

    private fun uploadImage(actor: String, call: Call): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        val url = call.required("reserved")
        if (!reservedImages.containsKey(url)) return fail(1150, "This image URL was not reserved")
        if (reservedImages[url] != null) return fail(1123, "An image was already sent for this URL")
        if (call.body.isEmpty()) throw BadRequest("no image")
        val w = call.param("width")?.toIntOrNull() ?: 0
        val h = call.param("height")?.toIntOrNull() ?: 0
        if (w <= 0 || h <= 0) throw BadRequest("width and height must be > 0")
        reservedImages[url] = call.body
        return ok("result" to url)
    }

    private fun search(q: String, category: String?): Reply {
        val query = q.trim().lowercase()
        val topics = sections.filter { (it["title"] as String).lowercase().contains(query) }
            .map { mapOf("remoteid" to it["remoteid"], "title" to it["title"]) }
        val profiles = accounts.values.filter { it.username.lowercase().contains(query) || it.name?.lowercase()?.contains(query) == true }
            .map { mapOf("remoteid" to "flipboard/user%2F${it.uid}", "title" to (it.name ?: it.username), "username" to it.username, "userId" to it.uid, "imageUrl" to it.image) }
        val mags = magazines.values.filter { it.visibility == "public" && it.title.lowercase().contains(query) }
            .map { mapOf("remoteid" to it.remoteid, "title" to it.title) }
        val all = listOf(
            Triple("topic", "Topics", topics),
            Triple("profile", "People", profiles),
            Triple("magazine", "Magazines", mags)
        ).filter { category == null || it.first == category }
        return json(mapOf("code" to 200, "time" to System.currentTimeMillis(), "stream" to all.map { (cat, title, items) ->
            mapOf("category" to cat, "categoryTitle" to title, "searchResultItems" to items)
        }))
    }

    /** A share of the item [oid] on its own service; answers how many have shared it. */
    private fun share(actor: String, oid: String): Reply {
        if (!signedIn(actor)) return fail(1100, "Not signed in")
        val set = shares.getOrPut(oid) { LinkedHashSet() }
        set.add(actor)
        return ok("result" to set.size.toString())
    }

    /** Hides the item [oid] from the caller's feeds ([on] false shows it again). */
    private fun hide(actor: String, oid: String, on: Boolean): Reply {
        val set = hidden.getOrPut(actor) { LinkedHashSet() }
        if (on) set.add(oid) else set.remove(oid)
        return ok()
    }

    private fun shorten(sectionId: String): Reply {
        val code = Integer.toString(ids.incrementAndGet(), 36)
        shortLinks[code] = "$baseUrl/section/" + java.net.URLEncoder.encode(sectionId, "UTF-8")
        return ok("result" to "$baseUrl/s/$code")
    }

    private fun flipus(url: String): Reply {
        val item = dataItemByUrl(url) ?: magazines.values.flatMap { it.items }.firstOrNull { it["sourceURL"] == url }
            ?: return ok("creator" to null, "references" to emptyMap<String, Any>())
        val id = item["id"] as String
        val article = JsonParser.parseString(gson.toJson(mapOf(
            "url" to item["sourceURL"],
            "title" to item["title"],
            "author" to item["author"],
            "description" to item["description"],
            "section" to null,
            "subtitle" to null,
            "date" to mapOf("\$date" to java.time.Instant.ofEpochSecond((item["dateCreated"] as? Number)?.toLong() ?: 0).toString()),
            "items" to listOfNotNull(item["imageURL"]?.let { mapOf("image" to mapOf("url" to it)) })
        ))) as JsonObject
        return ok("creator" to mapOf("userId" to id, "isValid" to true), "references" to mapOf(id to article))
    }

    companion object {
        /** Items in a page of a feed when the app asks for no number. */
        const val PAGE_SIZE = 8

        /** Ten seconds of silence as a WAV file (8 kHz, 8-bit mono): the sound of each episode in the data. */
        private val SILENCE: ByteArray = java.nio.ByteBuffer.allocate(44 + 80_000).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()).putInt(36 + 80_000).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(80_000)
            repeat(80_000) { put(0x80.toByte()) }
        }.array()

        /** Starts a server on [port] of the loopback address (0: a free one). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): ApiServer =
            ApiServer(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0))
    }
}
