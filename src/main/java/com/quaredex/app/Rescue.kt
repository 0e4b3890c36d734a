package com.quaredex.app

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.coroutines.resume
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** 救援回報：回報者、照片、位置、緊急程度、狀態與處理者 */
@Serializable
data class Rescue(
    val id: String = "",
    @SerialName("reporter_id") val reporterId: String = "",
    @SerialName("photo_path") val photoPath: String = "",
    val lat: Double? = null,
    val lon: Double? = null,
    val city: String = "",
    val note: String = "",
    val urgency: String = "normal",
    val status: String = "open",
    @SerialName("handler_id") val handlerId: String? = null,
    @SerialName("created_at") val createdAt: String = ""
)

/** هل عند التطبيق إذن الموقع (تقريبي أو دقيق). */
fun hasLocationPermission(c: Context): Boolean =
    ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

/** لوكيشني الحالي، أو null لو مفيش إذن أو الموقع ماتحددش. */
@SuppressLint("MissingPermission")
suspend fun currentFix(c: Context): Fix? {
    // This check is the reason the MissingPermission lint is suppressed. Without it,
    // getCurrentLocation would throw a SecurityException.
    if (!hasLocationPermission(c)) return null
    val client = LocationServices.getFusedLocationProviderClient(c)
    // Both listeners resume exactly once, so failures and a null location both become a null
    // result and are never thrown to the caller.
    return suspendCancellableCoroutine { cont ->
        client.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null)
            .addOnSuccessListener { loc -> cont.resume(loc?.let { Fix(it.latitude, it.longitude) }) }
            .addOnFailureListener { cont.resume(null) }
    }
}

/** مسافة تقريبية بالكيلومتر بين موقع المستخدم ونقطة (lat, lon). */
fun distanceKm(a: Fix, lat: Double, lon: Double): Double {
    // Mean Earth radius in kilometres, so the result is in kilometres.
    val r = 6371.0
    val dLat = Math.toRadians(lat - a.lat)
    val dLon = Math.toRadians(lon - a.lon)
    val h = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(a.lat)) * cos(Math.toRadians(lat)) *
            (sin(dLon / 2) * sin(dLon / 2))
    // Haversine formula: `h` is the squared half-chord, and the result is the great-circle
    // distance. For example, two points one degree of latitude apart give h ≈ 7.6e-5, which works
    // out to about 111.2 km.
    return 2 * r * asin(sqrt(h))
}

