/*
 * Starts the app. It initialises preferences and the backend client once, waits for any saved
 * session to load, and then shows a loading view, the sign-in form or the signed-in shell. enter
 * fetches my profile and moves the session to SignedIn, or records the error and moves it to
 * SignedOut. Signed draws the top of nav's stack when there is one, otherwise the selected tab
 * above a bottom bar. Sign-out clears the profile, then the session, then the stack.
 */
package com.quaredex.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Index order matters: Signed maps 0 to home, 1 rescue, 2 guide, 3 messages and 4 account,
 * matching these labels.
 */
private val tabs = listOf("الرئيسية", "الإنقاذ", "الدليل", "الرسايل", "حسابي")

/** The app: sign-in, or the tabs with the screens pushed over them. */
@Composable
fun Root() {
    val context = LocalContext.current
    // A keyless remember runs only on first composition, so preferences and the client are ready
    // before the effect below uses supabase; connectBackend also returns early if the client
    // exists.
    remember { Prefs.init(context); connectBackend(context) }
    val scope = rememberCoroutineScope()
    val session = remember { mutableStateOf<Session>(Session.Loading) }
    val profile = remember { mutableStateOf<Profile?>(null) }
    val nav = remember { Nav() }
    var error by remember { mutableStateOf("") }

    // Sets the profile before marking the session SignedIn. Any failure fills the error line and
    // returns the user to sign-in.
    suspend fun enter() {
        runCatching { Repo.myProfile() }
            .onSuccess { profile.value = it; session.value = Session.SignedIn; Push.sync(scope) }
            .onFailure { error = friendly(it); session.value = Session.SignedOut }
    }
    LaunchedEffect(Unit) {
        // Waits until the auth plugin has loaded any stored session, so currentSessionOrNull
        // reflects a login restored from preferences.
        supabase.auth.awaitInitialization()
        if (supabase.auth.currentSessionOrNull() != null) enter() else session.value = Session.SignedOut
    }

    Box(Modifier.fillMaxSize().safeDrawingPadding()) {
        val me = profile.value
        when {
            // Loading is checked first; after that, a null profile means the sign-in form whatever
            // the session says.
            session.value == Session.Loading -> Loading()
            // Clears the old error, signs up or signs in by e-mail, and on success runs enter to
            // fetch the profile.
            me == null -> SignInScreen(scope, error) { email, password, create ->
                error = ""
                runCatching {
                    if (create) supabase.auth.signUpWith(Email) { this.email = email; this.password = password }
                    else supabase.auth.signInWith(Email) { this.email = email; this.password = password }
                }.onSuccess { enter() }.onFailure { error = friendly(it) }
            }
            else -> Signed(nav, me, { scope.launch { runCatching { Repo.myProfile() }.onSuccess { profile.value = it } } }) {
                // The stack is cleared after sign-out, so the next signed-in user starts on the
                // tabs.
                scope.launch { rootSignOut(profile, session); nav.stack.clear() }
            }
        }
    }
}

@Composable
private fun Signed(nav: Nav, me: Profile, refreshProfile: () -> Unit, onSignOut: () -> Unit) {
    var tab by rememberSaveable { mutableStateOf(0) }
    val top = nav.stack.lastOrNull()
    // Enabled only while something is pushed, so back on the tabs falls through to the system.
    BackHandler(top != null) { nav.pop() }
    // A pushed screen takes the whole area, and the return skips the tab bar.
    if (top != null) {
        when (top) {
            is Screen.NewRescue -> NewRescueScreen(nav, me)
            is Screen.AnimalDetail -> AnimalScreen(nav, me, top.animal.id, top.animal)
            is Screen.Details -> AnimalScreen(nav, me, top.animalId)
            Screen.NewAnimal -> NewAnimalScreen(nav, me)
            Screen.MyAnimals -> MyAnimalsScreen(nav, me)
            is Screen.Chat -> ChatScreen(nav, me, top)
            is Screen.UserProfile -> UserProfileScreen(nav, me, top.userId)
            Screen.Blocked -> BlockedScreen(nav, me)
            Screen.Verify -> VerifyScreen(nav, me, refreshProfile)
            is Screen.Form -> FormScreen(nav, me, top.requestId, top.animalName)
            Screen.Admin -> AdminScreen(nav, me)
            else -> Unit
        }
        return
    }
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            when (tab) {
                1 -> RescueScreen(nav, me)
                2 -> GuideScreen()
                0 -> HomeScreen(nav, me)
                3 -> MessagesScreen(nav, me)
                4 -> AccountScreen(nav, me, refreshProfile, onSignOut)
                else -> Unit
            }
        }
        NavigationBar {
            tabs.forEachIndexed { i, t ->
                NavigationBarItem(tab == i, { tab = i }, icon = {}, label = { Text(t) })
            }
        }
    }
}

/** E-mail and password; the same form creates the account. */
@Composable
private fun SignInScreen(scope: CoroutineScope, error: String, submit: suspend (String, String, Boolean) -> Unit) {
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // busy is set before the launch and cleared after submit returns. The e-mail is trimmed; the
    // password is sent as typed.
    fun go(create: Boolean) {
        busy = true
        scope.launch { submit(email.trim(), password, create); busy = false }
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("ونس", fontSize = 34.sp, fontWeight = FontWeight.Bold, color = teal)
        Text("تبنّي وإنقاذ الحيوانات في مكان واحد.", color = muted)
        Field(email, { email = it }, "الإيميل")
        OutlinedTextField(password, { password = it }, Modifier.padding(0.dp), label = { Text("كلمة السر") },
            singleLine = true, visualTransformation = PasswordVisualTransformation())
        ErrorLine(error)
        val ready = !busy && email.isNotBlank() && password.isNotBlank()
        PrimaryButton(if (busy) "استنى..." else "ادخل", enabled = ready) { go(false) }
        // Stays enabled but does nothing unless ready, the same condition that enables the sign-in
        // button.
        GhostButton("اعمل حساب جديد") { if (ready) go(true) }
    }
}
