/*
 * Navigates to a public profile's screen.
 */
package com.quaredex.app

internal class OpenUserProfileAction(
    private val profile: PublicProfile?,
    private val nav: Nav,
) : () -> Unit {
    override operator fun invoke() {
        // No-op when the profile or its id is null.
        profile?.id?.let { nav.push(Screen.UserProfile(it)) }
    }
}
