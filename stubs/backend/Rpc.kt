// Stand-in for the Supabase backend (auth, REST, rpc, storage), which can't be had here: a small in-memory
// server (see LocalBackend.kt). This file: POST /rest/v1/rpc/{name}, each function's behaviour worked out
// from its caller in Repo.kt. Every rpc needs a signed-in caller; admin_* and confirm_* need an admin.
package backend

import kotlinx.serialization.json.*

internal fun rpc(name: String, p: JsonObject, me: String?): Reply {
    if (me == null) throw denied(null, "sign in first")
    if ((name.startsWith("admin_") || name.startsWith("confirm_")) && !Db.isAdmin(me)) throw denied(me, "admins only")
    fun arg(k: String): JsonElement = p[k] ?: JsonNull
    fun user() = p.str("p_user")
    /** Sets columns of the caller's own profile (made first if missing) from the named parameters. */
    fun mine(vararg colToParam: Pair<String, String>) {
        Db.ensureProfile(me)
        Db.setProfile(me, *colToParam.map { (col, k) -> col to arg(k) }.toTypedArray())
    }
    val result: JsonElement? = when (name) {
        "ensure_profile" -> Db.ensureProfile(me)
        "submit_verification" -> {
            mine("kind" to "p_kind", "phone" to "p_phone", "city" to "p_city", "link" to "p_link", "display_name" to "p_name",
                "selfie_path" to "p_selfie_path", "link2" to "p_link2", "proof_path" to "p_proof_path")
            Db.setProfile(me, "verify_status" to "pending"); null
        }
        // A null age clears it; a null avatar clears it to "" (Profile.avatarPath is not nullable).
        "set_my_extras" -> { Db.ensureProfile(me); Db.setProfile(me, "age" to arg("p_age"), "avatar_path" to (p.str("p_avatar") ?: "")); null }
        "set_my_profile" -> {
            mine("gender" to "p_gender", "gender_public" to "p_gender_public", "contact_fb" to "p_fb", "contact_ig" to "p_ig",
                "contact_wa" to "p_wa", "vis_fb" to "p_vis_fb", "vis_ig" to "p_vis_ig", "vis_wa" to "p_vis_wa"); null
        }
        "set_my_details" -> { mine("display_name" to "p_name", "city" to "p_city", "bio" to "p_bio"); null }
        "set_my_kind" -> { mine("kind" to "p_kind"); null }
        "begin_account_deletion" -> { Db.setProfile(me, "deleting" to true); null }
        "cancel_account_deletion" -> { Db.setProfile(me, "deleting" to false); null }
        "delete_my_account" -> { deleteAccount(me); null }
        "get_contacts" -> contacts(me, user())
        "my_conversations" -> conversations(me)
        "register_push" -> {
            val token = p.str("p_token")
            if (Db.table("push_tokens").none { it.str("user_id") == me && it.str("token") == token })
                Db.add("push_tokens", Db.newRow("push_tokens", JsonObject(mapOf("user_id" to json(me), "token" to arg("p_token")))))
            null
        }
        "unregister_push" -> { Db.table("push_tokens").removeAll { it.str("user_id") == me && it.str("token") == p.str("p_token") }; null }
        "admin_review_verification" -> { Db.setProfile(user(), "verify_status" to if (p.bool("p_approve")) "approved" else "rejected"); null }
        "admin_set_banned" -> { Db.setProfile(user(), "banned" to p.bool("p_banned")); null }
        "admin_set_animal_status" -> { Db.animal(p.str("p_animal"))?.let { Db.replace("animals", it, it.with("status" to arg("p_status"))) }; null }
        // Closing removes the report, so it leaves the admins' list.
        "admin_close_report" -> { Db.table("reports").removeAll { it.str("id") == p.str("p_report") }; null }
        "confirm_selfie_deleted" -> { Db.setProfile(user(), "selfie_path" to ""); null }
        "confirm_proof_deleted" -> { Db.setProfile(user(), "proof_path" to ""); null }
        else -> throw pgFail(404, "PGRST202", "Could not find the function public.$name in the schema cache")
    }
    return if (result == null) Reply(204) else Reply(200, result)
}

/** One row {fb, ig, wa}; each contact only when its visibility lets the caller see it (the user always sees their own):
 *  public = anyone signed in, matched = someone sharing an accepted adoption request with the user, private = nobody else. */
private fun contacts(me: String, user: String?): JsonArray {
    val p = Db.profile(user) ?: return JsonArray(emptyList())
    val matched = Db.table("adoption_requests").any { it.str("status") == "accepted" && Db.sidesOf(it).toSet() == setOf(me, user) }
    fun shown(c: String) = user == me || when (p.str("vis_$c")) { "public" -> true; "matched" -> matched; else -> false }
    return JsonArray(listOf(JsonObject(listOf("fb", "ig", "wa").associateWith { json(if (shown(it)) p.str("contact_$it").orEmpty() else "") })))
}

/** One row per adoption request the caller is in (either side), newest activity (last message, else the request) first. */
private fun conversations(me: String): JsonArray = JsonArray(Db.table("adoption_requests").filter { me in Db.sidesOf(it) }.map { req ->
    val other = Db.sidesOf(req).firstOrNull { it != me }
    val op = Db.profile(other)
    val msgs = Db.table("messages").filter { it.str("request_id") == req.str("id") }
    val last = msgs.lastOrNull() // messages are stored in id order
    (last?.str("created_at") ?: req.str("created_at").orEmpty()) to buildJsonObject {
        put("c_request", req.str("id")); put("c_animal", req.str("animal_id"))
        put("c_animal_name", Db.animal(req.str("animal_id"))?.str("name")); put("c_status", req.str("status"))
        put("c_other", other.orEmpty()); put("c_other_name", op?.str("display_name"))
        put("c_other_verified", op?.str("verify_status") == "approved")
        put("c_last_body", last?.str("body")); put("c_last_at", last?.str("created_at")); put("c_last_sender", last?.str("sender_id"))
        put("c_unread", msgs.count { it.str("sender_id") != me && it["read_at"] is JsonNull })
    }
}.sortedByDescending { it.first }.map { it.second })

/** The caller's profile, animals, requests (made or received) with their messages, blocks, push tokens,
 *  adopter_ids rows and auth user go; their sessions stop working. Storage objects stay (the app deletes its files). */
private fun deleteAccount(me: String) {
    val animals = Db.table("animals").filter { it.str("owner_id") == me }.map { it.str("id") }
    val requests = Db.table("adoption_requests").filter { it.str("requester_id") == me || it.str("animal_id") in animals }.map { it.str("id") }
    Db.table("messages").removeAll { it.str("request_id") in requests || it.str("sender_id") == me }
    Db.table("adoption_requests").removeAll { it.str("id") in requests }
    Db.table("animals").removeAll { it.str("owner_id") == me }
    Db.table("blocks").removeAll { it.str("blocker_id") == me || it.str("blocked_id") == me }
    Db.table("push_tokens").removeAll { it.str("user_id") == me }
    Db.table("adopter_ids").removeAll { it.str("user_id") == me }
    Db.table("profiles").removeAll { it.str("id") == me }
    Db.users.values.removeAll { it.id == me }
    Db.endSessions { it.user.id != me }
}
