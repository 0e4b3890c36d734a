/*
 * Drives the app's screens through sign-up, sign-in with a wrong and then a right password, an
 * activity restart and sign-out. Each test then checks the in-memory backend's stored rows, above
 * all the push_tokens rows of the signed-in user.
 */
package com.quaredex.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import backend.LocalBackend
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Start, sign-up and sign-in, sign-out, the push token. */
class ShellTest : AppTest() {
    /**
     * Reads stored rows straight from the backend, because the REST select rules show no
     * push_tokens rows to anyone.
     */
    private fun tokensOf(uid: String) = LocalBackend.rows("push_tokens").filter { it["user_id"]?.jsonPrimitive?.content == uid }

    private fun typeCredentials(email: String, password: String) {
        ui.onNodeWithText("الإيميل").performTextInput(email)
        ui.onNodeWithText("كلمة السر").performTextInput(password)
    }

    @Test fun signUpEnsuresProfileAndRegistersToken() {
        launch()
        waitText("ادخل")
        typeCredentials("mona@example.com", "secret12")
        click("اعمل حساب جديد")
        waitText("حسابي")
        // single() fails unless sign-up left exactly one profile row.
        val uid = LocalBackend.rows("profiles").single()["id"]!!.jsonPrimitive.content
        ui.waitUntil(10_000) { tokensOf(uid).size == 1 }
    }

    @Test fun wrongPasswordIsToldAndRightOneSignsIn() {
        account("omar@example.com")
        // Ends the session so that the launched app starts on the sign-in form.
        runBlocking { supabase.auth.signOut() }
        launch()
        waitText("ادخل")
        typeCredentials("omar@example.com", "wrong-one")
        click("ادخل")
        waitText("الإيميل أو كلمة السر مش صح.")
        // Clears the field first, since typed text would otherwise join the wrong password.
        ui.onNodeWithText("كلمة السر").performTextClearance()
        ui.onNodeWithText("كلمة السر").performTextInput("secret12")
        click("ادخل")
        waitText("حسابي")
    }

    @Test fun sessionSurvivesRestart() {
        account("sara@example.com")
        launch()
        waitText("حسابي")
        // The signed-in screen must come back after recreation, with no sign-in form.
        scenario!!.recreate()
        waitText("حسابي")
        assertTrue(ui.onAllNodesWithText("ادخل").fetchSemanticsNodes().isEmpty())
    }

    @Test fun signOutRemovesTokenAndShowsSignIn() {
        val me = account("ali@example.com")
        launch()
        waitText("حسابي")
        ui.waitUntil(10_000) { tokensOf(me.id).size == 1 }
        click("حسابي")
        click("تسجيل خروج")
        waitText("ادخل")
        // Sign-out must both delete the user's token row and end the client session.
        assertEquals(0, tokensOf(me.id).size)
        assertEquals(null, supabase.auth.currentSessionOrNull())
    }
}
