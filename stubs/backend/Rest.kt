// Stand-in for the Supabase backend (auth, REST, rpc, storage), which can't be had here: a small in-memory
// server (see LocalBackend.kt). This file: the tables and the view, their row rules, and PostgREST's
// /rest/v1/{table} (select with filters eq/neq/ilike/in/is, order, limit; insert and upsert; update; delete).
package backend

import kotlinx.serialization.json.*

private fun cols(vararg c: Pair<String, Any?>) = c.associate { (k, v) -> k to json(v) }
private val ID = "id" to null
private val AT = "created_at" to null

/** Each table's columns with their defaults. Inserting a column not listed here fails as in PostgREST. */
internal val COLUMNS: Map<String, Map<String, JsonElement>> = mapOf(
    "animals" to cols(ID, "owner_id" to null, "name" to "", "species" to "cat", "age_text" to "", "sex" to "unknown",
        "vaccinated" to false, "neutered" to false, "city" to "", "story" to "", "photo_paths" to emptyList<String>(), "status" to "available", AT),
    "adoption_requests" to cols(ID, "animal_id" to null, "requester_id" to null, "message" to "", "status" to "pending", AT),
    // read_at: when the receiving side first selected the message (for the unread counts).
    "messages" to cols(ID, "request_id" to null, "sender_id" to null, "body" to "", "read_at" to null, AT),
    "rescue_reports" to cols(ID, "reporter_id" to null, "photo_path" to "", "lat" to null, "lon" to null, "city" to "", "note" to "",
        "urgency" to "normal", "status" to "open", "handler_id" to null, AT),
    "articles" to cols(ID, "title" to "", "body" to "", "sort" to 0),
    "reports" to cols(ID, "reporter_id" to null, "target_type" to "", "target_id" to "", "reason" to "", AT),
    "blocks" to cols(ID, "blocker_id" to null, "blocked_id" to null, AT),
    // deleting: set by begin_account_deletion, cleared by cancel_account_deletion.
    "profiles" to cols(ID, "display_name" to "", "phone" to "", "city" to "", "kind" to "individual", "link" to "", "link2" to "",
        "proof_path" to "", "verify_status" to "none", "selfie_path" to "", "is_admin" to false, "banned" to false, "age" to null,
        "avatar_path" to "", "bio" to "", "gender" to null, "gender_public" to false, "contact_fb" to "", "contact_ig" to "",
        "contact_wa" to "", "vis_fb" to "private", "vis_ig" to "private", "vis_wa" to "private", "deleting" to false, AT),
    "adoption_forms" to cols(ID, "request_id" to null, "animal_id" to null, "adopter_name" to "", "phone" to "", "address" to "",
        "household" to "", "other_pets" to "", "reason" to "", "housing" to "", "adopter_signed_name" to "", "adopter_signed_at" to null,
        "owner_signed_name" to "", "owner_signed_at" to null, "logo_path" to "", "pdf_path" to "", AT),
    "adopter_ids" to cols(ID, "request_id" to null, "user_id" to null, "path" to "", AT),
    "push_tokens" to cols(ID, "user_id" to null, "token" to "", AT),
)

private const val VIEW = "public_profiles"
private val VIEW_COLUMNS = listOf("id", "display_name", "city", "kind", "link", "link2", "avatar_path", "bio", "verified", "gender", "joined_at", "adopted_count")

/** Unique keys besides id (adoption_forms is keyed by request_id). A second row with the same values -> 409 23505. */
private val UNIQUE = mapOf(
    "adoption_requests" to listOf("animal_id", "requester_id"),
    "adoption_forms" to listOf("request_id"),
    "blocks" to listOf("blocker_id", "blocked_id"),
)

/** The column an insert must set to the caller (filled in with the caller when left out). */
private val OWNER = mapOf("animals" to "owner_id", "adoption_requests" to "requester_id", "messages" to "sender_id",
    "rescue_reports" to "reporter_id", "reports" to "reporter_id", "blocks" to "blocker_id", "adopter_ids" to "user_id")

/** The view public_profiles, derived from profiles on each read. */
private fun publicProfiles() = Db.table("profiles").map { p ->
    val id = p.str("id")
    JsonObject(VIEW_COLUMNS.take(8).associateWith { p[it] ?: JsonNull } + mapOf(
        "verified" to json(p.str("verify_status") == "approved"),
        "gender" to (if (p.bool("gender_public")) p["gender"] ?: JsonNull else JsonNull),
        "joined_at" to (p["created_at"] ?: JsonNull),
        // Kept simple: the user's accepted requests (as the adopter) whose animal is now marked adopted.
        "adopted_count" to json(Db.table("adoption_requests").count {
            it.str("requester_id") == id && it.str("status") == "accepted" && Db.animal(it.str("animal_id"))?.str("status") == "adopted"
        }),
    ))
}