/** قائمة البلاغات + إنشاء بلاغ جديد. كل المستخدمين يرونها والمنقذين يحدّثون حالتها. */
@Composable
fun RescueScreen(nav: Nav, me: Profile) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var items by remember { mutableStateOf<List<Rescue>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    // Incrementing this restarts the LaunchedEffect, which reloads the list.
    val reload = remember { mutableIntStateOf(0) }
    var reloadKey by reload
    val fix = remember { mutableStateOf<Fix?>(null) }
    var myFix by fix
    val report = remember { mutableStateOf<String?>(null) }
    var reporting by report
    // `&&` binds tighter than `||`, so an admin counts as a rescuer whatever their verifyStatus or
    // kind.
    val isRescuer = me.verifyStatus == "approved" && (me.kind == "rescuer" || me.kind == "shelter") || me.isAdmin

    // Either coarse or fine being granted is enough. If both are denied, the button simply stays
    // visible.
    val locPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { res ->
        if (res.values.any { it }) scope.launch { myFix = currentFix(context) }
    }

    LaunchedEffect(reloadKey) {
        loading = true; error = ""
        try { items = Repo.rescues() } catch (e: Throwable) { error = friendly(e) }
        // This runs after the list load even if that load failed. A retry through reloadKey tries
        // the location again only while it is still unknown.
        if (hasLocationPermission(context) && myFix == null) myFix = currentFix(context)
        loading = false
    }

    // A non-null value is the id of the report being reported. Dismissing clears it and closes the
    // dialog.
    reporting?.let {
        ReportDialog("rescue", it, me) { reporting = null }
    }

    // ترتيب المفتوحة: الأقرب لي (لو الموقع معروف) ثم بالاستعجال، والمُنقَذ دايمًا في الآخر.
    val urgencyRank = mapOf("urgent" to 0, "medium" to 1, "normal" to 2)
    // Rescued reports stay out of the distance and urgency sort and are always appended after the
    // open ones.
    val open = items.filter { it.status != "rescued" }
    val openSorted = open.sortedWith(
        compareBy<Rescue> { r ->
            val f = myFix
            // With no fix, every open report gets key 0.0 and the order falls through to urgency
            // alone. Reports without coordinates get 9999.0, which puts them after located ones.
            // sortedWith is stable, so ties keep the order Repo returned.
            if (f == null) 0.0
            else if (r.lat != null && r.lon != null) distanceKm(f, r.lat, r.lon) else 9999.0
        }.thenBy { urgencyRank[it.urgency] ?: 2 }
    )
    val closed = items.filter { it.status == "rescued" }
    val sorted = openSorted + closed

    Column(Modifier.fillMaxSize()) {
        Header("بلاغات الإنقاذ")
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            PrimaryButton("بلّغ عن حيوان محتاج مساعدة") { nav.push(Screen.NewRescue) }
            if (myFix == null) {
                GhostButton("رتّب حسب الأقرب ليا") {
                    if (hasLocationPermission(context)) scope.launch { myFix = currentFix(context) }
                    else locPerm.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION))
                }
            }
            Text(
                "البلاغات بتظهر لكل مستخدمي ونس. المنقذين والملاجئ الموثّقين بس هم اللي يغيّروا حالة البلاغ.",
                color = muted, fontSize = 12.sp,
            )
        }
        Spacer(Modifier.height(8.dp))
        when {
            loading -> Loading()
            error.isNotBlank() ->
                Column(Modifier.padding(16.dp)) { ErrorLine(error); GhostButton("حاول تاني") { reloadKey++ } }
            sorted.isEmpty() -> Empty("مفيش بلاغات حاليًا.")
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying by id keeps each card's state when the order changes after a fix arrives.
                items(sorted, key = { it.id }) { r ->
                    Card { RescueCardContent(r, isRescuer, me, fix, context, report, scope, reload) }
                }
            }
        }
    }
}

