/*
 * Tests the adoption form and contract flow. StreetGeocoder answers every Geocoder lookup with one
 * fixed street and records which thread asked. seed() builds an owner, an adopter and one accepted
 * request per animal, and leaves the adopter signed in. The adopter fills and signs the form with
 * an ID photo. The owner views the ID, signs, and gets a PDF contract in the adoption-forms
 * bucket. Declining a request or deleting the account removes the ID photos. Checks read
 * LocalBackend rows and objects and Robolectric shadows.
 */
package com.quaredex.app

import android.app.DownloadManager
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import backend.LocalBackend
import java.io.File
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The geocoder for every test (robolectric.properties): one street, and whether it was asked on the main thread. */
@Implements(Geocoder::class)
class StreetGeocoder {
    /**
     * Ignores the coordinates and max, records whether the main looper's thread asked, and returns
     * one address.
     */
    @Implementation fun getFromLocation(lat: Double, lon: Double, max: Int): List<Address> {
        onMain = Looper.getMainLooper().isCurrentThread
        return listOf(Address(Locale("ar")).apply { setAddressLine(0, "شارع التحرير، الدقي") })
    }
    /**
     * Stays null until the first lookup, so assertEquals(false, ...) also fails when no lookup
     * ran.
     */
    companion object { var onMain: Boolean? = null }
}

