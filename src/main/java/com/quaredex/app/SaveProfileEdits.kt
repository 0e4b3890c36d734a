/*
 * Writes the edited details and profile through Repo, then reports the outcome into the shared
 * info and error states and clears busy.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState

/** Saves own personal details; the display name is kept as is while it is locked. */
internal suspend fun saveProfileEdits(nameLocked: Boolean, profile: Profile, dname: MutableState<String>, dcity: MutableState<String>, bio: MutableState<String>, gender: MutableState<String>, genderPublic: MutableState<Boolean>, fb: MutableState<String>, ig: MutableState<String>, wa: MutableState<String>, visFb: MutableState<String>, visIg: MutableState<String>, visWa: MutableState<String>, refreshProfile: () -> Unit, info: MutableState<String>, error: MutableState<String>, busy: MutableState<Boolean>) {
  // Both writes share one runCatching. If setDetails throws, setProfile is skipped, and a failure
  // in setProfile does not undo setDetails here.
  runCatching {
    Repo.setDetails(if (nameLocked) profile.displayName else dname.value.trim(), dcity.value, bio.value.trim())
    Repo.setProfile(
      profile.copy(
        gender = gender.value,
        genderPublic = genderPublic.value, contactFb = fb.value.trim(), contactIg = ig.value.trim(),
        contactWa = wa.value.trim(), visFb = visFb.value, visIg = visIg.value, visWa = visWa.value
      )
    )
  }.onSuccess { info.value = "اتحفظت بياناتك."; refreshProfile() }
    .onFailure { error.value = friendly(it) }
  // Runs after either outcome of the writes, releasing the busy flag set by SaveProfileAction.
  busy.value = false
}
