/*
 * Repo is one object that wraps the shared `supabase` client, so each app screen reads and writes
 * data through these suspend calls. Reads use Postgrest `select` with filters and decode the rows
 * into model types. Writes either go straight to a table or call a named RPC with a JSON object
 * whose keys start with `p_`. Files live in Storage buckets and are reached through public URLs,
 * or through signed URLs that last five minutes. The deletion helpers remove Storage objects first
 * and their database rows after.
 */
package com.quaredex.app

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage
import io.ktor.http.ContentType
import kotlin.time.Duration.Companion.minutes
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Thin data layer over Supabase. */
object Repo {

    // ── me ─────────────────────────────────────────────────────────────────
    suspend fun myProfile(): Profile =
        supabase.postgrest.rpc("ensure_profile").decodeAs()

    // ── animals ────────────────────────────────────────────────────────────
    suspend fun animals(species: String?, city: String): List<Animal> =
        supabase.from("animals").select {
            // All conditions in this block are ANDed. A null species adds no species filter, and a
            // blank city adds no city filter. Otherwise the city is trimmed and wrapped for a
            // case-insensitive substring match, so " Bandung " becomes "%Bandung%".
            filter {
                eq("status", "available")
                species?.let { eq("species", it) }
                if (city.isNotBlank()) ilike("city", "%${city.trim()}%")
            }
            // Newest listings come first, and the limit below keeps only the 60 newest matches.
            order("created_at", Order.DESCENDING)
            limit(60)
        }.decodeList()

    suspend fun myAnimals(uid: String?): List<Animal> =
        supabase.from("animals").select {
            // A null uid throws a NullPointerException here, before any request is sent.
            filter { eq("owner_id", uid!!) }
            order("created_at", Order.DESCENDING)
        }.decodeList()

    /**
     * An empty id list returns at once, with no network call. There is no order clause, so the
     * rows come back in whatever order the server returns them.
     */
    suspend fun animalsByIds(ids: List<String>): List<Animal> =
        if (ids.isEmpty()) emptyList() else supabase.from("animals").select {
            filter { isIn("id", ids) }
        }.decodeList()

    /**
     * This uses the same empty-list short cut as animalsByIds, but reads from public_profiles.
     */
    suspend fun profilesByIds(ids: List<String>): List<PublicProfile> =
        if (ids.isEmpty()) emptyList() else supabase.from("public_profiles").select {
            filter { isIn("id", ids) }
        }.decodeList()

    // Public shape of one person's profile, or null when none comes back.
    suspend fun publicProfile(id: String): PublicProfile? =
        supabase.from("public_profiles").select { filter { eq("id", id) } }
            .decodeList<PublicProfile>().firstOrNull()

    suspend fun addAnimal(a: AnimalInsert) {
        // The single row is wrapped in a list because insert takes a collection.
        supabase.from("animals").insert(listOf(a))
    }

    suspend fun setAnimalStatus(id: String, status: String) {
        // Only the status column changes. The value is passed through as given, with no check in
        // this code.
        supabase.from("animals").update({ set("status", status) }) {
            filter { eq("id", id) }
        }
    }

    suspend fun deleteAnimal(id: String) {
        // Rows are deleted by id alone. Any ownership check is not done here.
        supabase.from("animals").delete { filter { eq("id", id) } }
    }

    // ── adoption requests ──────────────────────────────────────────────────
    suspend fun myRequests(uid: String?): List<AdoptionRequest> =
        supabase.from("adoption_requests").select {
            // A null uid throws before the query runs. Results come back newest first.
            filter { eq("requester_id", uid!!) }
            order("created_at", Order.DESCENDING)
        }.decodeList()

    suspend fun requestsForAnimals(animalIds: List<String>): List<AdoptionRequest> =
        if (animalIds.isEmpty()) emptyList() else supabase.from("adoption_requests").select {
            // The owner's side uses this: pass the ids of several animals to get all their
            // requests in one query, newest first.
            filter { isIn("animal_id", animalIds) }
            order("created_at", Order.DESCENDING)
        }.decodeList()

    suspend fun requestById(id: String): AdoptionRequest? =
        supabase.from("adoption_requests").select {
            // This returns null when no row has this id.
            filter { eq("id", id) }
        }.decodeList<AdoptionRequest>().firstOrNull()

    suspend fun existingRequest(animalId: String?, uid: String?): AdoptionRequest? =
        supabase.from("adoption_requests").select {
            // The animal and the requester must both match. Either argument being null throws. If
            // several rows match, only the first is returned.
            filter { eq("animal_id", animalId!!); eq("requester_id", uid!!) }
        }.decodeList<AdoptionRequest>().firstOrNull()

    suspend fun addRequest(r: AdoptionInsert) {
        // The insert wraps one row in a list, the same as addAnimal.
        supabase.from("adoption_requests").insert(listOf(r))
    }

