package com.quaredex.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Where "تواصل معنا" points; the team's real address goes here. */
private const val CONTACT_EMAIL = "help@example.com"

internal val accountKinds = listOf("individual", "volunteer", "adopter", "rescuer", "shelter", "vet")

/** Tab 4: my details and contacts, photo and age, account kind, settings, and the way to the other account screens. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AccountScreen(nav: Nav, me: Profile, refreshProfile: () -> Unit, onSignOut: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val info = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val dname = remember(me.displayName) { mutableStateOf(me.displayName) }
    val dcity = remember(me.city) { mutableStateOf(me.city) }
    val bio = remember(me.bio) { mutableStateOf(me.bio) }
    val gender = remember(me.gender) { mutableStateOf(me.gender.orEmpty()) }
    val genderPublic = remember(me.genderPublic) { mutableStateOf(me.genderPublic) }
    val fb = remember(me.contactFb) { mutableStateOf(me.contactFb) }
    val ig = remember(me.contactIg) { mutableStateOf(me.contactIg) }
    val wa = remember(me.contactWa) { mutableStateOf(me.contactWa) }
    val visFb = remember(me.visFb) { mutableStateOf(me.visFb) }
    val visIg = remember(me.visIg) { mutableStateOf(me.visIg) }
    val visWa = remember(me.visWa) { mutableStateOf(me.visWa) }
    val age = remember(me.age) { mutableStateOf(me.age ?: 0) }
    val preview = remember { mutableStateOf<Bitmap?>(null) }
    var cropSrc by remember { mutableStateOf<ByteArray?>(null) }
    var dialog by remember { mutableStateOf("") }
    // The name others see is the checked one once verification is asked for or granted.
    val nameLocked = me.verifyStatus == "pending" || me.verifyStatus == "approved"
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) cropSrc = readJpeg(ctx, uri)
    }
    val src = cropSrc
    if (src != null) {
        CropAvatarScreen(src, dname.value, { bytes ->
            cropSrc = null
            preview.value = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            busy.value = true; info.value = ""; error.value = ""
            scope.launch { uploadSettingsAvatar(me, bytes, refreshProfile, info, error, busy) }
        }, { cropSrc = null })
        return
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Avatar(me.avatarPath, me.displayName, 48.dp, kind = me.kind)
            Text(me.displayName.ifBlank { "مستخدم" }, fontWeight = FontWeight.Bold)
            KindChip(me.kind)
            if (me.verifyStatus == "approved") VerifiedTag()
            if (me.verifyStatus == "pending") Tag("التوثيق قيد المراجعة", soft, orange)
        }
        GhostButton("تسجيل خروج", color = muted, onClick = onSignOut)
        if (info.value.isNotBlank()) Text(info.value, color = success)
        ErrorLine(error.value)
        Card {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("بياناتي", fontWeight = FontWeight.Bold, color = teal)
                if (nameLocked) Text("الاسم: ${me.displayName} (متثبت مع التوثيق)", color = muted)
                else Field(dname.value, { dname.value = it }, "الاسم")
                Field(dcity.value, { dcity.value = it }, "المدينة")
                Field(bio.value, { bio.value = it }, "نبذة عنك", singleLine = false, lines = 2)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Chip("ذكر", gender.value == "male") { gender.value = "male" }
                    Chip("أنثى", gender.value == "female") { gender.value = "female" }
                    Chip("اظهر النوع للناس", genderPublic.value) { genderPublic.value = !genderPublic.value }
                }
                ContactField("فيسبوك", fb, visFb)
                ContactField("إنستجرام", ig, visIg)
                ContactField("واتساب", wa, visWa)
                PrimaryButton("احفظ بياناتي", enabled = !busy.value, onClick = SaveProfileAction(scope, dname, dcity, bio, nameLocked, me,
                    gender, genderPublic, fb, ig, wa, visFb, visIg, visWa, info, error, busy, refreshProfile))
            }
        }
        val extras = AccountExtrasCard(me, dname.value, { preview.value = it }, picker, scope, refreshProfile, nav, age, info, error, preview)
        Card { extras(this) }
        Card {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("نوع الحساب", fontWeight = FontWeight.Bold, color = teal)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    accountKinds.forEach { k -> Chip(kindAr(k), me.kind == k) { scope.launch { setKindAndRefresh(k, refreshProfile, error) } } }
                }
            }
        }
        Card {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(content = AccountSlots.settingsTitle)
                Setting("الأصوات", Prefs.sound) { Prefs.sound = it; Prefs.save() }
                Setting("الإشعارات", Prefs.notif) { Prefs.notif = it; Prefs.save(); Push.sync(scope) }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.Center) {
                    Text("حجم الخط", Modifier.padding(end = 6.dp))
                    listOf("صغير" to 0.9f, "عادي" to 1f, "كبير" to 1.2f).forEach { (t, s) ->
                        Chip(t, Prefs.textScale == s) { Prefs.textScale = s; Prefs.save() }
                    }
                }
            }
        }
        GhostButton("المحظورين") { nav.push(Screen.Blocked) }
        if (me.verifyStatus != "approved") GhostButton("توثيق الحساب") { nav.push(Screen.Verify) }
        if (me.isAdmin) GhostButton("لوحة الإدارة") { nav.push(Screen.Admin) }
        GhostButton("تواصل معنا") { dialog = "contact" }
        GhostButton("امسح حسابي", color = danger) { dialog = "delete" }
    }
    if (dialog == "contact") AlertDialog(
        onDismissRequest = { dialog = "" },
        title = AccountSlots.contactUs,
        text = { Text(CONTACT_EMAIL) },
        confirmButton = {
            TextButton({
                (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("email", CONTACT_EMAIL))
                info.value = "اتنسخ الإيميل."; dialog = ""
            }, content = AccountSlots.copyEmail)
        },
        dismissButton = { TextButton({ dialog = "" }, content = AccountSlots.close) },
    )
    if (dialog == "delete") AlertDialog(
        onDismissRequest = { dialog = "" },
        title = { Text("تمسح حسابك؟") },
        text = { Text("كل بياناتك هتتمسح ومش هتقدر ترجعها.") },
        confirmButton = { TextButton({ dialog = ""; scope.launch { deleteAccountAndSignOut(onSignOut, error) } }) { Text("امسح", color = danger) } },
        dismissButton = { TextButton({ dialog = "" }) { Text("إلغاء", color = muted) } },
    )
}

@Composable
private fun Setting(label: String, on: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().toggleable(on, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(on, null)
    }
}

/** One contact and who may see it: everyone, people I agreed an adoption with, or no one. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ContactField(label: String, value: MutableState<String>, vis: MutableState<String>) {
    Field(value.value, { value.value = it }, label)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf("public" to "للكل", "matched" to "للي اتفقت معاهم", "private" to "محدش").forEach { (v, t) ->
            Chip(t, vis.value == v) { vis.value = v }
        }
    }
}
