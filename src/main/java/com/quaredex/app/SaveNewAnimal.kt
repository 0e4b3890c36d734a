/*
 * Creates a new adoption listing: photos are uploaded first, then the listing is added with their
 * storage paths. Success plays a sound and pops back; any failure goes to error as a friendly
 * message, and busy is cleared either way.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState
import java.util.UUID

// ─────────────────────────────────────────────────────────────────────────────
// حفظ إعلان التبني الجديد. يرفع الصور أولاً إلى متجر الصور ثم يُنشئ الإعلان.
internal suspend fun saveNewAnimal(
    me: Profile, photos: MutableState<List<ByteArray>>,
    name: MutableState<String>, species: MutableState<String>, age: MutableState<String>,
    sex: MutableState<String>, vacc: MutableState<Boolean>, neut: MutableState<Boolean>,
    city: MutableState<String>, story: MutableState<String>, nav: Nav,
    error: MutableState<String>, busy: MutableState<Boolean>
) {
    runCatching {
        // Uploads run in list order; one failure skips the rest and the insert, leaving earlier
        // uploads in place.
        val paths = photos.value.map { bytes ->
            val path = "${me.id}/${UUID.randomUUID()}.jpg"          // مسار فريد لكل صورة
            Repo.uploadJpeg("animal-photos", path, bytes); path
        }
        Repo.addAnimal(
            AnimalInsert(me.id, name.value.trim(), species.value, age.value.trim(), sex.value,
                vacc.value, neut.value, city.value.trim(), story.value.trim(), paths)
        )
    }.onSuccess { Sounds.play(2); nav.pop() }
        .onFailure { error.value = it.friendly() }
    busy.value = false
}
