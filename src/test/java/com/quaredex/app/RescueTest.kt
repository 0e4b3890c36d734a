/*
 * Tests the rescue and guide tabs. Reports are seeded through Repo as the signed-in account, and
 * Robolectric shadows supply the phone location and capture the started map intent. The tests
 * check that the list is ordered by distance, then urgency, with rescued reports last. They also
 * check who gets the claim and rescued buttons, reports sent to admins, and articles opening one
 * at a time. Results are read from LocalBackend rows by note.
 */
package com.quaredex.app

import android.graphics.Bitmap
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import backend.LocalBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A very tall screen, so all reports can be on screen together for texts() to read.
 */
@Config(qualifiers = "h2000dp")
class RescueTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seed(note: String, lat: Double?, lon: Double?, urgency: String = "normal") = runBlocking {
        // The report belongs to the signed-in profile; the coordinates may be null.
        Repo.addRescue(RescueInsert(Repo.myProfile().id, "", lat, lon, "", note, urgency))
    }

    private fun type(label: String, text: String) = ui.onNodeWithText(label).performTextInput(text)

    private fun tab(label: String) { waitText(label); click(label) }

    /**
     * Returns the given notes in screen order.
     */
    private fun notes(vararg n: String) = texts().filter { it in n }

    /**
     * The stored report row with that note; throws unless exactly one matches.
     */
    private fun status(note: String) = LocalBackend.rows("rescue_reports").single { it["note"]!!.jsonPrimitive.content == note }

    @Test fun newReportsListNearestThenUrgencyAndRescuedLast() {
        // The far report at 31,31 belongs to another account and is urgent.
        account("far@x.eg"); seed("far", 31.0, 31.0, "urgent")
        val me = account("me@x.eg")
        runBlocking { Repo.setKind("rescuer") } // not verified: may not claim
        // The phone sits one degree of latitude south of the far report, which is about 111.2 km,
        // the distance checked later.
        placePhone(30.0, 31.0)
        val jpg = File(app.cacheDir, "cat.jpg").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        launch(); tab("الإنقاذ"); waitText("far")
        fun new(urgency: String, note: String, then: () -> Unit) {
            click("بلّغ عن حيوان محتاج مساعدة"); waitText("ابعت البلاغ")
            // Sending stays disabled until an urgency and a note are given.
            ui.onNodeWithText("ابعت البلاغ").assertIsNotEnabled()
            click(urgency); type("ملاحظة (الحالة، مكان بالظبط)", note); then()
            ui.onNodeWithText("ابعت البلاغ").assertIsEnabled().performClick(); waitText("بلاغات الإنقاذ"); waitText(note)
        }
        new("عاجل", "urgent-cat") {
            click("ضيف صورة"); click("تمام")
            answerPicker(jpg)
            type("المنطقة / المدينة", "شبرا")
        }
        new("متوسط", "gps-dog") { click("حدد موقعي الحالي"); waitText("تم تحديد موقعك.") }
        new("عادي", "area-cat") { type("المنطقة / المدينة", "الدقي") }
        // gps-dog at 0.0 km comes first, then far at 111.2 km. The two with no coordinates follow,
        // the urgent one before the normal one.
        assertEquals(listOf("gps-dog", "far", "urgent-cat", "area-cat"), notes("gps-dog", "far", "urgent-cat", "area-cat"))
        waitText("111.2 كم"); waitText("0.0 كم")
        val photo = LocalBackend.objects("rescue-photos").keys.single()
        // The photo is stored under the reporter's id.
        assert(photo.startsWith(me.id + "/")) { photo }
        assertEquals(photo, status("urgent-cat")["photo_path"]!!.jsonPrimitive.content)
        // An unverified rescuer gets no claim button.
        assertFalse("أنا رايح" in texts())
        // Only the viewer's own reports carry the rescued button, so index 1 is urgent-cat's
        // (gps-dog is 0). Once rescued, urgent-cat moves to the end.
        ui.onAllNodesWithText("تم الإنقاذ")[1].performClick(); waitText("اتنقذ")
        assertEquals(listOf("gps-dog", "far", "area-cat", "urgent-cat"), notes("gps-dog", "far", "urgent-cat", "area-cat"))
    }

    @Test fun verifiedRescuerOpensMapClaimsAndRescues() {
        account("rep@x.eg"); seed("dog", 30.5, 31.25)
        val res = account("res@x.eg")
        runBlocking { Repo.submitVerification("rescuer", "0100", "القاهرة", "", "منقذ", "") }
        account("admin@x.eg", admin = true); runBlocking { Repo.reviewVerification(res.id, true) }
        signIn("res@x.eg"); launch(); tab("الإنقاذ"); waitText("dog")
        click("الموقع")
        // The map intent is a geo URI built from the report's coordinates.
        assertEquals("geo:30.5,31.25?q=30.5,31.25", shadowOf(app).nextStartedActivity.dataString)
        click("أنا رايح"); waitText("في الطريق")
        // Claiming records the rescuer as the handler and removes the claim button.
        assertEquals(res.id, status("dog")["handler_id"]!!.jsonPrimitive.content)
        assertFalse("أنا رايح" in texts())
        click("تم الإنقاذ"); waitText("اتنقذ")
        assertEquals("rescued", status("dog")["status"]!!.jsonPrimitive.content)
    }

    @Test fun anyoneReportsARescueToTheAdmins() {
        account("rep@x.eg"); seed("cat", null, null)
        account("u@x.eg"); launch(); tab("الإنقاذ"); waitText("cat")
        // Someone who is neither the reporter nor a rescuer gets no rescued button.
        assertFalse("تم الإنقاذ" in texts())
        click("إبلاغ"); type("إيه المشكلة؟", "صورة مش حقيقية"); click("ابعت")
        waitText("وصل بلاغك للإدارة. شكرًا."); click("تمام")
        account("admin@x.eg", admin = true)
        val r = runBlocking { Repo.openReports() }.single()
        // The admin sees one open report, typed rescue, pointing at the report's id and carrying
        // the reason.
        assertEquals(listOf("rescue", status("cat")["id"]!!.jsonPrimitive.content, "صورة مش حقيقية"), listOf(r.targetType, r.targetId, r.reason))
    }

    @Test fun guideListsArticlesBySortAndOpensOneAtATime() {
        account("g@x.eg"); launch(); tab("الدليل")
        // The articles come from LocalBackend, ordered by their numeric sort field.
        val a = LocalBackend.rows("articles").sortedBy { it["sort"]!!.jsonPrimitive.content.toInt() }
            .map { it["title"]!!.jsonPrimitive.content to it["body"]!!.jsonPrimitive.content }
        waitText(a[0].first)
        // The titles on screen follow that order.
        assertEquals(a.map { it.first }, texts().filter { t -> a.any { it.first == t } })
        click(a[0].first); waitText(a[0].second)
        click(a[1].first); waitText(a[1].second)
        // Opening the second article hides the first one's body.
        assertFalse(a[0].second in texts())
    }
}
