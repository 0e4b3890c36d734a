/*
 * Drives the adoption feed through the Compose UI on Robolectric. Animals are seeded straight
 * through Repo, the activity is launched, and each test taps screens by their visible texts, then
 * checks the rows and stored objects that LocalBackend holds. account() leaves the newest account
 * signed in, so the order of account, signIn and launch calls decides whose view a test sees. The
 * helpers poll the screen's text list instead of sleeping, so each step waits until the screen
 * shows its result.
 */
package com.quaredex.app

import android.graphics.Bitmap
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import backend.LocalBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class AnimalsTest : AppTest() {
    /**
     * Seeds a listing for [owner] with blank details, no photos and both flags false. runBlocking
     * makes it land before launch() reads the feed.
     */
    private fun add(owner: Profile, name: String, species: String, city: String) = runBlocking {
        Repo.addAnimal(AnimalInsert(owner.id, name, species, "", "unknown", false, false, city, "", emptyList()))
    }
    private fun type(label: String, text: String) = ui.onNodeWithText(label).performTextInput(text)
    /**
     * Passes only when each seeded name's presence equals its flag, so a filter must both show one
     * animal and hide the other. For example, cat = false and dog = true waits until the dog
     * appears and the cat is gone.
     */
    private fun shows(cat: Boolean, dog: Boolean) = ui.waitUntil(15_000) { texts().let { ("مشمش" in it) == cat && ("روكي" in it) == dog } }
    /**
     * Scrolls first so that buttons lower down a scrolling detail screen can still be clicked.
     */
    private fun tap(text: String) = ui.onNodeWithText(text).performScrollTo().performClick()
    private fun seen(text: String) = text in texts()
    /**
     * The feed's heading is the sign that a screen has closed back to the feed.
     */
    private fun home() = waitText("حيوانات محتاجة بيت")

    @Test fun feedFiltersRequestReportBlock() {
        val a = account("sara@x.eg")
        // Both animals belong to the first account. The second account, made next, is the
        // signed-in one, so the feed is seen by someone who is not the owner.
        add(a, "مشمش", "cat", "القاهرة"); add(a, "روكي", "dog", "الجيزة")
        account("omar@x.eg"); launch()
        waitText("روكي"); waitText("مشمش"); waitText("sara")
        click("كلاب"); shows(cat = false, dog = true)
        // The city field matches part of a word. The typed fragment fits the cat's city but not
        // the dog's, and the species filter is reset to all first.
        click("الكل"); type("المدينة", "قاهر"); shows(cat = true, dog = false)
        // Someone who is not the owner gets the request button and not the owner's mark-as-adopted
        // action.
        click("مشمش"); waitText("اطلب التبنّي"); assertFalse(seen("اتبنّى خلاص"))
        type("رسالة لصاحبه (عرّف نفسك)", "عندي بيت")
        tap("اطلب التبنّي"); waitText("طلبك اتبعت")
        // Leaving and reopening the listing still shows the sent state without the request button,
        // so the request is read back and not kept only on screen.
        click("→"); waitText("مشمش"); click("مشمش"); waitText("طلبك اتبعت"); assertFalse(seen("اطلب التبنّي"))
        // Row values are JSON elements whose text keeps its quotes, so the quotes are trimmed
        // before comparing.
        assertEquals("عندي بيت", LocalBackend.rows("adoption_requests").single()["message"]!!.toString().trim('"'))
        tap("بلّغ عن الإعلان"); type("إيه المشكلة؟", "كلام غريب"); click("ابعت"); waitText("تمام"); click("تمام")
        tap("احظر صاحبه"); home()
        assertEquals(1, LocalBackend.rows("reports").size); assertEquals(1, LocalBackend.rows("blocks").size)
    }

    /**
     * Writes a small JPEG to the cache, taps the add-photo button and feeds the file back as the
     * picker's result.
     */
    private fun pick() {
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "p.jpg")
        f.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        click("ضيف صورة"); ui.waitForIdle()
        // The confirmation dialog is dismissed only if it appeared, so the helper works whether or
        // not the screen asks first.
        if (ui.onAllNodesWithText("تمام").fetchSemanticsNodes().isNotEmpty()) click("تمام")
        ui.waitForIdle()
        answerPicker(f)
        ui.waitForIdle()
    }

    @Test fun postWithPhotos() {
        account("sara@x.eg"); launch(); home()
        click("اعرض حيوان للتبنّي"); waitText("ضيف صورة")
        pick(); pick()
        type("الاسم", "روكي"); tap("كلب"); type("المدينة", "الجيزة"); tap("متطعّم")
        tap("انشر الإعلان"); home(); waitText("روكي")
        // Values are turned into JSON text, so strings keep their quotes while the boolean prints
        // bare, which is why the expected list is mixed.
        val row = LocalBackend.rows("animals").single().mapValues { it.value.toString() }
        assertEquals(listOf("\"dog\"", "\"الجيزة\"", "true"), listOf(row["species"], row["city"], row["vaccinated"]))
        assertEquals(2, LocalBackend.objects("animal-photos").size)
    }

    @Test fun myAnimalsAdoptedAndRemoved() {
        val a = account("sara@x.eg")
        add(a, "مشمش", "cat", "القاهرة"); add(a, "روكي", "dog", "الجيزة")
        launch(); home(); click("حيواناتي"); waitText("مشمش")
        // Both seeded listings carry the available label before any change.
        assertEquals(2, texts().count { it == "متاح" })
        // The owner's own detail screen offers mark-as-adopted and shows neither the request
        // button nor the block button.
        click("مشمش"); waitText("اتبنّى خلاص"); assertFalse(seen("اطلب التبنّي") || seen("احظر صاحبه"))
        // Marking the cat as adopted removes it from the feed, while the dog stays.
        tap("اتبنّى خلاص"); home(); waitText("روكي"); assertFalse(seen("مشمش"))
        click("حيواناتي"); ui.waitUntil(15_000) { seen("اتبنّى") }
        click("روكي"); waitText("امسح الإعلان"); tap("امسح الإعلان"); home()
        // Removing the dog deletes its row, so only the cat's row is left, with status adopted.
        assertEquals(listOf("\"adopted\""), LocalBackend.rows("animals").map { it["status"].toString() })
    }

    @Test fun refusedKeepsTheScreen() {
        add(account("sara@x.eg"), "مشمش", "cat", "القاهرة")
        val b = account("omar@x.eg")
        // account() signs the admin in, so the ban is applied as admin; signIn then switches back
        // to the banned account before launch.
        account("admin@x.eg", admin = true); runBlocking { Repo.adminBan(b.id, true) }
        signIn("omar@x.eg"); launch()
        // The refusal shows while the request button stays, so a refused request leaves the user
        // on the same screen.
        waitText("مشمش"); click("مشمش"); waitText("اطلب التبنّي"); tap("اطلب التبنّي"); waitText("مش مسموح"); assertTrue(seen("اطلب التبنّي"))
        click("→"); click("اعرض حيوان للتبنّي"); type("الاسم", "بسبس"); tap("انشر الإعلان")
        // Posting is refused too, and the post screen's heading is still shown.
        waitText("مش مسموح"); assertTrue(seen("حيوان للتبنّي"))
    }
}
