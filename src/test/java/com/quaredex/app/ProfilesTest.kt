/*
 * Tests the profile screens: a public profile opened from a chat, with contacts gated by their
 * visibility, plus blocking, editing details, the avatar and age, settings across a restart, kind,
 * contact copy, account deletion and shelter verification. The helpers tap the first matching
 * text, type by clearing first, and poll while draining the main looper. Results are checked
 * against the single profiles row and the storage buckets in LocalBackend.
 */
package com.quaredex.app

import android.Manifest
import android.content.ClipboardManager
import android.graphics.Bitmap
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import backend.LocalBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A phone-sized screen, so lists and buttons are laid out as on a device.
 */
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
/** Public profile and blocking, own details, photo and age, kind, settings, verification, deleting the account. */
class ProfilesTest : AppTest() {
    /**
     * Returns null for a missing key instead of throwing.
     */
    private fun JsonObject.s(k: String) = get(k)?.jsonPrimitive?.content
    /**
     * Assumes exactly one profile, so it only fits tests that make one account.
     */
    private fun me() = LocalBackend.rows("profiles").single()
    private fun type(field: String, text: String) =
        ui.onNodeWithText(field).run { runCatching { performScrollTo() }; performTextClearance(); performTextInput(text) }
    private fun open(vararg path: String) =
        path.forEach { waitText(it); ui.onAllNodesWithText(it)[0].run { runCatching { performScrollTo() }; performClick() } }
    /**
     * Runs queued main-thread work on each poll, so posted UI updates land before the check.
     */
    private fun waitFor(check: () -> Boolean) = ui.waitUntil(15_000) { ShadowLooper.idleMainLooper(); check() }

