package com.quaredex.app

/** Removes an animal then goes back. */
internal suspend fun removeAnimal(
    animal: Animal,
    setNote: (String) -> Unit,
    nav: Nav,
) {
    // Goes back only after a successful delete. A failure keeps the screen and shows a message.
    runCatching { Repo.deleteAnimal(animal.id) }
        .onSuccess { nav.pop() }
        .onFailure { setNote(friendly(it)) }
}
