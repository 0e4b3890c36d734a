/*
 * Robolectric Compose tests of the admin screen against LocalBackend. Each test seeds accounts,
 * rows and stored images through Repo or supabase, and opens the admin screen from the account
 * tab. It then clicks its buttons and checks the backend's rows and objects. The helpers find rows
 * by id, wait for text to disappear, and sample window pixels to confirm that seeded images are
 * drawn. The tall screen qualifier lets more of the screen fit.
 */
package com.quaredex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import backend.LocalBackend
import io.github.jan.supabase.postgrest.from
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The admin screen: who reaches it, the verification queue, reports, leftover ID images, forms. */
@Config(qualifiers = "h1400dp")
class AdminTest : AppTest() {
    /**
     * Takes the first row whose id column equals id and throws if there is none; col reads one
     * column from it as a string.
     */
    private fun row(table: String, id: String) = LocalBackend.rows(table).first { it["id"]?.jsonPrimitive?.content == id }
    private fun col(table: String, id: String, k: String) = row(table, id)[k]?.jsonPrimitive?.content
    /**
     * Waits up to ten seconds until no node contains the text, even as a substring.
     */
    private fun gone(text: String) = ui.waitUntil(10_000) { ui.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    private fun nth(text: String, i: Int = 0) = ui.onAllNodesWithText(text)[i].performClick()
    /**
     * An 8×8 image filled with one colour and compressed as JPEG at quality 95.
     */
    private fun jpeg(c: Int) = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(c) }.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()

    /**
     * seed runs after the admin account is made and before launch. The admin entry is scrolled
     * into view before the click.
     */
    private fun openAdmin(seed: () -> Unit = {}) {
        account("admin@example.com", admin = true)
        seed()
        launch(); waitText("حسابي"); click("حسابي"); waitText("لوحة الإدارة")
        ui.onNodeWithText("لوحة الإدارة").performScrollTo().performClick()
    }

    /** Whether the window shows pixels near each colour (the seeded images are solid red or blue). */
    private fun shows(vararg cs: Int): Boolean {
        // Draws the decor view into a bitmap. For each colour, it checks that some pixel's summed
        // RGB difference is under 40. Against red (255,0,0), a pixel (250,10,5) scores 20 and
        // counts, while (230,20,10) scores 55 and does not. JPEG compression shifts colours, so
        // exact matches are not required.
        var hit = false
        scenario!!.onActivity { a ->
            val v = a.window.decorView
            val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
            val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
            hit = cs.all { c -> px.any { Math.abs(Color.red(it) - Color.red(c)) + Math.abs(Color.green(it) - Color.green(c)) + Math.abs(Color.blue(it) - Color.blue(c)) < 40 } }
        }
        return hit
    }

    /**
     * Uploads a red selfie and, when proof is set, a blue proof image, then submits a shelter
     * verification pointing at them.
     */
    private fun applicant(email: String, name: String, proof: Boolean): Profile = account(email).also { p ->
        runBlocking {
            Repo.uploadJpeg("verification-selfies", "${p.id}/s.jpg", jpeg(Color.RED))
            if (proof) Repo.uploadJpeg("verification-proofs", "${p.id}/p.jpg", jpeg(Color.BLUE))
            Repo.submitVerification("shelter", "0100", "Cairo", "", name, "${p.id}/s.jpg", proofPath = if (proof) "${p.id}/p.jpg" else "")
        }
    }

    /**
     * Returns the id of the single animals row, so it fits only tests that add one animal.
     */
    private fun animal(name: String): String {
        runBlocking { Repo.addAnimal(AnimalInsert(account("owner@example.com").id, name, "cat", "", "unknown", false, false, "Cairo", "", emptyList())) }
        return LocalBackend.rows("animals").single()["id"]!!.jsonPrimitive.content
    }

    /**
     * A plain user sees no admin entry; an admin with nothing seeded sees all four empty-list
     * messages.
     */
    @Test fun onlyAdminsGetTheScreenAndEmptyListsSaySo() {
        account("user@example.com")
        launch(); waitText("حسابي"); click("حسابي"); waitText("تسجيل خروج")
        assertFalse(texts().contains("لوحة الإدارة"))
        scenario!!.close()
        openAdmin()
        waitText("مفيش بلاغات.")
        assertTrue(texts().containsAll(listOf("مفيش طلبات توثيق.", "مفيش صور بطاقات متبقية للمسح.", "مفيش استمارات.", "مفيش بلاغات.")))
    }