    /** Answers the photo picker with a JPEG of a plain colour. */
    private fun pick() {
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "p.jpg")
        f.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        answerPicker(f)
    }

    @Test fun profileFromChatShowsGrantedContactsThenBlockAndUnblock() {
        val a = account("mona@t.io")
        // Each contact gets a different visibility, public, matched or private, so the profile
        // page can be checked for which ones show.
        val mona = a.copy(gender = "female", contactFb = "fb.com/mona", contactIg = "@mona", contactWa = "0100", visFb = "public", visIg = "matched", visWa = "private")
        runBlocking {
            Repo.setDetails("منى", "طنطا", "بحب القطط")
            Repo.submitVerification("vet", "0100", "طنطا", "vet.eg/mona", "منى", "s.jpg", link2 = "clinic.eg/mona")
            Repo.setProfile(mona)
            Repo.addAnimal(AnimalInsert(a.id, "مشمش", "cat", "", "unknown", false, false, "", "", emptyList()))
        }
        val b = account("ali@t.io")
        runBlocking { Repo.addRequest(AdoptionInsert(Repo.availableAnimalsOf(a.id).single().id, b.id, "")) }
        launch()
        open("الرسايل", "طلباتي", "محادثة", "صفحته")
        waitText("بحب القطط"); waitText("مشمش")
        // Before any accepted request, only the public contact shows. The matched and private
        // contacts stay hidden, and gender is hidden too.
        assertTrue("فيسبوك: fb.com/mona" in texts())
        assertFalse(texts().any { "@mona" in it || "0100" in it || "أنثى" in it })
        // Both verification links show on the public page.
        assertTrue("vet.eg/mona" in texts() && "clinic.eg/mona" in texts())
        signIn("mona@t.io"); runBlocking {
            Repo.setProfile(mona.copy(genderPublic = true))
            // Accepting the request reveals the matched contact, and genderPublic reveals gender.
            // The private number stays hidden, as the next check shows.
            Repo.setRequestStatus(Repo.requestsForAnimals(Repo.myAnimals(a.id).map { it.id }).single().id, "accepted") }
        signIn("ali@t.io")
        open("→", "صفحته"); waitText("إنستجرام: @mona"); waitText("أنثى")
        assertFalse(texts().any { "0100" in it })
        // The block goes back to the chat by itself; going back before that would cancel it.
        open("احظر المستخدم"); waitFor { LocalBackend.rows("blocks").size == 1 }; waitText("اكتب رسالة")
        open("→", "حسابي", "المحظورين"); waitText("منى")
        open("فك الحظر"); waitText("مفيش حد محظور.")
        assertTrue(LocalBackend.rows("blocks").isEmpty())
    }

    @Test fun editDetailsContactsAndVisibility() {
        account("ali@t.io")
        launch()
        open("حسابي")
        type("الاسم", "علي"); type("المدينة", "المنصورة"); type("نبذة عنك", "متطوع"); type("واتساب", "0111")
        // Taps the third public option on screen, the one the check below expects to save as
        // vis_wa public.
        ui.onAllNodesWithText("للكل")[2].performScrollTo().performClick()
        open("أنثى", "احفظ بياناتي"); waitText("اتحفظت بياناتك.")
        val p = me()
        assertEquals(listOf("علي", "المنصورة", "متطوع", "0111", "public", "female"),
            listOf("display_name", "city", "bio", "contact_wa", "vis_wa", "gender").map { p.s(it) })
    }

    @Test fun avatarPickedCroppedSavedAndKeptWhenAgeSaved() {
        account("ali@t.io")
        launch()
        open("حسابي", "غيّر الصورة"); pick()
        open("التالي: معاينة", "احفظ الصورة"); waitText("اتغيرت صورة البروفايل.")
        ui.waitUntil(15_000) { ui.onAllNodesWithText("a").fetchSemanticsNodes().isEmpty() } // the refreshed profile shows the photo
        val path = me().s("avatar_path")!!
        assertEquals(setOf(path), LocalBackend.objects("avatars").keys)
        // Saving the age keeps the avatar path set earlier.
        type("السن", "27"); open("احفظ السن"); waitText("اتحفظ السن.")
        assertEquals(listOf("27", path), listOf(me().s("age"), me().s("avatar_path")))
    }

    @Test fun settingsSurviveRestartAndNotificationsMoveTheToken() {
        val me = account("ali@t.io")
        // Counts this user's push_tokens rows.
        fun tokens() = LocalBackend.rows("push_tokens").count { it.s("user_id") == me.id }
        launch()
        // Opening the account tab registers a token. Turning notifications off removes it, and
        // turning them on adds it again.
        open("حسابي"); waitFor { tokens() == 1 }
        open("الأصوات", "الإشعارات"); waitFor { tokens() == 0 }
        open("الإشعارات"); waitFor { tokens() == 1 }
        open("كبير")
        // The in-memory values are changed just before the restart. The assertions expect the
        // choices made on screen, sound off and large text at 1.2, after recreate.
        Prefs.sound = true; Prefs.textScale = 1f
        scenario!!.recreate(); waitText("حسابي")
        assertEquals(listOf(false, true, 1.2f), listOf(Prefs.sound, Prefs.notif, Prefs.textScale))
    }

    @Test fun kindContactCopyAndDeleteAccount() {
        account("ali@t.io")
        launch()
        // Tapping the kind option saves it to the profile.
        open("حسابي", "منقذ"); waitFor { me().s("kind") == "rescuer" }
        open("تواصل معنا", "انسخ الإيميل"); waitText("اتنسخ الإيميل.")
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("help@example.com", clip.getItemAt(0).text)
        // After deletion the app returns to the sign-in screen and the profile row is gone.
        open("امسح حسابي", "امسح"); waitText("ادخل")
        assertTrue(LocalBackend.rows("profiles").isEmpty())
    }

    @Test fun shelterVerificationNeedsProofThenGoesPending() {
        // Camera permission is granted up front so that the selfie capture can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        account("ali@t.io")
        launch()
        open("حسابي", "توثيق الحساب", "ملجأ/جمعية")
        type("الاسم الكامل", "ملجأ الأمل"); type("رقم الموبايل", "0100")
        open("صوّر سيلفي", "التقاط"); waitText("السيلفي جاهز")
        // A shelter must upload proof, so the first send is refused with that message.
        open("ابعت الطلب"); waitText("لازم يرفعوا صورة إثبات")
        open("ارفع صورة الإثبات"); pick(); waitText("الإثبات جاهز")
        open("ابعت الطلب"); waitText("التوثيق قيد المراجعة"); waitText("متثبت مع التوثيق")
        assertEquals(listOf("pending", "shelter"), listOf(me().s("verify_status"), me().s("kind")))
        // One selfie and one proof are stored.
        assertEquals(listOf(1, 1), listOf("verification-selfies", "verification-proofs").map { LocalBackend.objects(it).size })
    }
}
