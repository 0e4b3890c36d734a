/*
 * Renders the body of a profile card for an admin decision. It shows the name, the requested kind
 * and the contact lines, then photos whose URLs are read from the shared proof and selfie maps by
 * profile id. Last come two buttons that pass the same scope, info and reload state to
 * adminDecide, with true or false.
 */
package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.ProfileCardContent(profile: Profile, proofUrls: MutableState<Map<String, String>>, selfieUrls: MutableState<Map<String, String>>, scope: CoroutineScope, info: MutableState<String>, reload: MutableIntState) {
		Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
			// A blank or whitespace-only display name falls back to the placeholder label.
			Text(text = profile.displayName.ifBlank { "بدون اسم" }, fontWeight = FontWeight.Bold)
			Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
				Text(text = "النوع المطلوب:", color = muted, fontSize = 13.sp)
				KindChip(profile.kind)
			}
			// Neither value is checked for blank, so the " - " separator shows even when city or
			// phone is empty.
			Text(
				text = "${profile.city} - ${profile.phone}",
				color = muted,
				fontSize = 13.sp
			)
			if (profile.link.isNotBlank()) {
				Text(text = profile.link, color = teal, fontSize = 13.sp)
			}
			if (profile.link2.isNotBlank()) {
				Text(text = profile.link2, color = teal, fontSize = 13.sp)
			}
			// The proof section appears only when proofPath is non-blank, and the map lookup
			// yields null until a URL exists for this id.
			if (profile.proofPath.isNotBlank()) {
				Text(text = "الإثبات:", fontSize = 13.sp, fontWeight = FontWeight.Medium)
				Photo(proofUrls.value[profile.id], Modifier.fillMaxWidth().height(300.dp))
			}
			// The selfie is shown without any check, so Photo may receive null.
			Photo(selfieUrls.value[profile.id], Modifier.fillMaxWidth().height(300.dp))
			Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
				// Equal weights of 1f split the row width evenly between both buttons.
				PrimaryButton(text = "قبول", modifier = Modifier.weight(weight = 1f), onClick = { adminDecide(scope, info, reload, profile, true) })
				GhostButton(text = "رفض", modifier = Modifier.weight(weight = 1f), color = danger, onClick = { adminDecide(scope, info, reload, profile, false) })
			}
		}
	}