    suspend fun setRequestStatus(id: String, status: String) {
        // Only the status column changes. The new value is not validated here.
        supabase.from("adoption_requests").update({ set("status", status) }) {
            filter { eq("id", id) }
        }
    }

    // ── messages ───────────────────────────────────────────────────────────
    suspend fun messages(requestId: String?): List<Message> =
        supabase.from("messages").select {
            // A null requestId throws before the query runs.
            filter { eq("request_id", requestId!!) }
            // The newest 300 by id, handed back oldest first.
            order("id", Order.DESCENDING)
            // Example: a thread with 350 messages fetches the 300 highest ids, and reversed() puts
            // them in ascending id order. The 50 lowest ids are left out.
            limit(300)
        }.decodeList<Message>().reversed()

    suspend fun sendMessage(m: MessageInsert) {
        // The message row is inserted as given. Fields like its id come from the MessageInsert or
        // the server.
        supabase.from("messages").insert(listOf(m))
    }

    // One row per adoption request I am part of, with its last message and my unread count.
    suspend fun conversations(): List<Conversation> =
        supabase.postgrest.rpc("my_conversations").decodeList()

    // ── rescue reports ─────────────────────────────────────────────────────
    suspend fun rescues(): List<Rescue> =
        supabase.from("rescue_reports").select {
            // Every status except "hidden" is included.
            filter { neq("status", "hidden") }
            order("created_at", Order.DESCENDING)
            // Rows are ordered newest first, and only the 80 newest are kept.
            limit(80)
        }.decodeList()

    suspend fun addRescue(r: RescueInsert) {
        // The rescue report is inserted as one row in a list.
        supabase.from("rescue_reports").insert(listOf(r))
    }

    suspend fun setRescueStatus(id: String, status: String, handler: String?) {
        supabase.from("rescue_reports").update({
            set("status", status)
            // A null handler leaves handler_id as it is instead of clearing it. So this call can
            // set a handler but never remove one.
            handler?.let { set("handler_id", it) }
        }) { filter { eq("id", id) } }
    }

    // ── articles ───────────────────────────────────────────────────────────
    suspend fun articles(): List<Article> =
        supabase.from("articles").select {
            // Articles are sorted ascending by their sort column, with no limit.
            order("sort", Order.ASCENDING)
        }.decodeList()

    // ── reports ────────────────────────────────────────────────────────────
    suspend fun report(r: ReportInsert) {
        // The report is inserted as one row in a list.
        supabase.from("reports").insert(listOf(r))
    }

    // ── blocks ─────────────────────────────────────────────────────────────
    suspend fun block(me: String, other: String) {
        // BlockInsert takes its arguments by position. Direction matters, because unblock removes
        // only the row where me is the blocker and other is the blocked user.
        supabase.from("blocks").insert(listOf(BlockInsert(me, other)))
    }

    suspend fun unblock(me: String, other: String) {
        // Both columns must match, so a block made by the other user is left in place.
        supabase.from("blocks").delete { filter { eq("blocker_id", me); eq("blocked_id", other) } }
    }

    suspend fun blockedIds(me: String?): List<String> =
        supabase.from("blocks").select {
            // A null `me` throws. Only the blocked ids are kept from each row.
            filter { eq("blocker_id", me!!) }
        }.decodeList<BlockRow>().map { it.blockedId }

    // Send the identity payload.
    suspend fun submitVerification(
        kind: String, phone: String, city: String, link: String,
        name: String, selfiePath: String, link2: String = "", proofPath: String = "",
    ) {
        // All eight parameters are always sent. When link2 and proofPath are left at their
        // defaults, they go out as empty strings, not as missing keys.
        supabase.postgrest.rpc("submit_verification", buildJsonObject {
            put("p_kind", kind)
            put("p_phone", phone)
            put("p_city", city)
            put("p_link", link)
            put("p_name", name)
            put("p_selfie_path", selfiePath)
            put("p_link2", link2)
            put("p_proof_path", proofPath)
        })
    }

    // Hapus akun & semua datanya. Kalau langkah terakhir gagal, penanda
    // penghapusan dibatalkan lalu errornya dilempar ulang.
    suspend fun deleteMyAccount() {
        // A failure here is ignored, and deletion goes on anyway.
        runCatching { supabase.postgrest.rpc("begin_account_deletion") }
        // Berkas dokumen adopter dibuang via Storage dulu, baru baris databasenya.
        runCatching {
            // If there is no signed-in user, openAdopterIds throws. If any file delete fails, the
            // remaining files in the loop are skipped. Both cases are swallowed, and the final RPC
            // still runs.
            openAdopterIds().forEach { deleteAdopterId(it.path) }
        }
        // Only this step's failure reaches the caller.
        runCatching { supabase.postgrest.rpc("delete_my_account") }
            .onFailure {
                // Any failure of the cancel call is swallowed, so the error rethrown below is
                // always the one from delete_my_account.
                runCatching { supabase.postgrest.rpc("cancel_account_deletion") }
                throw it
            }
    }

