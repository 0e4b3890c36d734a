/*
 * Collects a verification request. Fields are prefilled from me, the kind is picked from chips,
 * the selfie comes from an in-app camera screen and the proof from the system photo picker. While
 * the camera is open it replaces the form. The submit button checks the inputs in a fixed order
 * and then launches verifyScreenSubmit with every state holder.
 */
package com.quaredex.app

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** The verification request: kind, name, phone, city, links, a camera selfie and, by kind, a proof. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VerifyScreen(nav: Nav, me: Profile, refreshProfile: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val kind = remember { mutableStateOf(me.kind) }
    val name = remember { mutableStateOf(me.displayName) }
    val phone = remember { mutableStateOf(me.phone) }
    val city = remember { mutableStateOf(me.city) }
    val link = remember { mutableStateOf(me.link) }
    val link2 = remember { mutableStateOf(me.link2) }
    // JPEG bytes from the camera or from readJpeg; null until captured.
    val selfie = remember { mutableStateOf<ByteArray?>(null) }
    val proof = remember { mutableStateOf<ByteArray?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    var camera by remember { mutableStateOf(false) }
    // uri is null when the picker is cancelled, so the previous proof is kept.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) proof.value = readJpeg(ctx, uri)
    }
    // All three camera callbacks close the camera: success stores the selfie, and a failure
    // message goes to the error line. The states above are remembered before this return, so typed
    // values survive while the camera is open.
    if (camera) {
        SelfieCameraScreen({ selfie.value = it; camera = false }, { camera = false }, { error.value = it; camera = false })
        return
    }
    // Shelters and vets must send a proof, rescuers may; the others send the selfie only.
    val useLinks = kind.value == "rescuer" || kind.value == "shelter" || kind.value == "vet"
    val proofNeeded = kind.value == "shelter" || kind.value == "vet"
    Column(Modifier.fillMaxSize()) {
        Header("توثيق الحساب", nav::pop)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only a notice; the form can still be sent while pending.
            if (me.verifyStatus == "pending") Text("طلبك قيد المراجعة.", color = orange)
            Card(content = AccountSlots.kindHelp)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                accountKinds.forEach { k -> Chip(kindAr(k), kind.value == k) { kind.value = k } }
            }
            Field(name.value, { name.value = it }, "الاسم الكامل")
            Field(phone.value, { phone.value = it }, "رقم الموبايل")
            Field(city.value, { city.value = it }, "المدينة")
            if (useLinks) {
                Field(link.value, { link.value = it }, "لينك صفحتك أو شغلك")
                Field(link2.value, { link2.value = it }, "لينك تاني (اختياري)")
            }
            GhostButton(if (selfie.value == null) "صوّر سيلفي" else "السيلفي جاهز ✓ صوّر تاني") { camera = true }
            if (useLinks) GhostButton(if (proof.value == null) "ارفع صورة الإثبات" else "الإثبات جاهز ✓ غيّره") {
                picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            ErrorLine(error.value.orEmpty())
            PrimaryButton(if (busy.value) "استنى..." else "ابعت الطلب", enabled = !busy.value) {
                // Only the first failing check is shown: with no selfie and a blank name, the
                // selfie message appears.
                error.value = when {
                    selfie.value == null -> "صوّر سيلفي الأول."
                    proofNeeded && proof.value == null -> "الملجأ والبيطري لازم يرفعوا صورة إثبات."
                    name.value.isBlank() || phone.value.isBlank() -> "اكتب اسمك ورقمك."
                    else -> null
                }
                if (error.value == null) {
                    busy.value = true
                    // useLinks is the value when the button is clicked; hidden link fields still
                    // hold their prefilled values.
                    scope.launch { verifyScreenSubmit(me, useLinks, selfie, proof, kind, phone, city, link, name, link2, refreshProfile, nav, error, busy) }
                }
            }
        }
    }
}
