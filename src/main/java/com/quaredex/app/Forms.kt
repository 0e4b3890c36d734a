package com.quaredex.app

import android.app.DownloadManager
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.storage.storage
import io.ktor.http.ContentType
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── adoption forms: data ───────────────────────────────────────────────────
suspend fun Repo.adoptionForm(requestId: String): AdoptionForm? =
    supabase.from("adoption_forms").select { filter { eq("request_id", requestId) } }
        .decodeList<AdoptionForm>().firstOrNull()

// The adopter's answers and signature; the row is the request's, whatever requestId the form carries.
suspend fun Repo.submitAdopterForm(requestId: String, form: AdoptionForm) {
    supabase.from("adoption_forms").upsert(form.copy(requestId = requestId, adopterSignedAt = Instant.now().toString())) {
        onConflict = "request_id"
    }
}

// The adopter's ID photo, kept private; the owner sees it through a signed URL.
suspend fun Repo.submitAdopterId(requestId: String, bytes: ByteArray) {
    val uid = supabase.auth.currentUserOrNull()!!.id
    val path = "$uid/${UUID.randomUUID()}.jpg"
    uploadJpeg("adopter-ids", path, bytes)
    supabase.from("adopter_ids").insert(listOf(AdopterId(requestId, uid, path)))
}

suspend fun Repo.ownerSignForm(requestId: String, signedName: String, logoPath: String) {
    supabase.from("adoption_forms").update({
        set("owner_signed_name", signedName)
        set("owner_signed_at", Instant.now().toString())
        set("logo_path", logoPath)
    }) { filter { eq("request_id", requestId) } }
}

// Signed URL valid 5 minutes.
suspend fun Repo.adopterIdUrl(path: String): String =
    supabase.storage["adopter-ids"].createSignedUrl(path, 5.minutes)

// ── the contract PDF ───────────────────────────────────────────────────────
suspend fun formScreenMakePdf(context: Context, requestId: String, animal: MutableState<Animal?>, ownerName: MutableState<String>, form: AdoptionForm) =
    makePdf(context, requestId, animal.value, ownerName.value, form)

// The signed contract, stored under the request's id (a new one replaces the old) and named on the form.
suspend fun makePdf(ctx: Context, requestId: String, animal: Animal?, ownerName: String, form: AdoptionForm) {
    val pdf = PdfWriter(ctx).run {
        para("عقد تبنّي", 20f, bold = true)
        para("ونس — تبنّي وإنقاذ الحيوانات", 11f, color = 0xFF6B7C7B.toInt())
        rule()
        para("الحيوان", 14f, bold = true)
        field("الاسم", animal?.name.orEmpty())
        field("النوع", speciesAr[animal?.species] ?: animal?.species.orEmpty())
        field("السن", animal?.ageText.orEmpty())
        field("المدينة", animal?.city.orEmpty())
        rule()
        para("صاحب الإعلان", 14f, bold = true)
        field("الاسم", ownerName)
        rule()
        para("المتبنّي", 14f, bold = true)
        field("الاسم", form.adopterName)
        field("الموبايل", form.phone)
        field("العنوان", form.address)
        field("مين عايش معاه", form.household)
        field("حيوانات تانية", form.otherPets)
        field("ليه عايز يتبنّى", form.reason)
        field("السكن", form.housing)
        rule()
        para("بالتوقيع ده الطرفين موافقين على التبنّي، والمتبنّي بيتعهد يرعى الحيوان ويحافظ عليه.")
        field("توقيع المتبنّي", form.adopterSignedName)
        field("وقت التوقيع", signedAt(form.adopterSignedAt))
        field("توقيع صاحب الإعلان", form.ownerSignedName)
        field("وقت التوقيع", signedAt(form.ownerSignedAt))
        finish()
    }
    val path = "$requestId/contract.pdf"
    supabase.storage["adoption-forms"].upload(path, pdf) { upsert = true; contentType = ContentType.Application.Pdf }
    supabase.from("adoption_forms").update({ set("pdf_path", path) }) { filter { eq("request_id", requestId) } }
}