    /**
     * Accepting the first applicant approves her and removes both her images, but keeps the other
     * selfie. Rejecting the second leaves him neither pending nor approved and removes his selfie.
     */
    @Test fun decisionsVerifyAndWipeTheImages() {
        val nour = applicant("nour@example.com", "Nour", proof = true)
        val hany = applicant("hany@example.com", "Hany", proof = false)
        openAdmin()
        waitText("Nour")
        // Waits until both the red selfie and the blue proof are drawn; the sleep spaces out the
        // window captures.
        ui.waitUntil(30_000) { Thread.sleep(200); shows(Color.RED, Color.BLUE) }
        nth("قبول")
        gone("Nour")
        assertEquals("approved", col("profiles", nour.id, "verify_status"))
        assertEquals(listOf("${hany.id}/s.jpg"), LocalBackend.objects("verification-selfies").keys.toList())
        assertTrue(LocalBackend.objects("verification-proofs").isEmpty())
        click("رفض")
        waitText("مفيش طلبات توثيق.")
        assertFalse(col("profiles", hany.id, "verify_status") in listOf("pending", "approved"))
        assertTrue(LocalBackend.objects("verification-selfies").isEmpty())
    }

    /**
     * Hiding sets the animal to hidden and empties the public listing, showing restores it to
     * available, and banning marks the owner. Closing the report removes it, and the user report
     * stays listed.
     */
    @Test fun reportsHideShowBanAndClose() {
        val id = animal("Loz")
        val owner = LocalBackend.rows("animals").single()["owner_id"]!!.jsonPrimitive.content
        val me = account("rep@example.com")
        runBlocking { Repo.report(ReportInsert(me.id, "animal", id, "fake listing")); Repo.report(ReportInsert(me.id, "user", owner, "rude owner")) }
        openAdmin()
        waitText("إعلان: fake listing")
        click("إخفاء")
        ui.waitUntil(10_000) { col("animals", id, "status") == "hidden" }
        assertTrue(runBlocking { Repo.animals(null, "") }.isEmpty())
        click("إظهار")
        ui.waitUntil(10_000) { col("animals", id, "status") == "available" }
        click("حظر")
        ui.waitUntil(10_000) { col("profiles", owner, "banned") == "true" }
        nth("قفل البلاغ")
        gone("fake listing")
        waitText("مستخدم: rude owner")
        signIn("owner@example.com")
        // Once banned, the owner signing in cannot add an animal.
        assertTrue(runCatching { runBlocking { Repo.addAnimal(AnimalInsert(owner, "Again", "cat", "", "unknown", false, false, "Cairo", "", emptyList())) } }.isFailure)
    }

    /**
     * Seeds a verification already decided with its selfie left over, and a declined request with
     * an adopter ID image. Wiping each leaves storage empty, and the adopter_ids table too, before
     * the form opens.
     */
    @Test fun leftoverImagesAreWipedAndFormOpens() {
        val nour = applicant("nour@example.com", "Nour", proof = false)
        val id = animal("Mishmish")
        val adopter = account("salma@example.com")
        runBlocking {
            Repo.setDetails("Salma", "Cairo", "")
            Repo.addRequest(AdoptionInsert(id, adopter.id, "hi"))
            val req = Repo.myRequests(adopter.id).single().id
            Repo.uploadJpeg("adopter-ids", "${adopter.id}/id.jpg", jpeg(Color.GREEN))
            supabase.from("adopter_ids").insert(AdopterId(req, adopter.id, "${adopter.id}/id.jpg"))
            supabase.from("adoption_forms").upsert(AdoptionForm(req, adopterName = "Salma")) { onConflict = "request_id" }
            signIn("owner@example.com")
            Repo.setRequestStatus(req, "declined")
        }
        openAdmin { runBlocking { Repo.reviewVerification(nour.id, true) } }
        waitText("Nour: القرار اتسجل")
        nth("امسح الصورة")
        gone("Nour")
        assertTrue(LocalBackend.objects("verification-selfies").isEmpty())
        waitText("طلب اتعذر عنه: Salma")
        click("امسح الصورة")
        waitText("مفيش صور بطاقات متبقية للمسح.")
        assertTrue(LocalBackend.objects("adopter-ids").isEmpty() && LocalBackend.rows("adopter_ids").isEmpty())
        waitText("Mishmish: Salma")
        click("افتح")
        waitText("استمارة تبنّي")
    }
}