/** Select rule: whether [me] sees [r]; rows the caller may not see are simply left out. */
private fun canSee(t: String, r: JsonObject, me: String?): Boolean {
    if (t == "articles") return true
    if (me == null) return false
    val admin = Db.isAdmin(me)
    return when (t) {
        "animals" -> r.str("status") == "available" || r.str("owner_id") == me || admin
        "adoption_requests" -> me in Db.sidesOf(r) || admin
        "messages" -> me in Db.sides(r.str("request_id"))
        "rescue_reports", VIEW -> true
        "reports" -> admin
        "blocks" -> r.str("blocker_id") == me
        "profiles" -> r.str("id") == me || admin
        "adoption_forms" -> me in Db.sides(r.str("request_id")) || admin
        "adopter_ids" -> r.str("user_id") == me || Db.ownerOf(r.str("request_id")) == me || admin
        else -> false // push_tokens: only through the rpcs
    }
}

/** Update / delete rule for a row the caller sees. */
private fun canWrite(t: String, r: JsonObject, me: String?, delete: Boolean): Boolean {
    val p = Db.profile(me)
    return when (t) {
        "animals" -> r.str("owner_id") == me
        "adoption_requests" -> !delete && Db.animal(r.str("animal_id"))?.str("owner_id") == me
        "rescue_reports" -> !delete && (r.str("reporter_id") == me || p?.bool("is_admin") == true ||
            p?.str("kind") in setOf("rescuer", "shelter") && p?.str("verify_status") == "approved")
        "blocks" -> delete && r.str("blocker_id") == me
        "adoption_forms" -> me in Db.sides(r.str("request_id")) || Db.isAdmin(me)
        "adopter_ids" -> delete && canSee(t, r, me)
        else -> false
    }
}

/** Insert rule: returns the row with its owner column filled in, or refuses. */
private fun checkInsert(t: String, g: JsonObject, me: String?): JsonObject {
    if (me == null) throw denied(null, "sign in first")
    if (Db.banned(me)) throw denied(me, "banned")
    val owner = OWNER[t]
    val row = if (owner != null && g[owner] == null) g.with(owner to me) else g
    if (owner != null && row.str(owner) != me) throw denied(me, "$owner must be the caller")
    val ok = when (t) {
        "adoption_requests" -> Db.animal(row.str("animal_id")).let { it != null && canSee("animals", it, me) && it.str("owner_id") != me }
        // A block between the request's two sides, either way, stops their messages.
        "messages" -> Db.sides(row.str("request_id")).toSet().let { s ->
            me in s && Db.table("blocks").none { setOf(it.str("blocker_id"), it.str("blocked_id")) == s } }
        "adoption_forms" -> me in Db.sides(row.str("request_id")) || Db.isAdmin(me)
        else -> owner != null
    }
    if (!ok) throw denied(me)
    return row
}

private fun text(e: JsonElement?) = (e as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content

/** One PostgREST filter `column=op.value`. As in SQL, a null never matches eq, neq, ilike or in. */
private fun filterOf(col: String, expr: String): (JsonObject) -> Boolean {
    val v = expr.substringAfter('.')
    val test: (String?) -> Boolean = when (expr.substringBefore('.')) {
        "eq" -> { x -> x == v }
        "neq" -> { x -> x != null && x != v }
        // % and * match any run of characters, _ any one character; case is ignored.
        "ilike" -> Regex(v.map { when (it) { '%', '*' -> ".*"; '_' -> "."; else -> Regex.escape(it.toString()) } }.joinToString(""),
            setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)).let { re -> { x -> x != null && re.matches(x) } }
        "in" -> v.removePrefix("(").removeSuffix(")").split(',').map { it.trim().removeSurrounding("\"") }.toSet().let { set -> { x -> x in set } }
        "is" -> when (v) {
            "null" -> { x -> x == null }
            "true", "false" -> { x -> x == v }
            else -> throw pgFail(400, "PGRST100", "bad is.$v")
        }
        else -> throw pgFail(400, "PGRST100", "unsupported filter $col=$expr")
    }
    return { r -> test(text(r[col])) }
}