/**
 * Robolectric's native graphics mode, so Bitmap drawing and JPEG compression produce real image
 * bytes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormsTest : AppTest() {
    /** An owner's animals, one accepted request from the adopter for each; animal name -> request id. Leaves the adopter signed in. */
    fun seed(vararg animals: String): Map<String, String> = runBlocking {
        // setDetails applies to the account just made, so the owner's details are set before the
        // adopter exists.
        val owner = account("owner@wons.eg"); Repo.setDetails("سعاد", "القاهرة", "")
        animals.forEach { Repo.addAnimal(AnimalInsert(owner.id, it, "cat", "سنة", "female", true, false, "القاهرة", "", emptyList())) }
        // Maps id to name so that requests can be keyed back to animal names.
        val names = Repo.myAnimals(owner.id).associate { it.id to it.name }
        val adopter = account("adopter@wons.eg"); Repo.setDetails("منى", "الجيزة", "")
        names.keys.forEach { Repo.addRequest(AdoptionInsert(it, adopter.id, "عايزة أتبناها")) }
        val reqs = Repo.myRequests(adopter.id).associate { names[it.animalId]!! to it.id }
        // Accepting needs the owner signed in; the adopter is signed back in afterwards.
        signIn("owner@wons.eg"); reqs.values.forEach { Repo.setRequestStatus(it, "accepted") }
        signIn("adopter@wons.eg"); reqs
    }

    /**
     * Uploads the ID and then the form as whoever is signed in, which after seed() is the adopter.
     */
    fun submit(req: String) = runBlocking {
        Repo.submitAdopterId(req, jpeg().readBytes())
        Repo.submitAdopterForm(req, AdoptionForm("", "منى علي", "01000000000", "شارع النيل، الجيزة", "أنا وأمي", "لا", "بحب القطط", "شقة", "منى علي"))
    }

    /**
     * Overwrites the same cache file on each call with a solid-colour JPEG.
     */
    fun jpeg() = File(RuntimeEnvironment.getApplication().cacheDir, "id.jpg").apply {
        outputStream().use { Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366AA.toInt()) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** A request's form, opened from the messages tab's list [part]; with two requests, the one for [animal]. */
    fun openForm(part: String, animal: String? = null) {
        launch()
        waitText("الرسايل"); click("الرسايل"); click(part)
        waitText("الاستمارة")
        // Finds the animal's position among the two seeded names in screen order and uses it to
        // pick the matching form button. For example, if the screen lists بسبوسة then لولي, asking
        // for لولي gives 1. With no animal, the first button is taken.
        val i = animal?.let { texts().filter { it == "لولي" || it == "بسبوسة" }.indexOf(it) } ?: 0
        ui.onAllNodesWithText("الاستمارة")[i].performScrollTo().performClick()
    }

    fun type(label: String, text: String) = ui.onNodeWithText(label).performScrollTo().performTextInput(text)
    fun tap(text: String) = ui.onNodeWithText(text).performScrollTo().performClick()

    @Test fun adopterFillsFromEarlierFormAndSubmitsWithIdPhoto() {
        val reqs = seed("بسبوسة", "لولي")
        val req = reqs["لولي"]!!
        submit(reqs["بسبوسة"]!!)
        openForm("طلباتي", "لولي")
        waitText("وقّع وابعت")
        // The earlier submit for the other request is what this prefill reads back.
        tap("املا بياناتي من طلب قبل كده")
        waitText("شارع النيل، الجيزة")
        type("ليه عايز تتبنّى؟", "عندي وقت ليها")
        type("توقيعك: اكتب اسمك", "منى علي")
        tap("وقّع وابعت")
        // Signing fails here because this request has no ID photo yet. The error shows and no ID
        // row is added beyond the earlier one.
        waitText("حصلت مشكلة. جرب تاني.")
        assertEquals(1, LocalBackend.rows("adopter_ids").size)
        tap("ضيف صورة البطاقة"); click("تمام")
        answerPicker(jpeg())
        tap("وقّع وابعت")
        // With the ID added, the form is sent and waits for the owner's signature. Two ID objects
        // now exist, one per request.
        waitText("بانتظار توقيع صاحب الإعلان")
        val f = LocalBackend.rows("adoption_forms").single { it["request_id"]!!.jsonPrimitive.content == req }
        assertEquals("منى علي", f["adopter_signed_name"]!!.jsonPrimitive.content)
        assertEquals(2, LocalBackend.objects("adopter-ids").size)
        // Only one side signed: no contract yet.
        assertFalse(texts().contains("نزّل العقد PDF"))
        assertTrue(LocalBackend.objects("adoption-forms").isEmpty())
    }

    @Test fun withNoEarlierFormTheAddressIsWhereThePhoneIsLookedUpOffTheMainThread() {
        seed("لولي")
        placePhone(30.04, 31.21)
        openForm("طلباتي")
        waitText("وقّع وابعت")
        tap("املا بياناتي من طلب قبل كده")
        // With no earlier form, the address comes from the geocoder lookup of the placed phone
        // location.
        waitText("شارع التحرير، الدقي")
        assertEquals(false, StreetGeocoder.onMain)
    }

    @Test fun ownerSeesIdSignsAndDownloadsContract() {
        val req = seed("لولي")["لولي"]!!
        submit(req)
        signIn("owner@wons.eg")
        openForm("طلبات ليا")
        waitText("شوف صورة البطاقة")
        tap("شوف صورة البطاقة")
        // The view button goes away once the ID image is shown.
        ui.waitUntil(5000) { !texts().contains("شوف صورة البطاقة") }
        type("توقيعك: اكتب اسمك", "سعاد حسن")
        tap("وقّع على العقد")
        waitText("نزّل العقد PDF")
        val pdf = LocalBackend.objects("adoption-forms")["$req/contract.pdf"]!!
        // Keeps a copy of the generated contract under target for inspection.
        File("target/forms-contract.pdf").writeBytes(pdf)
        tap("نزّل العقد PDF")
        val dm = RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java)
        // The download is handed to DownloadManager. The bytes at the queued request's URL must
        // equal the stored PDF.
        ui.waitUntil(5000) { shadowOf(dm).requestCount == 1 }
        val url = shadowOf(shadowOf(dm).getRequest(0)).uri.toString()
        assertTrue(URL(url).readBytes().contentEquals(pdf))
    }

    @Test fun regenerateMakesTheContractOnceBothSigned() {
        val req = seed("لولي")["لولي"]!!
        submit(req)
        signIn("owner@wons.eg")
        // Signing through Repo alone leaves no contract to download, so the screen offers to make
        // it again.
        runBlocking { Repo.ownerSignForm(req, "سعاد حسن", "") }
        openForm("طلبات ليا")
        waitText("اعمل العقد من جديد")
        assertFalse(texts().contains("نزّل العقد PDF"))
        tap("اعمل العقد من جديد")
        waitText("نزّل العقد PDF")
        // A real PDF starts with the ASCII header %PDF.
        assertEquals("%PDF", String(LocalBackend.objects("adoption-forms")["$req/contract.pdf"]!!, 0, 4, Charsets.US_ASCII))
    }

    @Test fun idPhotoGoesWhenRequestDeclinedOrAccountDeleted() = runBlocking {
        // a and b are request ids, in the map's order.
        val (a, b) = seed("لولي", "بسبوسة").values.toList()
        submit(a); submit(b)
        signIn("owner@wons.eg")
        // What the inbox's decline does.
        Repo.setRequestStatus(a, "declined"); Repo.purgeAdopterId(a)
        assertEquals(listOf(b), LocalBackend.rows("adopter_ids").map { it["request_id"]!!.jsonPrimitive.content })
        assertEquals(1, LocalBackend.objects("adopter-ids").size)
        signIn("adopter@wons.eg")
        Repo.deleteMyAccount()
        // Deleting the adopter's account removes the remaining ID photo.
        assertTrue(LocalBackend.objects("adopter-ids").isEmpty())
    }
}
