package com.quaredex.app

/** Sends an adoption request for an animal. */
internal suspend fun submitAdoptionRequest(
    animal: Animal,
    profile: Profile,
    note: String,
    setBusy: (Boolean) -> Unit,
    setNote: (String) -> Unit,
    setExisting: (AdoptionRequest?) -> Unit,
) {
    // The note is trimmed before sending. A failure of the insert or of the lookup after it becomes a
    // friendly message instead of propagating.
    runCatching {
        Repo.addRequest(AdoptionInsert(animal.id, profile.id, note.trim()))
    }.mapCatching {
        Sounds.play(2)
        setExisting(Repo.existingRequest(animal.id, profile.id))
        setNote("")
    }.onFailure { setNote(friendly(it)) }
    // Busy is cleared whether the insert succeeded or failed.
    setBusy(false)
}
