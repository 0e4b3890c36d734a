/*
 * Bundles a profile screen's state holders so the save can be passed wherever a () -> Unit handler
 * is expected. Invoking it starts saveProfileEdits in the given scope.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Click handler that saves the user's own personal details in the background. */
internal class SaveProfileAction(val scope: CoroutineScope, val dname: MutableState<String>, val dcity: MutableState<String>, val bio: MutableState<String>, val nameLocked: Boolean, val profile: Profile, val gender: MutableState<String>, val genderPublic: MutableState<Boolean>, val fb: MutableState<String>, val ig: MutableState<String>, val wa: MutableState<String>, val visFb: MutableState<String>, val visIg: MutableState<String>, val visWa: MutableState<String>, val info: MutableState<String>, val error: MutableState<String>, val busy: MutableState<Boolean>, val refreshProfile: () -> Unit) : () -> Unit {
  override operator fun invoke() {
      // These are set synchronously before launching, so the busy flag and the cleared messages
      // show at once; saveProfileEdits resets busy when it ends.
      busy.value = true; error.value = ""; info.value = ""
      scope.launch {
          saveProfileEdits(nameLocked,profile,dname,dcity,bio,gender,genderPublic,fb,ig,wa,visFb,visIg,visWa,refreshProfile,info,error,busy)
      }
  }
}
