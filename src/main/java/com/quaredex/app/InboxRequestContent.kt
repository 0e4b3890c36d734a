/*
 * Renders one adoption request as an inbox card. The card has a header row with the requester's
 * avatar, a sentence naming the requester and animal, and an optional verified tag, followed by
 * the optional message, a status tag and a row of action buttons. Chat and form buttons always
 * show, while accept and decline appear only for a "pending" status. Each click handler is a small
 * callable object held by remember, so it is rebuilt only when its keys change. Accept and decline
 * also receive the shared reload state.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/** A request card in the owner's inbox: requester, message, status and the actions on it. */
@Composable
internal fun ColumnScope.InboxRequestContent(
    r: AdoptionRequest,
    profile: PublicProfile?,
    nav: Nav,
    animal: Animal?,
    scope: CoroutineScope,
    reload: MutableIntState,
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Avatar(
                profile?.avatarPath,
                profile?.displayName.orEmpty(),
                36.dp,
                onClick = remember(profile, nav) { OpenUserProfileAction(profile, nav) },
                kind = profile?.kind,
            )
            // A blank or missing display name falls back to a fixed label, and a null animal
            // leaves the name empty.
            Text(
                "${profile?.displayName?.takeIf { it.isNotBlank() } ?: "مستخدم"} عايز يتبنّى ${animal?.name.orEmpty()}",
                Modifier.weight(1f), fontWeight = FontWeight.Medium,
            )
            if (profile?.verified == true) VerifiedTag()
        }
        if (r.message.isNotBlank()) Text(r.message, color = muted, fontSize = 14.sp)
        // Only "accepted" and "declined" get their own labels, so any other value, including
        // unknown ones, shows the awaiting-reply label.
        Tag(
            when (r.status) {
                "accepted" -> "وافقت"
                "declined" -> "اعتذرت"
                else -> "بانتظار ردك"
            },
        )
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            GhostButton(
                "محادثة",
                modifier = Modifier.weight(1f),
                onClick = remember(nav, r, animal) { InboxChatClick(nav, r, animal) },
            )
            GhostButton(
                "الاستمارة",
                modifier = Modifier.weight(1f),
                onClick = remember(nav, r, animal) { InboxFormClick(nav, r, animal) },
            )
            // This is an exact match, so a status that shows the awaiting label without being
            // "pending" gets no accept or decline buttons.
            if (r.status == "pending") {
                PrimaryButton(
                    "موافقة",
                    modifier = Modifier.weight(1f),
                    onClick = remember(scope, r) { AcceptRequestAction(scope, r, reload) },
                )
                GhostButton(
                    "اعتذار",
                    modifier = Modifier.weight(1f),
                    color = danger,
                    onClick = remember(scope, r) { DeclineRequestAction(scope, r, reload) },
                )
            }
        }
    }
}
