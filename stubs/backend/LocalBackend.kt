// Stand-in for the Supabase backend (auth, REST, rpc, storage), which can't be had here: a small in-memory
// server on 127.0.0.1 speaking the subset of the Supabase HTTP APIs that supabase-kt 3.1.4 sends for the app's
// calls, with the row rules and rpcs worked out from their callers in Repo.kt. Everything is computed from what
// was stored. This file: the server, its public API, the stored state, auth and storage; Rest.kt: the tables;
// Rpc.kt: the rpcs.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.serialization.json.*

object LocalBackend {
    private var url: String? = null

    /** Starts once per JVM on 127.0.0.1 with a free port (idempotent), sets System properties "backend_url" (http://127.0.0.1:PORT) and "backend_key"; returns the URL. */
    @Synchronized
    fun start(): String = url ?: run {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/", ::serve)
        server.executor = Executors.newCachedThreadPool { Thread(it, "backend").apply { isDaemon = true } }
        server.start()
        "http://127.0.0.1:${server.address.port}".also {
            url = it
            System.setProperty("backend_url", it)
            System.setProperty("backend_key", KEY)
        }
    }

    /** Forgets all data (users, rows, storage objects) and puts the seed articles back. */
    fun reset() = synchronized(Db) { Db.reset() }

    /** Read access for tests: the stored rows of a table (as JSON objects) and the stored objects of a bucket (path -> bytes). */
    fun rows(table: String): List<JsonObject> = synchronized(Db) { Db.table(table).toList() }
    fun objects(bucket: String): Map<String, ByteArray> = synchronized(Db) { Db.objects[bucket].orEmpty().mapValues { it.value.bytes.copyOf() } }
}

/** The anon key: a request carrying it (or no token) has no caller. */
internal const val KEY = "local-anon-key"

/** One decoded request; [me] is the caller's user id (auth.uid()), null when nobody is signed in. */
internal class Req(
    val method: String, val path: List<String>, val query: List<Pair<String, String>>,
    val header: (String) -> String?, val body: ByteArray, val me: String?, val token: String?,
) {
    fun param(name: String) = query.firstOrNull { it.first == name }?.second
    fun json(): JsonElement? = if (body.isEmpty()) null else Json.parseToJsonElement(body.decodeToString())
    fun obj() = json() as? JsonObject ?: JsonObject(emptyMap())
}

/** An answer: [body] is a JsonElement, a ByteArray or null (no body). */
internal class Reply(val status: Int, val body: Any? = null, val type: String = "application/json")

/** A refused request, with the status and the JSON body sent back. */
internal class Fail(val status: Int, val body: JsonElement) : Exception(body.toString())

/** PostgREST's error shape, which supabase-kt turns into a PostgrestRestException. */
internal fun pgFail(status: Int, code: String, message: String) = Fail(status, buildJsonObject {
    put("code", code); put("message", message); put("details", JsonNull); put("hint", JsonNull)
})

/** The row-level-security refusal: 401 for nobody signed in, 403 otherwise. */
internal fun denied(me: String?, message: String = "permission denied") = pgFail(if (me == null) 401 else 403, "42501", message)

internal fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content
internal fun JsonObject.bool(k: String) = (this[k] as? JsonPrimitive)?.booleanOrNull == true
internal fun JsonObject.with(vararg kv: Pair<String, Any?>) = JsonObject(this + kv.associate { (k, v) -> k to json(v) })
internal fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is List<*> -> JsonArray(v.map(::json))
    else -> error("no JSON for $v")
}

private fun serve(ex: HttpExchange) = try { answer(ex) } finally { ex.close() }

private fun answer(ex: HttpExchange) {
    val reply = try {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val path = ex.requestURI.path.split('/').filter { it.isNotEmpty() }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], Charsets.UTF_8) to URLDecoder.decode(kv.getOrElse(1) { "" }, Charsets.UTF_8)
        }
        val body = ex.requestBody.readBytes()
        synchronized(Db) {
            val me = Db.byAccess[token]?.user?.id
            // A token that is neither the anon key nor a live session (signed out, account deleted) is refused.
            if (me == null && token != null && token != KEY && path.firstOrNull() != "auth") throw pgFail(401, "PGRST301", "JWT expired")
            route(Req(ex.requestMethod, path, query, ex.requestHeaders::getFirst, body, me, token))
        }
    } catch (f: Fail) {
        Reply(f.status, f.body)
    } catch (e: Exception) { // bad JSON or numbers in the request: 400; anything else is a bug here: 500
        val status = if (e is IllegalArgumentException) 400 else 500
        if (status == 500) e.printStackTrace()
        Reply(status, pgFail(status, "PGRST000", e.toString()).body)
    }
    val bytes = when (val b = reply.body) { null -> ByteArray(0); is ByteArray -> b; else -> b.toString().toByteArray() }
    if (reply.body != null) ex.responseHeaders.set("Content-Type", reply.type)
    ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    ex.responseBody.write(bytes)
}

