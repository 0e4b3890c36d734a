package com.quaredex.app

/** Blocks the animal's owner then goes back. */
internal suspend fun blockOwner(
    animal: Animal,
    profile: Profile,
    setNote: (String) -> Unit,
    nav: Nav,
) {
    // Goes back only if the block succeeds. Otherwise it stays and shows the error.
    runCatching { Repo.block(profile.id, animal.ownerId) }
        .onSuccess { nav.pop() }
        .onFailure { setNote(friendly(it)) }
}
