package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The people I blocked, each with an unblock button. */
@Composable
fun BlockedScreen(nav: Nav, me: Profile) {
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf("") }
    val reload = remember { mutableIntStateOf(0) }
    var items by remember { mutableStateOf<List<PublicProfile>?>(null) }
    LaunchedEffect(reload.intValue) {
        runCatching { Repo.profilesByIds(Repo.blockedIds(me.id)) }
            .onSuccess { items = it }.onFailure { error.value = friendly(it) }
    }
    Column(Modifier.fillMaxSize()) {
        Header("المحظورين", nav::pop)
        ErrorLine(error.value)
        val list = items
        if (list == null) Loading()
        else if (list.isEmpty()) Empty("مفيش حد محظور.")
        else LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            val row = BlockedScreenItemContent(list, scope, me, error, reload)
            items(list.size) { row(this, it) }
        }
    }
}
