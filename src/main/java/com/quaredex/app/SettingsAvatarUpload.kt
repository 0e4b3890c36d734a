/*
 * Uploads new avatar bytes, points the profile at them and removes the previous image, then
 * reports success or a fixed error message, clearing the busy flag either way.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState
import java.util.UUID

internal suspend fun uploadSettingsAvatar(
    profile: Profile,
    bytes: ByteArray,
    refreshProfile: () -> Unit,
    info: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>
) {

    val uploaded = try {

        val extension = "jpg"

        // A random name under the profile id, such as id/uuid.jpg, keeps the old file from being
        // overwritten.
        val path =
            "${profile.id}/${UUID.randomUUID()}.$extension"

        Repo.uploadJpeg(
            "avatars",
            path,
            bytes
        )

        Repo.setExtras(
            profile.age,
            path
        )

        // The old file is deleted only after the new path is saved, so the profile is not left
        // pointing at a deleted file.
        if (profile.avatarPath.isNotBlank()) {

            Repo.deleteAvatar(profile.avatarPath)

        }

        true

    } catch (e: Throwable) {

        error.value = "تعذر رفع الصورة. جرب تاني."

        false

    }

    if (uploaded) {

        info.value = "اتغيرت صورة البروفايل."

        refreshProfile()

    }

    busy.value = false

}