private fun route(r: Req): Reply {
    val p = r.path
    return when {
        p.take(2) == listOf("auth", "v1") -> auth(r)
        p.take(3) == listOf("rest", "v1", "rpc") && p.size == 4 && r.method == "POST" -> rpc(p[3], r.obj(), r.me)
        p.take(2) == listOf("rest", "v1") && p.size == 3 -> rest(r)
        p.take(3) == listOf("storage", "v1", "object") -> storage(r)
        else -> throw pgFail(404, "PGRST000", "no such endpoint: ${r.method} /${p.joinToString("/")}")
    }
}

/** Everything stored. Callers hold the lock on Db. */
internal object Db {
    class User(val id: String, val email: String, val password: String, val createdAt: String)
    class Session(val user: User, val access: String, val refresh: String)
    class Obj(val bytes: ByteArray, val type: String)
    class Signed(val bucket: String, val path: String, val until: Long)

    val users = HashMap<String, User>() // by e-mail
    val byAccess = HashMap<String?, Session>()
    val byRefresh = HashMap<String?, Session>()
    val tables = HashMap<String, MutableList<JsonObject>>()
    val objects = HashMap<String, MutableMap<String, Obj>>()
    val signed = HashMap<String?, Signed>()
    private val counters = HashMap<String, Long>()
    private var last = Instant.EPOCH
    private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC)

    init { reset() }

    fun reset() {
        listOf(users, byAccess, byRefresh, tables, objects, signed, counters).forEach { it.clear() }
        // Seed: inserted out of their sort order, so that only ordering by sort lists them right.
        for ((sort, title, body) in ARTICLES) add("articles", newRow("articles", JsonObject(mapOf("title" to json(title), "body" to json(body), "sort" to json(sort)))))
    }

    /** A fixed-width UTC time, strictly later than the one before, so that string order is time order. */
    fun now(): String {
        last = maxOf(Instant.now().truncatedTo(ChronoUnit.MICROS), last.plus(1, ChronoUnit.MICROS))
        return stamp.format(last)
    }

    fun table(t: String) = tables.getOrPut(t) { mutableListOf() }

    /** [given] over the table's column defaults, with an id (uuid; a counter for messages and articles) and created_at made here. */
    fun newRow(t: String, given: JsonObject): JsonObject {
        val cols = COLUMNS.getValue(t)
        return JsonObject(cols + given + buildMap {
            if ("id" in cols && given["id"] == null) put("id", if (t == "messages" || t == "articles") json(counters.merge(t, 1, Long::plus)) else json(UUID.randomUUID().toString()))
            if ("created_at" in cols) put("created_at", json(now()))
        })
    }

    fun add(t: String, row: JsonObject) = row.also { table(t) += it }
    fun replace(t: String, old: JsonObject, new: JsonObject) = new.also { table(t)[table(t).indexOfFirst { it === old }] = it }

    fun profile(id: String?) = table("profiles").find { it.str("id") == id }
    fun animal(id: String?) = table("animals").find { it.str("id") == id }
    fun request(id: String?) = table("adoption_requests").find { it.str("id") == id }
    fun isAdmin(id: String?) = profile(id)?.bool("is_admin") == true
    fun banned(id: String?) = profile(id)?.bool("banned") == true

    /** The two sides of an adoption request: the requester and the animal's owner. */
    fun sidesOf(req: JsonObject) = listOfNotNull(req.str("requester_id"), animal(req.str("animal_id"))?.str("owner_id"))
    fun sides(requestId: String?) = request(requestId)?.let(::sidesOf).orEmpty()
    fun ownerOf(requestId: String?) = animal(request(requestId)?.str("animal_id"))?.str("owner_id")

    fun setProfile(id: String?, vararg kv: Pair<String, Any?>) {
        profile(id)?.let { replace("profiles", it, it.with(*kv)) }
    }

    /** The caller's profile, made on first call: name from the e-mail, admin when the e-mail is in backend_admins. */
    fun ensureProfile(id: String): JsonObject = profile(id) ?: run {
        val email = users.values.first { it.id == id }.email
        val admins = System.getProperty("backend_admins").orEmpty().split(',').map { it.trim().lowercase() }
        add("profiles", newRow("profiles", JsonObject(mapOf("id" to json(id), "display_name" to json(email.substringBefore('@')), "is_admin" to json(email in admins)))))
    }

    fun newSession(u: User): JsonObject {
        val s = Session(u, "at-" + UUID.randomUUID(), "rt-" + UUID.randomUUID())
        byAccess[s.access] = s
        byRefresh[s.refresh] = s
        return buildJsonObject {
            put("access_token", s.access); put("token_type", "bearer"); put("expires_in", 3600) // auth-kt works out expiresAt
            put("refresh_token", s.refresh); put("user", userJson(u))
        }
    }

    fun endSessions(keep: (Session) -> Boolean) {
        byAccess.values.retainAll(keep)
        byRefresh.values.retainAll(keep)
    }

    fun userJson(u: User) = buildJsonObject {
        put("id", u.id); put("aud", "authenticated"); put("role", "authenticated"); put("email", u.email)
        put("email_confirmed_at", u.createdAt); put("created_at", u.createdAt)
    }
}

