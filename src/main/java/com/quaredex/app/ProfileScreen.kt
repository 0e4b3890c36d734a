/*
 * Shows another user's public profile: details, the contacts they let me see, their animals up for
 * adoption, and block and report actions. UserProfileScreen remembers a coroutine scope and two
 * string states, bundles them with nav, me and userId in a ProfileScreenBody and invokes it, which
 * calls profileScreen. profileScreen fetches the profile, contacts and animals once per userId and
 * draws whatever has arrived. note is written by the loader, the block action and the report
 * dialog. dialog decides whether ReportDialog is drawn on top.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Another user's public profile (Screen.UserProfile). */
@Composable
fun UserProfileScreen(nav: Nav, me: Profile, userId: String) {
    val scope = rememberCoroutineScope()
    // Both holders are made here and passed down, so profileScreen and the ReportDialog callback
    // it opens share the same state.
    val note = remember { mutableStateOf("") }
    val dialog = remember { mutableStateOf("") }
    ProfileScreenBody(scope, me, userId, nav, note, dialog)()
}

/**
 * The body: details, the contacts this user lets me see, their animals up for adoption, block and
 * report. [note] shows the last answer or failure; [dialog] is "report" while the report dialog is open.
 */
@Composable
fun profileScreen(scope: CoroutineScope, me: Profile, userId: String, nav: Nav, note: MutableState<String>, dialog: MutableState<String>) {
    var p by remember { mutableStateOf<PublicProfile?>(null) }
    var contacts by remember { mutableStateOf(Contacts()) }
    var animals by remember { mutableStateOf(emptyList<Animal>()) }
    var loading by remember { mutableStateOf(true) }
    // Keyed on userId, so recomposition does not refetch but a different id restarts the load. The
    // three calls run in order inside one runCatching, so a failure in a later call keeps what
    // earlier calls set and puts the message in note.
    LaunchedEffect(userId) {
        runCatching {
            p = Repo.publicProfile(userId)
            contacts = Repo.contacts(userId)
            animals = Repo.availableAnimalsOf(userId)
        }.onFailure { note.value = friendly(it) }
        // Runs after success or failure because runCatching absorbs the exception, so a failed
        // load still clears the spinner.
        loading = false
    }
    Column(Modifier.fillMaxSize()) {
        // ifBlank turns a blank name into null so the fallback applies: a name of two spaces, or
        // no profile yet, shows the generic label.
        Header(p?.displayName?.ifBlank { null } ?: "مستخدم", nav::pop)
        if (loading) Loading()
        // A local copy, because the delegated p cannot be smart-cast to non-null inside the cards.
        val u = p
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (u != null) Card {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Avatar(u.avatarPath, u.displayName, 64.dp, kind = u.kind)
                        KindChip(u.kind)
                        if (u.verified) VerifiedTag()
                    }
                    if (u.city.isNotBlank()) Text("📍 " + u.city, color = muted)
                    // Any non-blank value other than "female" gets the male label.
                    if (!u.gender.isNullOrBlank()) Text(if (u.gender == "female") "أنثى" else "ذكر", color = muted)
                    if (u.bio.isNotBlank()) Text(u.bio)
                    if (u.link.isNotBlank()) Text(u.link, color = teal, fontSize = 13.sp)
                    if (u.link2.isNotBlank()) Text(u.link2, color = teal, fontSize = 13.sp)
                    // take(10) keeps the first ten characters, the date part of an ISO-8601
                    // timestamp; a shorter string is shown whole.
                    Text("معانا من " + u.joinedAt.take(10), color = muted, fontSize = 13.sp)
                    Text("اتبنّى ${u.adoptedCount} حيوان", color = muted, fontSize = 13.sp)
                }
            }
            if (u != null) Card {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("التواصل", fontWeight = FontWeight.Bold, color = teal)
                    // Only non-blank contacts are listed. With none, one placeholder pair with an
                    // empty value is used, and the blank value makes it print without a colon.
                    // With fb "x" and the rest blank, the only line is the Facebook label followed
                    // by ": x".
                    listOf("فيسبوك" to contacts.fb, "إنستجرام" to contacts.ig, "واتساب" to contacts.wa)
                        .filter { it.second.isNotBlank() }
                        .ifEmpty { listOf("مفيش وسيلة تواصل ظاهرة لك." to "") }
                        .forEach { (k, v) -> Text(if (v.isBlank()) k else "$k: $v") }
                }
            }
            if (animals.isNotEmpty()) Text("متاحين للتبنّي", fontWeight = FontWeight.Bold)
            animals.forEach { a ->
                Card({ nav.push(Screen.AnimalDetail(a)) }) { Text(a.name, Modifier.padding(14.dp), fontWeight = FontWeight.Medium) }
            }
            if (note.value.isNotBlank()) Text(note.value, color = muted)
            // Block and report are offered only on someone else's profile.
            if (userId != me.id) {
                GhostButton("احظر المستخدم", color = danger) { scope.launch { blockUser(me, userId, nav, note) } }
                GhostButton("بلّغ عنه", color = muted) { dialog.value = "report" }
            }
        }
    }
    // Drawn outside the column so it appears over the screen; onDone stores the answer in note and
    // empties dialog, which removes the dialog.
    if (dialog.value == "report") ReportDialog("user", userId, me) { note.value = it; dialog.value = "" }
}