/** `order=a.desc,b.asc.nullsfirst`; nulls come last ascending and first descending unless told; numbers compare as numbers. */
private fun orderOf(spec: String, check: (String) -> String): Comparator<JsonObject> = spec.split(',').map { term ->
    val parts = term.split('.')
    val col = check(parts[0])
    val desc = "desc" in parts
    val nullsFirst = if ("nullsfirst" in parts) true else if ("nullslast" in parts) false else desc
    Comparator<JsonObject> { a, b ->
        val x = (a[col] as? JsonPrimitive)?.takeUnless { it is JsonNull }
        val y = (b[col] as? JsonPrimitive)?.takeUnless { it is JsonNull }
        if (x == null || y == null) return@Comparator if (x == y) 0 else if ((x == null) == nullsFirst) -1 else 1
        val c = if (x.isString || y.isString) x.content.compareTo(y.content) else x.content.toDouble().compareTo(y.content.toDouble())
        if (desc) -c else c
    }
}.reduce { a, b -> a.then(b) }

internal fun rest(r: Req): Reply {
    val t = r.path[2]
    val me = r.me
    val cols = if (t == VIEW) VIEW_COLUMNS else COLUMNS[t]?.keys ?: throw pgFail(404, "PGRST205", "Could not find the table 'public.$t' in the schema cache")
    fun check(c: String) = c.also { if (it !in cols) throw pgFail(400, "42703", "column $t.$it does not exist") }
    fun known(row: JsonObject) = row.also { it.keys.forEach { c -> if (c !in cols) throw pgFail(400, "PGRST204", "Could not find the '$c' column of '$t' in the schema cache") } }
    val filters = r.query.filter { it.first !in setOf("select", "order", "limit", "columns", "on_conflict") }.map { (c, e) -> filterOf(check(c), e) }
    val select = r.param("select")?.takeIf { it != "*" }?.split(',')?.map { check(it.trim()) }
    fun project(row: JsonObject) = if (select == null) row else JsonObject(select.associateWith { row[it] ?: JsonNull })
    fun matching() = (if (t == VIEW) publicProfiles() else Db.table(t)).filter { row -> canSee(t, row, me) && filters.all { it(row) } }
    // Prefer: return=representation gives the rows back, else no body.
    fun done(rows: List<JsonObject>, status: Int) =
        if ("return=representation" in r.header("Prefer").orEmpty()) Reply(status, JsonArray(rows.map(::project))) else Reply(if (status == 201) 201 else 204)

    return when (r.method) {
        "GET" -> {
            var rows = matching()
            r.param("order")?.let { rows = rows.sortedWith(orderOf(it, ::check)) }
            r.param("limit")?.let { rows = rows.take(it.toInt()) }
            // Reading a request's messages marks the other side's ones as read for the reader.
            if (t == "messages") rows.filter { it.str("sender_id") != me && it["read_at"] is JsonNull }
                .forEach { Db.replace(t, it, it.with("read_at" to Db.now())) }
            Reply(200, JsonArray(rows.map(::project)))
        }
        "POST" -> {
            val given = when (val j = r.json()) { is JsonArray -> j.map { known(it.jsonObject) }; is JsonObject -> listOf(known(j)); else -> throw pgFail(400, "PGRST102", "no rows") }
            // Upsert: Prefer resolution=merge-duplicates, matched on on_conflict (default: the table's key).
            val merge = "resolution=merge-duplicates" in r.header("Prefer").orEmpty()
            val key = r.param("on_conflict")?.split(',') ?: if (t == "adoption_forms") listOf("request_id") else listOf("id")
            val before = Db.table(t).toList()
            try {
                done(given.map { g ->
                    val old = if (merge) Db.table(t).find { row -> key.all { row[it] == g[it] } } else null
                    if (old != null) {
                        if (!canSee(t, old, me) || !canWrite(t, old, me, false)) throw denied(me)
                        Db.replace(t, old, JsonObject(old + g))
                    } else {
                        val row = Db.newRow(t, checkInsert(t, g, me))
                        for (u in listOf(listOf("id")) + listOfNotNull(UNIQUE[t]))
                            if (Db.table(t).any { o -> u.all { o[it] == row[it] } })
                                throw pgFail(409, "23505", "duplicate key value violates unique constraint \"${t}_${u.joinToString("_")}_key\"")
                        Db.add(t, row)
                    }
                }, 201)
            } catch (f: Fail) { // all rows or none
                Db.table(t).apply { clear(); addAll(before) }
                throw f
            }
        }
        "PATCH" -> {
            val patch = known(r.obj())
            val rows = matching()
            if (rows.any { !canWrite(t, it, me, false) }) throw denied(me)
            done(rows.map { Db.replace(t, it, JsonObject(it + patch)) }, 200)
        }
        "DELETE" -> {
            val rows = matching()
            if (rows.any { !canWrite(t, it, me, true) }) throw denied(me)
            Db.table(t).removeAll { row -> rows.any { it === row } }
            done(rows, 200)
        }
        else -> throw pgFail(405, "PGRST117", "unsupported method ${r.method}")
    }
}
