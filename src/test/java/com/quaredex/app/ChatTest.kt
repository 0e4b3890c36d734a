/*
 * Tests the messages tab between two accounts. seed() makes an owner with cat listings and a
 * second account that asks to adopt each one. relaunch() closes the activity, signs in and starts
 * a new one, so each side sees its own inbox. The tests walk screens by visible text and check the
 * results against LocalBackend rows and storage objects, reading JSON fields through s().
 */
package com.quaredex.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import backend.LocalBackend
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatTest : AppTest() {
    /** a@ owns the animals, b@ asks to adopt each and stays signed in. */
    private fun seed(vararg names: String): Pair<Profile, Profile> = runBlocking {
        val a = account("a@t.io")
        names.forEach { Repo.addAnimal(AnimalInsert(a.id, it, "cat", "", "unknown", false, false, "", "", emptyList())) }
        // The animals are read back so that the requests use the ids the backend gave them.
        val animals = Repo.myAnimals(a.id)
        val b = account("b@t.io")
        // These requests are made as b, since account() has just signed b in.
        animals.forEach { Repo.addRequest(AdoptionInsert(it.id, b.id, "نفسي أتبنّاه")) }
        a to b
    }
    /**
     * The running activity is closed before the account changes, so the new launch starts under
     * the new session.
     */
    private fun relaunch(email: String) { scenario?.close(); signIn(email); launch() }
    /**
     * Waits for each label before tapping it, because each tap loads the next screen.
     */
    private fun open(vararg path: String) = path.forEach { waitText(it); click(it) }
    private fun send(s: String) {
        ui.onNodeWithText("اكتب رسالة").performTextInput(s); click("ابعت")
        // The send button turning disabled is taken as the sign that the send went through.
        // runCatching turns the failing assertion into another poll of waitUntil.
        ui.waitUntil(15_000) { runCatching { ui.onNodeWithText("ابعت").assertIsNotEnabled() }.isSuccess }
    }
    /**
     * Finds the screen's scrolling list as the node that has a scroll action.
     */
    private fun list() = ui.onNode(hasScrollAction())
    /**
     * Throws if the key is missing, so a renamed column fails loudly.
     */
    private fun JsonObject.s(k: String) = get(k)!!.jsonPrimitive.content

    @Test fun inboxAcceptsOneDeclinesOtherAndPurgesOnlyItsId() {
        val (_, b) = seed("مشمش", "لوز")
        runBlocking {
            // For each request, uploads an ID object under the adopter's id and inserts an
            // adopter_ids row that links the request, the user and that path.
            Repo.myRequests(b.id).forEach { r ->
                supabase.storage["adopter-ids"].upload("${b.id}/${r.id}.jpg", byteArrayOf(1, 2))
                supabase.from("adopter_ids").insert(listOf(AdopterId(r.id, b.id, "${b.id}/${r.id}.jpg")))
            }
        }
        relaunch("a@t.io")
        open("الرسايل", "طلبات ليا")
        waitText("عايز يتبنّى")
        // Scrolling to each title checks that both requests are listed, because
        // performScrollToNode fails when no match exists.
        listOf("عايز يتبنّى لوز", "عايز يتبنّى مشمش").forEach { list().performScrollToNode(hasText(it, substring = true)) }
        // Two accept buttons exist and the first is tapped, so which request gets accepted depends
        // on list order. The checks below find the accepted id from the stored statuses.
        list().performScrollToNode(hasText("موافقة")); ui.onAllNodesWithText("موافقة")[0].performClick(); waitText("وافقت")
        list().performScrollToNode(hasText("اعتذار")); click("اعتذار"); waitText("اعتذرت")
        val status = LocalBackend.rows("adoption_requests").associate { it.s("id") to it.s("status") }
        // Exactly one request must be accepted; the other must be the single declined one.
        val kept = status.filterValues { it == "accepted" }.keys.single()
        assertEquals("declined", status.filterKeys { it != kept }.values.single())
        // Only the declined request's ID row and ID object are purged; the accepted one keeps
        // both.
        assertEquals(listOf(kept), LocalBackend.rows("adopter_ids").map { it.s("request_id") })
        assertEquals(setOf("${b.id}/$kept.jpg"), LocalBackend.objects("adopter-ids").keys)
        relaunch("b@t.io")
        open("الرسايل", "طلباتي")
        // The adopter's own list shows both outcomes.
        waitText("اتقبل الطلب"); waitText("الطلب اتعتذر عنه")
    }

    @Test fun conversationsShowLastMessageAndUnreadUntilOpened() {
        val (a, b) = seed("مشمش")
        val r = runBlocking { Repo.myRequests(b.id).single() }
        runBlocking { Repo.sendMessage(MessageInsert(r.id, b.id, "لسه متاح؟")) }
        signIn("a@t.io")
        // b's message is sent while b is signed in. a then signs in and replies, so a is the
        // signed-in user at launch.
        runBlocking { Repo.sendMessage(MessageInsert(r.id, a.id, "أيوه")) }
        launch()
        open("الرسايل"); waitText("إنت: أيوه")
        // The "1" is the unread count from b's message.
        assertTrue("1" in texts())
        click("إنت: أيوه"); waitText("لسه متاح؟")
        click("→"); waitText("إنت: أيوه")
        // Opening the conversation clears the unread count.
        assertFalse("1" in texts())
        relaunch("b@t.io")
        open("الرسايل"); waitText("أيوه")
        // For b, a's reply is unread and shown without the own-message prefix.
        assertTrue("1" in texts() && "إنت: أيوه" !in texts())
    }

    @Test fun aLongChatOpensWithItsNewestMessages() {
        val (_, b) = seed("مشمش")
        val r = runBlocking { Repo.myRequests(b.id).single() }
        // Inserts 301 messages in one call, past the app's paging, without going through Repo.
        runBlocking { supabase.from("messages").insert(List(301) { MessageInsert(r.id, b.id, "رسالة ${it + 1}") }) }
        launch()
        open("الرسايل", "طلباتي", "محادثة")
        // waitText matches substrings, so this passes on any number starting with 2, such as 299.
        // The scroll then proves that 301, the newest, is in the list.
        waitText("رسالة 2")
        list().performScrollToNode(hasText("رسالة 301"))
    }

    @Test fun chatBothWaysInOrderThenReportAndBlockTheOtherSide() {
        val (a, b) = seed("مشمش")
        relaunch("a@t.io")
        open("الرسايل", "طلبات ليا", "محادثة")
        send("أهلا بيك")
        click("بلّغ"); waitText("اتبعت البلاغ للإدارة.")
        relaunch("b@t.io")
        open("الرسايل", "طلباتي", "محادثة")
        waitText("أهلا بيك"); send("شكرا"); send("امتى أجي؟")
        val t = texts()
        // texts() lists the screen top to bottom, so rising indexes mean the messages show in the
        // order they were sent.
        assertTrue(t.indexOf("أهلا بيك") < t.indexOf("شكرا") && t.indexOf("شكرا") < t.indexOf("امتى أجي؟"))
        click("احظر"); waitText("المحادثات")
        // The report is from a against b, and the block is from b against a.
        assertEquals(listOf(a.id to b.id), LocalBackend.rows("reports").map { it.s("reporter_id") to it.s("target_id") })
        assertEquals(listOf(b.id to a.id), LocalBackend.rows("blocks").map { it.s("blocker_id") to it.s("blocked_id") })
        // The block stops messages either way until it is lifted.
        fun refused(s: String) { ui.onNodeWithText("اكتب رسالة").performTextInput(s); click("ابعت"); waitText("مش مسموح لك تعمل ده.") }
        // After b's block, b's own sends are refused; the next line shows the same for a.
        open("طلباتي", "محادثة"); refused("ليه؟")
        relaunch("a@t.io"); open("الرسايل", "طلبات ليا", "محادثة"); refused("ليه حظرتيني؟")
        // Lifting the block needs b as the blocker; a is then signed back in without a relaunch.
        // The text refused earlier is still in the field, so tapping send again resends it.
        signIn("b@t.io"); runBlocking { Repo.unblock(b.id, a.id) }; signIn("a@t.io")
        click("ابعت"); ui.waitUntil(15_000) { LocalBackend.rows("messages").any { it.s("body") == "ليه حظرتيني؟" } }
        // Four messages: a's greeting, b's two and a's resent one. The refused attempts were not
        // stored.
        assertEquals(4, LocalBackend.rows("messages").size)
    }

    @Test fun refusedSendShowsFriendlyMessageAndKeepsText() {
        val (_, b) = seed("مشمش")
        account("admin@t.io", admin = true)
        relaunch("b@t.io")
        open("الرسايل", "طلباتي", "محادثة"); waitText("ابدأ الكلام")
        // The session changes under the open chat, so the ban takes effect without reloading the
        // screen.
        signIn("admin@t.io"); runBlocking { Repo.adminBan(b.id, true) }; signIn("b@t.io")
        ui.onNodeWithText("اكتب رسالة").performTextInput("مرحبا"); click("ابعت")
        waitText("مش مسموح لك تعمل ده.")
        // The typed text survives the refusal.
        ui.onNodeWithText("مرحبا").assertExists()
    }
}
