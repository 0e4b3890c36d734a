package com.quaredex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** The chat of one adoption request, between the animal's owner and the requester. */
@Composable
fun ChatScreen(nav: Nav, me: Profile, s: Screen.Chat) {
    val scope = rememberCoroutineScope()
    val msgs = remember { mutableStateOf<List<Message>>(emptyList()) }
    val otherId = remember { mutableStateOf(s.otherId) }
    val error = remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    LaunchedEffect(s.requestId) {
        runCatching {
            msgs.value = Repo.messages(s.requestId)
            // The other side: the owner when I asked, else the one who asked.
            if (otherId.value.isBlank()) Repo.requestById(s.requestId)?.let { r ->
                otherId.value = if (r.requesterId == me.id) Repo.animalsByIds(listOf(r.animalId)).firstOrNull()?.ownerId.orEmpty() else r.requesterId
            }
        }.onFailure { error.value = it.friendly() }
    }
    Column(Modifier.fillMaxSize().imePadding()) {
        Header(s.animalName.ifBlank { "محادثة" }, onBack = { nav.pop() })
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (otherId.value.isNotBlank()) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GhostButton("صفحته", Modifier.weight(1f), onClick = remember(nav) { ChatOpenProfileAction(nav, otherId) })
                GhostButton("بلّغ", Modifier.weight(1f), danger) { scope.launch(block = ChatReportSubmit(me, otherId, error)) }
                GhostButton("احظر", Modifier.weight(1f), danger) { scope.launch(block = ChatBlockSubmit(me, otherId, nav, error)) }
            }
            ErrorLine(error.value)
        }
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (msgs.value.isEmpty()) item { Empty("مفيش رسايل لسه. ابدأ الكلام.") }
            items(msgs.value, key = { it.id }) { m ->
                val mine = m.senderId == me.id
                Box(Modifier.fillMaxWidth(), contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart) {
                    Text(m.body, Modifier.clip(RoundedCornerShape(14.dp)).background(if (mine) teal else soft).padding(10.dp),
                        color = if (mine) Color.White else ink)
                }
            }
        }
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.weight(1f)) { Field(body, { body = it }, "اكتب رسالة") }
            PrimaryButton("ابعت", Modifier.width(88.dp), enabled = body.isNotBlank()) {
                val text = body.trim()
                error.value = ""
                // The text stays in the field when the send is refused.
                scope.launch { ChatSendMessageSubmit(s.requestId, me, text, msgs, error)(this); if (error.value.isBlank()) body = "" }
            }
        }
    }
}