// A stored signing time as local date and time; as stored when it is not a plain instant.
private fun signedAt(t: String?): String =
    t?.let { runCatching { DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").withZone(ZoneId.systemDefault()).format(Instant.parse(it)) }.getOrDefault(it) }.orEmpty()

fun enqueueDownload(ctx: Context, url: String): Long =
    (ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(
        DownloadManager.Request(Uri.parse(url)).setTitle("عقد التبنّي").setMimeType("application/pdf")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "wons-contract.pdf"))

// The adopter's own details, copied from their latest form for another animal; with no address there,
// the address of where the phone is now.
fun fillForm(scope: CoroutineScope, name: MutableState<String>, phone: MutableState<String>, requestId: String, address: MutableState<String>,
                  context: Context, household: MutableState<String>, pets: MutableState<String>, reload: MutableIntState): Any? = scope.launch {
    runCatching {
        Repo.myRequests(supabase.auth.currentUserOrNull()!!.id).filter { it.id != requestId }
            .firstNotNullOfOrNull { Repo.adoptionForm(it.id) }
    }.getOrNull()?.let { f ->
        name.value = f.adopterName; phone.value = f.phone; address.value = f.address
        household.value = f.household; pets.value = f.otherPets
    }
    if (address.value.isBlank()) currentFix(context)?.let { runCatching { findAddress(context, it) }.getOrNull() }
        ?.getAddressLine(0)?.let { address.value = it }
}

// ── the form screen ────────────────────────────────────────────────────────
/** استمارة التبنّي: المتبنّي يملاها ويوقّع، صاحب الإعلان يشوف البطاقة ويوقّع، وبعدين العقد PDF. */
@Composable
fun FormScreen(nav: Nav, me: Profile, requestId: String, animalName: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var form by remember { mutableStateOf<AdoptionForm?>(null) }
    var request by remember { mutableStateOf<AdoptionRequest?>(null) }
    var loading by remember { mutableStateOf(true) }
    val animal = remember { mutableStateOf<Animal?>(null) }
    val ownerName = remember { mutableStateOf("") }
    val idBytes = remember { mutableStateOf<ByteArray?>(null) }
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val household = remember { mutableStateOf("") }
    val pets = remember { mutableStateOf("") }
    val reason = remember { mutableStateOf("") }
    val housing = remember { mutableStateOf("شقة") }
    val signed = remember { mutableStateOf("") }
    val reload = remember { mutableIntStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val adopterId = remember { mutableStateOf<AdopterId?>(null) }
    val idUrl = remember { mutableStateOf<String?>(null) }
    val msg = remember { mutableStateOf<String?>(null) }
    val fill = remember { FillFormAction(scope, name, phone, requestId, address, context, household, pets, reload) }

    val gate = rememberPhotoGate()
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) idBytes.value = readJpeg(context, uri)
    }

    LaunchedEffect(reload.intValue) {
        runCatching {
            request = Repo.requestById(requestId)
            form = Repo.adoptionForm(requestId)
            animal.value = request?.let { Repo.animalsByIds(listOf(it.animalId)).firstOrNull() }
            ownerName.value = animal.value?.let { Repo.publicProfile(it.ownerId)?.displayName }.orEmpty()
            if (animal.value?.ownerId == me.id) adopterId.value = supabase.from("adopter_ids")
                .select { filter { eq("request_id", requestId) } }.decodeList<AdopterId>().firstOrNull()
        }.onFailure { error.value = friendly(it) }
        loading = false
    }

    val f = form
    val isOwner = animal.value?.ownerId == me.id
    val isAdopter = request?.requesterId == me.id
    Column(Modifier.fillMaxSize()) {
        Header("استمارة تبنّي ${animalName.ifBlank { animal.value?.name.orEmpty() }}", onBack = { nav.pop() })
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp).imePadding(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            when {
                loading -> Loading()
                f == null && isAdopter -> {
                    Text("املا بياناتك بصدق. صورة البطاقة بيشوفها صاحب الإعلان بس، وبتتمسح لو الطلب اترفض.", color = muted, fontSize = 13.sp)
                    GhostButton("املا بياناتي من طلب قبل كده") { fill() }
                    Field(name.value, { name.value = it }, "اسمك بالكامل")
                    Field(phone.value, { phone.value = it }, "رقم الموبايل")
                    Field(address.value, { address.value = it }, "العنوان")
                    Field(household.value, { household.value = it }, "مين عايش معاك في البيت")
                    Field(pets.value, { pets.value = it }, "عندك حيوانات تانية؟")
                    Field(reason.value, { reason.value = it }, "ليه عايز تتبنّى؟", singleLine = false, lines = 3)
                    Text("السكن", fontWeight = FontWeight.Medium)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        listOf("شقة", "بيت بجنينة", "سكن تاني").forEach { Chip(it, housing.value == it) { housing.value = it } }
                    }
                    val bytes = idBytes.value
                    if (bytes != null) {
                        val bmp = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }
                        if (bmp != null) Image(bmp, null, Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(16.dp)), contentScale = ContentScale.Crop)
                    }
                    GhostButton(if (bytes == null) "ضيف صورة البطاقة" else "غيّر صورة البطاقة") {
                        gate { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
                    }
                    Field(signed.value, { signed.value = it }, "توقيعك: اكتب اسمك")
                    ErrorLine(error.value.orEmpty())
                    PrimaryButton(if (busy.value) "بنبعت..." else "وقّع وابعت", enabled = !busy.value) {
                        busy.value = true; error.value = null
                        scope.launch { formScreenSubmit(requestId, idBytes, name, phone, address, household, pets, reason, housing, signed, reload, error, busy) }
                    }
                }
                f == null -> Empty("المتبنّي لسه ماملاش الاستمارة.")
                else -> {
                    Card {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            listOf("الاسم" to f.adopterName, "الموبايل" to f.phone, "العنوان" to f.address, "مين عايش معاه" to f.household,
                                "حيوانات تانية" to f.otherPets, "ليه عايز يتبنّى" to f.reason, "السكن" to f.housing,
                                "توقيع المتبنّي" to f.adopterSignedName, "توقيع صاحب الإعلان" to f.ownerSignedName)
                                .forEach { (k, v) -> Text("$k: ${v.ifBlank { "-" }}") }
                        }
                    }
                    if (isOwner) {
                        val url = idUrl.value
                        if (url != null) Photo(url, Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(16.dp)))
                        else if (adopterId.value != null) GhostButton("شوف صورة البطاقة") { scope.launch { loadAdopterIdUrl(adopterId, idUrl, msg) } }
                        msg.value?.let { Text(it, color = muted, fontSize = 13.sp) }
                    }
                    if (f.ownerSignedAt == null) {
                        if (isOwner) {
                            Field(signed.value, { signed.value = it }, "توقيعك: اكتب اسمك")
                            ErrorLine(error.value.orEmpty())
                            PrimaryButton(if (busy.value) "استنى..." else "وقّع على العقد", enabled = !busy.value) {
                                busy.value = true; error.value = null
                                scope.launch { formScreenOwnerSign(requestId, signed, context, animal, ownerName, reload, error, busy) }
                            }
                        } else Text("بانتظار توقيع صاحب الإعلان", color = muted)
                    } else {
                        Text("اتوقّعت من الطرفين", color = success, fontWeight = FontWeight.Bold)
                        ErrorLine(error.value.orEmpty())
                        if (f.pdfPath.isNotBlank()) PrimaryButton("نزّل العقد PDF") {
                            error.value = null
                            scope.launch { requestSignedDownload(f, context, error) }
                        }
                        GhostButton(if (busy.value) "استنى..." else "اعمل العقد من جديد") {
                            if (!busy.value) {
                                busy.value = true; error.value = null
                                scope.launch { regeneratePdf(f, context, requestId, animal, ownerName, reload, error, busy) }
                            }
                        }
                    }
                }
            }
        }
    }
}