    // ── admin verification queue ───────────────────────────────────────────
    suspend fun pendingProfiles(): List<Profile> =
        supabase.from("profiles").select {
            // The oldest pending profiles come first, so the queue is worked through in arrival
            // order.
            filter { eq("verify_status", "pending") }
            order("created_at", Order.ASCENDING)
        }.decodeList()

    // Already-decided entries that still hold a selfie.
    suspend fun decidedWithSelfie(): List<Profile> =
        supabase.from("profiles").select {
            filter {
                // Rows with an empty selfie_path are excluded, and so are those still pending.
                neq("selfie_path", "")
                neq("verify_status", "pending")
            }
        }.decodeList()

    suspend fun reviewVerification(userId: String, approve: Boolean) {
        supabase.postgrest.rpc("admin_review_verification", buildJsonObject {
            // The same RPC handles both outcomes. The boolean decides between approve and reject.
            put("p_user", userId); put("p_approve", approve)
        })
    }

    suspend fun confirmSelfieDeleted(userId: String) {
        // This only records the deletion through RPC. The Storage object itself is removed by
        // deleteSelfie.
        supabase.postgrest.rpc("confirm_selfie_deleted", buildJsonObject {
            put("p_user", userId)
        })
    }

    // ── admin: reports ─────────────────────────────────────────────────────
    suspend fun openReports(): List<ReportRow> =
        supabase.from("reports").select {
            // The query has no status filter, so the 100 oldest reports come back whatever their
            // state.
            order("created_at", Order.ASCENDING)
            limit(100)
        }.decodeList()

    suspend fun closeReport(id: String) {
        // Reports are closed through an RPC, not a direct table update.
        supabase.postgrest.rpc("admin_close_report", buildJsonObject { put("p_report", id) })
    }

    // ── admin: listings + accounts ─────────────────────────────────────────
    suspend fun adminAnimalStatus(id: String, status: String) {
        supabase.postgrest.rpc("admin_set_animal_status", buildJsonObject {
            // Unlike setAnimalStatus, this goes through an admin RPC rather than a table update.
            put("p_animal", id); put("p_status", status)
        })
    }

    suspend fun adminBan(userId: String, banned: Boolean) {
        // One call covers both ban and unban, chosen by the boolean.
        supabase.postgrest.rpc("admin_set_banned", buildJsonObject {
            put("p_user", userId); put("p_banned", banned)
        })
    }

    // ── storage: avatars ───────────────────────────────────────────────────
    // Public object URL.
    fun avatarUrl(path: String): String = supabase.storage["avatars"].publicUrl(path)

    // ── extras ──
    // age/avatar NULL dikirim sebagai null untuk kosongkan.
    suspend fun setExtras(age: Int?, avatar: String?) {
        // The RPC always receives both keys, even when a value is null.
        supabase.postgrest.rpc("set_my_extras", buildJsonObject {
            put("p_age", age); put("p_avatar", avatar)
        })
    }

    suspend fun deleteAvatar(path: String) {
        // A failure is swallowed and nothing is reported. Contrast deleteSelfie and deleteProof,
        // which return whether the delete worked.
        runCatching { supabase.storage["avatars"].delete(path) }
    }

    // Public object URLs.
    fun animalPhotoUrl(path: String): String =
        supabase.storage["animal-photos"].publicUrl(path)
    /**
     * This builds the URL string without a suspend call or network request.
     */
    fun rescuePhotoUrl(path: String): String =
        supabase.storage["rescue-photos"].publicUrl(path)

    // Generic JPEG upload; an existing object is not overwritten.
    suspend fun uploadJpeg(bucket: String, path: String, bytes: ByteArray) {
        supabase.storage[bucket].upload(path, bytes) {
            // If an object already exists at this path, the upload fails and the exception reaches
            // the caller. Callers therefore need paths that have not been used before.
            upsert = false
            contentType = ContentType.Image.JPEG
        }
    }

    suspend fun setProfile(p: Profile) {
        supabase.postgrest.rpc("set_my_profile", buildJsonObject {
            // All eight profile fields are sent on every call, so the RPC always gets a full set,
            // not only the changed fields.
            put("p_gender", p.gender)
            put("p_gender_public", p.genderPublic)
            put("p_fb", p.contactFb)
            put("p_ig", p.contactIg)
            put("p_wa", p.contactWa)
            put("p_vis_fb", p.visFb)
            put("p_vis_ig", p.visIg)
            put("p_vis_wa", p.visWa)
        })
    }