/** إنشاء بلاغ: صورة + ملاحظة + درجة استعجال + مكان (GPS أو يدوي). */
@Composable
fun NewRescueScreen(nav: Nav, me: Profile) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var photoBytes by remember { mutableStateOf<ByteArray?>(null) }
    var note by remember { mutableStateOf("") }
    var manualArea by remember { mutableStateOf(me.city) }
    var urgency by remember { mutableStateOf("medium") }
    var fix by remember { mutableStateOf<Fix?>(null) }
    var locStatus by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }

    val gate = rememberPhotoGate()
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) photoBytes = readJpeg(context, uri)
    }
    val locPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { res ->
        if (res.values.any { it }) {
            scope.launch {
                // Shown while currentFix is suspended. It is replaced by the result message when
                // that returns.
                locStatus = "بنحدد موقعك..."
                fix = currentFix(context)
                locStatus = if (fix != null) "تم تحديد موقعك." else "تعذر تحديد الموقع. اكتب المنطقة بنفسك."
            }
        } else locStatus = "من غير إذن الموقع، اكتب المنطقة بنفسك."
    }

    fun submit() {
        busy = true; error = ""
        scope.launch {
            val uid = me.id
            try {
                // The photo is uploaded before the report is created. The random UUID keeps
                // repeated submissions from overwriting each other under uid.
                val photo = photoBytes?.let {
                    "$uid/${UUID.randomUUID()}.jpg".also { path -> Repo.uploadJpeg("rescue-photos", path, it) }
                }
                Repo.addRescue(
                    RescueInsert(
                        reporterId = uid, photoPath = photo.orEmpty(), note = note,
                        city = manualArea.ifBlank { me.city },
                        lat = fix?.lat, lon = fix?.lon, urgency = urgency,
                    )
                )
                // busy is reset before popping. A failure instead keeps the screen and shows the
                // error.
                busy = false
                nav.pop()
            } catch (e: Throwable) { error = friendly(e); busy = false }
        }
    }

    Column(Modifier.fillMaxSize()) {
        Header("بلاغ إنقاذ", onBack = { nav.pop() })
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp).imePadding(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "لو الحالة خطر على حياتك أو حياة حد، اتصل بالطوارئ الأول. أمانك قبل أي حاجة.",
                color = danger, fontSize = 13.sp,
            )
            val bytes = photoBytes
            if (bytes != null) {
                // Decoding is remembered per byte array, so recomposition does not decode again.
                // Undecodable bytes give null and no preview.
                val bmp = remember(bytes) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }
                if (bmp != null) Image(bmp, null, Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(20.dp)), contentScale = ContentScale.Crop)
            }
            GhostButton(if (photoBytes == null) "ضيف صورة" else "غيّر الصورة") {
                gate { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
            }

            Text("درجة الاستعجال", fontWeight = FontWeight.Medium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Chip("عاجل", urgency == "urgent") { urgency = "urgent" }
                Chip("متوسط", urgency == "medium") { urgency = "medium" }
                Chip("عادي", urgency == "normal") { urgency = "normal" }
            }

            // المكان: GPS أو يدوي — واحد منهم على الأقل لازم.
            GhostButton(if (fix == null) "حدد موقعي الحالي" else "اتحدد الموقع") {
                if (hasLocationPermission(context)) {
                    scope.launch {
                        locStatus = "بنحدد موقعك..."
                        fix = currentFix(context)
                        locStatus = if (fix != null) "تم تحديد موقعك." else "تعذر تحديد الموقع. اكتب المنطقة بنفسك."
                    }
                } else locPerm.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION))
            }
            if (locStatus.isNotBlank()) Text(locStatus, color = muted, fontSize = 13.sp)
            Field(manualArea, { manualArea = it }, "المنطقة / المدينة")

            Field(note, { note = it }, "ملاحظة (الحالة، مكان بالظبط)", singleLine = false, lines = 3)
            ErrorLine(error)

            // Mirrors the rule that a location is required by GPS or by hand. manualArea starts as
            // me.city, so the button is often already enabled.
            val canSubmit = !busy && (fix != null || manualArea.isNotBlank())
            PrimaryButton(if (busy) "بنبعت..." else "ابعت البلاغ", enabled = canSubmit) { submit() }
            Text("الموقع بيتبعت مع البلاغ بس لو انت حددته، ويظهر لمستخدمي ونس.", color = muted, fontSize = 12.sp)
        }
    }
}

fun urgencyAr(u: String): String = when (u) { "urgent" -> "عاجل"; "medium" -> "متوسط"; else -> "عادي" }

fun rescueStatusAr(s: String): String = when (s) {
    "on_the_way" -> "في الطريق"; "rescued" -> "اتنقذ"; else -> "مفتوح"
}

/** دليل التوعية: قائمة المقالات من Repo. */
@Composable
fun GuideScreen() {
    var items by remember { mutableStateOf<List<Article>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    var open by remember { mutableStateOf<Int?>(null) }

    // The Unit key loads the articles once. There is no retry, and loading is never set back to
    // true.
    LaunchedEffect(Unit) {
        try { items = Repo.articles() } catch (e: Throwable) { error = friendly(e) }
        loading = false
    }

    Column(Modifier.fillMaxSize()) {
        Header("دليل التوعية")
        when {
            loading -> Loading()
            error.isNotBlank() -> Column(Modifier.padding(16.dp)) { ErrorLine(error) }
            else -> LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                items(items, key = { it.id }) { a -> ArticleCard(a, open) { open = it } }
            }
        }
    }
}

/** مقال: العنوان، والنص لما يتفتح. الضغط بيفتحه أو يقفله. */
@Composable
fun ArticleCard(a: Article, open: Int?, onToggle: (Int?) -> Unit) {
    Card({ onToggle(if (open == a.id) null else a.id) }) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(a.title, fontWeight = FontWeight.Bold, fontSize = 16.sp)
            if (open == a.id) Text(a.body, fontSize = 15.sp)
        }
    }
}
