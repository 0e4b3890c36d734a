package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The messages tab: my conversations, the requests on my animals, and the requests I sent. */
@Composable
fun MessagesScreen(nav: Nav, me: Profile) {
    var part by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Header("الرسايل")
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("المحادثات", "طلبات ليا", "طلباتي").forEachIndexed { i, t -> Chip(t, part == i) { part = i } }
        }
        when (part) {
            0 -> Conversations(nav)
            1 -> Inbox(nav, me)
            else -> MyRequests(nav, me)
        }
    }
}

/** Loads with [load] on entry and on each reload; shows loading, the error with a retry, [empty] or the list. */
@Composable
private fun <T> Listing(reload: Int, empty: String, load: suspend () -> List<T>, content: LazyListScope.(List<T>) -> Unit) {
    var items by remember { mutableStateOf<List<T>?>(null) }
    var error by remember { mutableStateOf("") }
    var retry by remember { mutableIntStateOf(0) }
    LaunchedEffect(reload, retry) {
        error = ""
        runCatching { load() }.onSuccess { items = it }.onFailure { error = friendly(it) }
    }
    val list = items
    when {
        error.isNotBlank() -> Column(Modifier.padding(16.dp)) { ErrorLine(error); GhostButton("حاول تاني") { retry++ } }
        list == null -> Loading()
        list.isEmpty() -> Empty(empty)
        else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { content(list) }
    }
}

@Composable
private fun Conversations(nav: Nav) {
    val avatars = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val kinds = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    Listing(0, "مفيش محادثات لسه.", {
        Repo.conversations().also { cs ->
            val people = Repo.profilesByIds(cs.map { it.other }.distinct())
            avatars.value = people.associate { it.id to it.avatarPath }
            kinds.value = people.associate { it.id to it.kind }
        }
    }) { cs ->
        val item = MessagesItemContent(cs, nav, avatars, kinds)
        items(cs.size, key = { cs[it].request }) { item(this, it) }
    }
}

/** The requests on my animals, with their requesters. */
@Composable
private fun Inbox(nav: Nav, me: Profile) {
    val scope = rememberCoroutineScope()
    val reload = remember { mutableIntStateOf(0) }
    var animals by remember { mutableStateOf<Map<String, Animal>>(emptyMap()) }
    var people by remember { mutableStateOf<Map<String, PublicProfile>>(emptyMap()) }
    Listing(reload.intValue, "مفيش طلبات على حيواناتك.", {
        val mine = Repo.myAnimals(me.id)
        Repo.requestsForAnimals(mine.map { it.id }).also { rs ->
            animals = mine.associateBy { it.id }
            people = Repo.profilesByIds(rs.map { it.requesterId }.distinct()).associateBy { it.id }
        }
    }) { rs ->
        items(rs, key = { it.id }) { r ->
            Card { InboxRequestContent(r, people[r.requesterId], nav, animals[r.animalId], scope, reload) }
        }
    }
}

/** The requests I sent, with their animals and status. */
@Composable
private fun MyRequests(nav: Nav, me: Profile) {
    var animals by remember { mutableStateOf<Map<String, Animal>>(emptyMap()) }
    Listing(0, "لسه مبعتّش طلبات تبنّي.", {
        Repo.myRequests(me.id).also { rs -> animals = Repo.animalsByIds(rs.map { it.animalId }.distinct()).associateBy { it.id } }
    }) { rs ->
        items(rs, key = { it.id }) { r ->
            val animal = animals[r.animalId]
            Card {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(animal?.name.orEmpty(), fontWeight = FontWeight.Bold)
                    Tag(requestStatusAr(r.status))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        GhostButton("محادثة", Modifier.weight(1f), onClick = remember(nav, r, animal) { InboxChatClick(nav, r, animal) })
                        GhostButton("الاستمارة", Modifier.weight(1f), onClick = remember(nav, r, animal) { InboxFormClick(nav, r, animal) })
                    }
                }
            }
        }
    }
}