    suspend fun setDetails(name: String, city: String, bio: String) {
        supabase.postgrest.rpc("set_my_details", buildJsonObject {
            // Name, city and bio are always sent together.
            put("p_name", name); put("p_city", city); put("p_bio", bio)
        })
    }

    // Animals the owner still has available.
    suspend fun availableAnimalsOf(uid: String?): List<Animal> =
        supabase.from("animals").select {
            // This is the owner's listings limited to the "available" status. A null uid throws.
            filter { eq("owner_id", uid!!); eq("status", "available") }
            order("created_at", Order.DESCENDING)
            // Only the 30 newest are returned.
            limit(30)
        }.decodeList()

    // Granted contacts of a user; empty Contacts when none come back.
    suspend fun contacts(userId: String): Contacts {
        val res = supabase.postgrest.rpc("get_contacts", buildJsonObject {
            put("p_user", userId)
        })
        // An RPC that returns no rows gives a default Contacts() instead of null.
        return res.decodeList<Contacts>().firstOrNull() ?: Contacts()
    }

    suspend fun setKind(kind: String) {
        // The kind value is passed through to the RPC without any check here.
        supabase.postgrest.rpc("set_my_kind", buildJsonObject {
            put("p_kind", kind)
        })
    }

    // ── proof (keterangan) ───────────────────────────────────────────────────
    // Signed URL berlaku 5 menit.
    suspend fun proofUrl(path: String): String =
        supabase.storage["verification-proofs"].createSignedUrl(path, 5.minutes)

    // Lapor true/false apakah penghapusan berhasil.
    suspend fun deleteProof(path: String): Boolean =
        runCatching { supabase.storage["verification-proofs"].delete(path) }.isSuccess

    suspend fun confirmProofDeleted(userId: String) {
        // This is the record-keeping step paired with deleteProof. It does not touch Storage
        // itself.
        supabase.postgrest.rpc("confirm_proof_deleted", buildJsonObject { put("p_user", userId) })
    }

    // ── identity (selfie) ──────────────────────────────────────────────────
    // Signed URL berlaku 5 menit.
    suspend fun selfieUrl(path: String): String =
        supabase.storage["verification-selfies"].createSignedUrl(path, 5.minutes)

    // Lapor true/false apakah penghapusan berhasil.
    suspend fun deleteSelfie(path: String): Boolean =
        runCatching { supabase.storage["verification-selfies"].delete(path) }.isSuccess

    // ── push ───────────────────────────────────────────────────────────────
    suspend fun registerPush(token: String) {
        // The same token string is used by unregisterPush to remove it.
        supabase.postgrest.rpc("register_push", buildJsonObject { put("p_token", token) })
    }

    suspend fun unregisterPush(token: String) {
        // This removes the registration that registerPush added for this token.
        supabase.postgrest.rpc("unregister_push", buildJsonObject { put("p_token", token) })
    }

    // ── adopter ID images ──────────────────────────────────────────────────
    // My adopter ID images still stored.
    suspend fun openAdopterIds(): List<AdopterId> =
        supabase.from("adopter_ids").select {
            // The current user is read when the call is made. If nobody is signed in, the !!
            // throws.
            filter { eq("user_id", supabase.auth.currentUserOrNull()!!.id) }
        }.decodeList()

    suspend fun deleteAdopterId(path: String) {
        // Unlike deleteAvatar, a failure here propagates to the caller.
        supabase.storage["adopter-ids"].delete(path)
    }

    // The ID image of one request goes from storage, then its row.
    suspend fun purgeAdopterId(requestId: String) {
        // If any Storage delete throws, the row delete below never runs. The rows then stay
        // listed, and a later call can retry.
        supabase.from("adopter_ids").select { filter { eq("request_id", requestId) } }
            .decodeList<AdopterId>().forEach { deleteAdopterId(it.path) }
        // The rows are removed only after every listed file has been deleted.
        supabase.from("adopter_ids").delete { filter { eq("request_id", requestId) } }
    }

    // ── adoption forms ─────────────────────────────────────────────────────
    // Signed URL valid 5 minutes.
    suspend fun formSignedUrl(path: String): String =
        supabase.storage["adoption-forms"].createSignedUrl(path, 5.minutes)

    // ── admin: forms and adopter ID images ─────────────────────────────────
    suspend fun allForms(): List<AdoptionForm> = supabase.from("adoption_forms").select().decodeList()

    /**
     * Every row of adopter_ids is selected, with no filter, order or limit.
     */
    suspend fun allAdopterIds(): List<AdopterId> = supabase.from("adopter_ids").select().decodeList()

    /**
     * An empty list returns with no request. Otherwise the rows come back in the server's order.
     */
    suspend fun requestsByIds(ids: List<String>): List<AdoptionRequest> =
        if (ids.isEmpty()) emptyList() else supabase.from("adoption_requests").select {
            filter { isIn("id", ids) }
        }.decodeList()
}
