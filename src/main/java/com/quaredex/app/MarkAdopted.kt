package com.quaredex.app

/** Marks an animal adopted and goes back. */
internal suspend fun markAdopted(
    animal: Animal,
    setNote: (String) -> Unit,
    nav: Nav,
) {
    // If the status update fails, it stays on screen and shows a friendly error.
    runCatching { Repo.setAnimalStatus(animal.id, "adopted") }
        .onSuccess { nav.pop() }
        .onFailure { setNote(friendly(it)) }
}