private val ARTICLES = listOf(
    Triple(2, "الأكل والمية", "ابدأ بأكل خفيف على كذا وجبة صغيرة، وخلّي المية النضيفة قدامه على طول. ماتدّيلوش عضم مطبوخ ولا أكل فيه بصل أو توم."),
    Triple(3, "أول زيارة للدكتور", "في أول أسبوع وديه لدكتور بيطري: كشف عام وتطعيمات وعلاج للديدان والبراغيت، وخلّي كارت التطعيمات معاك."),
    Triple(1, "أول يوم في البيت", "سيبه ياخد على المكان بالراحة في أوضة هادية، وماتجبرهوش يتعامل مع حد. الصبر في الأيام الأولى بيفرق كتير."),
)

// ── auth (/auth/v1): sign-up is auto-confirmed and signs in; access tokens are opaque and live until sign-out ──

/** GoTrue's error shape, which auth-kt turns into AuthRestException / AuthWeakPasswordException by error_code. */
private fun authFail(status: Int, code: String, msg: String, extra: Map<String, JsonElement> = emptyMap()) =
    Fail(status, JsonObject(mapOf("code" to json(status), "error_code" to json(code), "msg" to json(msg)) + extra))

private fun auth(r: Req): Reply {
    val b = r.obj()
    val email = b.str("email").orEmpty().trim().lowercase()
    val session = Db.byAccess[r.token]
    fun live() = session ?: throw authFail(403, "session_not_found", "Session from session_id claim in JWT does not exist")
    return when (r.path.getOrNull(2)) {
        "signup" -> {
            val password = b.str("password").orEmpty()
            if ('@' !in email) throw authFail(400, "validation_failed", "Unable to validate email address: invalid format")
            if (password.length < 6) throw authFail(422, "weak_password", "Password should be at least 6 characters.",
                mapOf("weak_password" to JsonObject(mapOf("reasons" to json(listOf("length"))))))
            if (email in Db.users) throw authFail(422, "user_already_exists", "User already registered")
            val u = Db.User(UUID.randomUUID().toString(), email, password, Db.now())
            Db.users[email] = u
            Reply(200, Db.newSession(u))
        }
        "token" -> when (r.param("grant_type")) {
            "password" -> {
                val u = Db.users[email]?.takeIf { it.password == b.str("password") }
                    ?: throw authFail(400, "invalid_credentials", "Invalid login credentials")
                Reply(200, Db.newSession(u))
            }
            "refresh_token" -> {
                val old = Db.byRefresh[b.str("refresh_token")]
                    ?: throw authFail(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                Db.endSessions { it !== old }
                Reply(200, Db.newSession(old.user))
            }
            else -> throw authFail(400, "unsupported_grant_type", "unsupported grant type")
        }
        "user" -> Reply(200, Db.userJson(live().user))
        "logout" -> live().let { s -> Db.endSessions { it !== s }; Reply(204) }
        else -> throw authFail(404, "not_found", "no such endpoint")
    }
}

// ── storage (/storage/v1/object) ──

private val PUBLIC_BUCKETS = setOf("avatars", "animal-photos", "rescue-photos")
private val BUCKETS = PUBLIC_BUCKETS + setOf("verification-selfies", "verification-proofs", "adopter-ids", "adoption-forms")

/** Storage's error shape ({statusCode, error, message}); supabase-kt raises a RestException with the HTTP status. */
private fun storageFail(status: Int, error: String, message: String) =
    Fail(status, buildJsonObject { put("statusCode", status); put("error", error); put("message", message) })

/** Whether [me] may sign or delete [path] of [bucket]: its owner (the first path segment), an admin, for
 *  adopter-ids the owner of the animal of the request whose adopter_ids row has the path, for adoption-forms
 *  either side of the request named by the first segment. */
private fun mayManage(me: String?, bucket: String, path: String): Boolean {
    val first = path.substringBefore('/')
    return me != null && (first == me || Db.isAdmin(me) ||
        bucket == "adopter-ids" && Db.table("adopter_ids").any { it.str("path") == path && Db.ownerOf(it.str("request_id")) == me } ||
        bucket == "adoption-forms" && me in Db.sides(first))
}

private fun storage(r: Req): Reply {
    val p = r.path.drop(3)
    val kind = p.firstOrNull()
    // Where the bucket and path start: after "public" or "sign" for those routes.
    val at = if (kind == "public" || kind == "sign") 1 else 0
    val bucket = p.getOrNull(at)?.takeIf { it in BUCKETS } ?: throw storageFail(404, "Bucket not found", "Bucket not found")
    val path = p.drop(at + 1).joinToString("/")
    val objs = Db.objects.getOrPut(bucket) { mutableMapOf() }
    fun found() = objs[path] ?: throw storageFail(404, "not_found", "Object not found")
    fun refused(): Nothing = throw storageFail(403, "Unauthorized", "new row violates row-level security policy")
    return when {
        r.method == "GET" && kind == "public" -> {
            if (bucket !in PUBLIC_BUCKETS) throw storageFail(404, "not_found", "Object not found")
            found().let { Reply(200, it.bytes, it.type) }
        }
        r.method == "GET" && kind == "sign" -> {
            val s = Db.signed[r.param("token")]
            if (s == null || s.bucket != bucket || s.path != path || s.until < System.currentTimeMillis()) throw storageFail(400, "InvalidJWT", "invalid or expired signature")
            found().let { Reply(200, it.bytes, it.type) }
        }
        r.method == "POST" && kind == "sign" -> {
            if (!mayManage(r.me, bucket, path)) refused()
            found()
            val token = UUID.randomUUID().toString()
            val seconds = r.obj()["expiresIn"]?.let { (it as JsonPrimitive).content.toLong() } ?: 60
            Db.signed[token] = Db.Signed(bucket, path, System.currentTimeMillis() + seconds * 1000)
            Reply(200, buildJsonObject { put("signedURL", "/object/sign/$bucket/$path?token=$token") })
        }
        r.method == "DELETE" && path.isEmpty() -> { // supabase-kt's delete(paths): {"prefixes": [...]}
            val paths = (r.obj()["prefixes"] as? JsonArray).orEmpty().map { (it as JsonPrimitive).content }
            if (paths.any { !mayManage(r.me, bucket, it) }) refused()
            Reply(200, JsonArray(paths.filter { objs.remove(it) != null }.map { buildJsonObject { put("bucketId", bucket); put("name", it) } }))
        }
        r.method == "POST" -> { // upload: the raw bytes, content type from the request; x-upsert: true overwrites
            val me = r.me ?: refused()
            val first = path.substringBefore('/')
            val owns = if (bucket == "adoption-forms") me in Db.sides(first) else first == me
            if (!owns || Db.banned(me)) refused()
            if (path in objs && r.header("x-upsert") != "true") throw storageFail(409, "Duplicate", "The resource already exists")
            objs[path] = Db.Obj(r.body, r.header("Content-Type") ?: "application/octet-stream")
            Reply(200, buildJsonObject { put("Key", "$bucket/$path"); put("Id", UUID.randomUUID().toString()) })
        }
        else -> throw storageFail(404, "not_found", "no such storage endpoint")
    }
}
