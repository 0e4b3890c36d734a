/*
 * Uploads the selfie, plus a proof image when links are used, then submits the verification form.
 * Failures set error to a friendly message; success plays a sound, refreshes the profile and pops
 * navigation.
 */
package com.quaredex.app

import androidx.compose.runtime.MutableState
import java.util.UUID

suspend fun verifyScreenSubmit(
    me: Profile,
    useLinks: Boolean,
    selfie: MutableState<ByteArray?>,
    proof: MutableState<ByteArray?>,
    kind: MutableState<String>,
    phone: MutableState<String>,
    city: MutableState<String>,
    link: MutableState<String>,
    name: MutableState<String>,
    link2: MutableState<String>,
    refreshProfile: () -> Unit,
    nav: Nav,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        // A null selfie makes the !! throw, which runCatching routes to onFailure.
        val sPath = "${me.id}/${UUID.randomUUID()}.jpg"
        Repo.uploadJpeg("verification-selfies", sPath, selfie.value!!)
        val pPath = if (useLinks && proof.value != null) {
            val p = "${me.id}/${UUID.randomUUID()}.jpg"
            Repo.uploadJpeg("verification-proofs", p, proof.value!!); p
        } else ""
        Repo.submitVerification(
            kind.value, phone.value, city.value,
            if (useLinks) link.value.trim() else "", name.value,
            sPath, if (useLinks) link2.value.trim() else "", pPath,
        )
    }.onFailure { error.value = it.friendly() }
        .onSuccess {
            Sounds.play(2)
            refreshProfile(); nav.pop()
        }
    // Runs after either outcome, so busy is cleared whether submission failed or succeeded.
    busy.value = false
}
