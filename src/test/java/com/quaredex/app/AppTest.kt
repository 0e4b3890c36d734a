package com.quaredex.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import backend.LocalBackend
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import java.io.File
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the app's tests share: the backend stand-in, emptied for each test, and MainActivity started on demand. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0) val fresh = object : ExternalResource() {
        override fun before() {
            freshUiDispatcher()
            LocalBackend.start()
            LocalBackend.reset()
            connectBackend(RuntimeEnvironment.getApplication())
            runBlocking { supabase.auth.clearSession() }
        }
    }
    /**
     * Compose's main UI dispatcher outlives a test, but Robolectric gives each test a new Choreographer and an
     * emptied main queue: point it at the new Choreographer and forget the frame and dispatch it had scheduled.
     */
    private fun freshUiDispatcher() {
        val d = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun set(o: Any, field: String, v: Any) = o.javaClass.getDeclaredField(field).apply { isAccessible = true }.set(o, v)
        set(d, "choreographer", Choreographer.getInstance()); set(d.frameClock, "choreographer", Choreographer.getInstance())
        set(d, "scheduledFrameDispatch", false); set(d, "scheduledTrampolineDispatch", false)
    }
    @get:Rule(order = 1) val ui = createEmptyComposeRule()
    var scenario: ActivityScenario<MainActivity>? = null

    /** A new account made through the backend, left signed in; its profile. */
    fun account(email: String, admin: Boolean = false): Profile = runBlocking {
        System.setProperty("backend_admins", if (admin) email else "")
        supabase.auth.signUpWith(Email) { this.email = email; password = "secret12" }
        Repo.myProfile()
    }

    fun signIn(email: String) = runBlocking { supabase.auth.signInWith(Email) { this.email = email; password = "secret12" } }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        ui.waitForIdle()
    }

    /** Answers the activity the screen last started for a result (the photo picker) with [file]. */
    fun answerPicker(file: File) = scenario!!.onActivity { a ->
        shadowOf(a).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) }
    }

    /** Location allowed, and the phone last seen at [lat], [lon]. */
    fun placePhone(lat: Double, lon: Double) = RuntimeEnvironment.getApplication().let { app ->
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
    }

    /** Waits until a text (or a part of one) shows. */
    fun waitText(text: String, timeoutMs: Long = 15_000) = ui.waitUntil(timeoutMs) {
        ui.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) = ui.onNodeWithText(text).performClick()

    /** Every text on the screen, top to bottom. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) out += it.text }
            n.children.forEach(::walk)
        }
        walk(ui.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return out
    }

    /** Draws the window into a PNG. */
    fun shot(path: String) {
        ui.waitForIdle()
        scenario!!.onActivity { a ->
            val v = a.window.decorView
            val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(b))
            File(path).apply { parentFile?.mkdirs() }.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @After fun close() { scenario?.close() }
}
