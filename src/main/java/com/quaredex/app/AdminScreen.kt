package com.quaredex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** لوحة الإدارة: طلبات التوثيق، الصور المتبقية للمسح، الاستمارات، والبلاغات. */
@Composable
fun AdminScreen(nav: Nav, me: Profile) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf("") }
    val info = remember { mutableStateOf("") }
    val proofUrls = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val selfieUrls = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val admin = remember { mutableStateOf(false) }
    val reload = remember { mutableIntStateOf(0) }
    var pending by remember { mutableStateOf<List<Profile>>(emptyList()) }
    var decided by remember { mutableStateOf<List<Profile>>(emptyList()) }
    var adopterIds by remember { mutableStateOf<List<Pair<AdopterId, String>>>(emptyList()) }
    var forms by remember { mutableStateOf<List<Pair<AdoptionForm, String>>>(emptyList()) }
    var reports by remember { mutableStateOf<List<ReportRow>>(emptyList()) }
    val load = remember { AdminLoadAction(scope, busy, error, info, mutableStateOf(false), mutableStateOf(""), me, proofUrls, selfieUrls, mutableStateOf(""), admin, reload, nav::pop, nav) }

    LaunchedEffect(reload.intValue) {
        load()
        if (!admin.value) return@LaunchedEffect
        runCatching {
            pending = Repo.pendingProfiles()
            decided = Repo.decidedWithSelfie()
            reports = Repo.openReports()
            // The ID images left from declined requests carry their adopter's name; forms their animal's.
            val ids = Repo.allAdopterIds()
            val fs = Repo.allForms()
            val requests = Repo.requestsByIds((ids.map { it.requestId } + fs.map { it.requestId }).distinct()).associateBy { it.id }
            val names = Repo.profilesByIds(ids.map { it.userId }.distinct()).associate { it.id to it.displayName }
            val animals = Repo.animalsByIds(requests.values.map { it.animalId }.distinct()).associate { it.id to it.name }
            adopterIds = ids.filter { requests[it.requestId]?.status == "declined" }.map { it to names[it.userId].orEmpty() }
            forms = fs.map { it to animals[requests[it.requestId]?.animalId].orEmpty() }
        }.onFailure { error.value = friendly(it) }
    }

    Column(Modifier.fillMaxSize()) {
        Header("لوحة الإدارة", nav::pop)
        if (busy.value) Loading()
        if (!admin.value) return@Column
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { ErrorLine(error.value); ErrorLine(info.value) }
            section("طلبات التوثيق", pending.isEmpty(), AccountSlots.noVerificationRequests)
            items(pending.size) { PendingProfileItem(it, pending, proofUrls, selfieUrls, scope, info, reload) }
            if (decided.isNotEmpty()) section("سيلفي لسه متمسحتش")
            items(decided.size) { AdminProfileItem(decided, scope, reload)(this, it) }
            section("صور بطاقات التبني", adopterIds.isEmpty(), AccountSlots.noAdopterIds)
            items(adopterIds.size) { AdminAdopterItem(adopterIds, scope, reload)(this, it) }
            section("استمارات التبني", forms.isEmpty(), AccountSlots.noForms)
            items(forms.size) { AdminFormItem(forms, nav)(this, it) }
            section("البلاغات", reports.isEmpty(), AccountSlots.noReports)
            items(reports.size) { AdminReportItem(reports, scope, info, reload)(this, it) }
        }
    }
}

/** A list's title, and its empty text when it has nothing. */
private fun LazyListScope.section(title: String, empty: Boolean = false, none: @Composable LazyItemScope.() -> Unit = {}) {
    item { Text(title, fontWeight = FontWeight.Bold, color = teal) }
    if (empty) item(content = none)
}

/**
 * The admin screen's (re)load of the verification queue's images: a non-admin is sent back; for an
 * admin every pending selfie and proof gets a signed URL, keyed by profile id.
 */
fun loadAdmin(scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String>, info: MutableState<String>, done: MutableState<Boolean>, draft: MutableState<String>, profile: Profile, proofUrls: MutableState<Map<String, String>>, selfieUrls: MutableState<Map<String, String>>, code: MutableState<String>, admin: MutableState<Boolean>, reload: MutableState<Int>, onBack: () -> Unit, nav: Nav) {
    admin.value = profile.isAdmin
    if (!profile.isAdmin) return onBack()
    busy.value = true; error.value = ""
    scope.launch {
        runCatching {
            val queue = Repo.pendingProfiles()
            proofUrls.value = queue.filter { it.proofPath.isNotBlank() }.associate { it.id to Repo.proofUrl(it.proofPath) }
            selfieUrls.value = queue.filter { it.selfiePath.isNotBlank() }.associate { it.id to Repo.selfieUrl(it.selfiePath) }
        }.onFailure { error.value = friendly(it) }
        busy.value = false
    }
}

/**
 * Records the decision; then the selfie and the proof are deleted from storage and each deletion
 * confirmed, as the camera screen promises whatever the decision. The queue reloads either way.
 */
fun adminDecide(scope: CoroutineScope, info: MutableState<String>, reload: MutableIntState, p: Profile, approve: Boolean) {
    scope.launch {
        runCatching {
            Repo.reviewVerification(p.id, approve)
            if (Repo.deleteSelfie(p.selfiePath)) Repo.confirmSelfieDeleted(p.id)
            if (p.proofPath.isNotBlank() && Repo.deleteProof(p.proofPath)) Repo.confirmProofDeleted(p.id)
        }.onFailure { info.value = friendly(it) }
        reload.intValue++
    }
}
