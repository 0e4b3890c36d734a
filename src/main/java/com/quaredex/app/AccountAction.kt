package com.quaredex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles all the screen state so the account action can be passed around as a plain no-argument
 * callback.
 */
class AccountAction(val scope: CoroutineScope, val busy: MutableState<Boolean>, val error: MutableState<String>, val result: MutableState<String>, val done: MutableState<Boolean>, val draft: MutableState<String>, val profile: Profile, val proofUrls: MutableState<Map<String, String>>, val selfieUrls: MutableState<Map<String, String>>, val code: MutableState<String>, val adminProfiles: MutableState<Boolean>, val refresh: MutableState<Int>, val onBack: Function0<Unit>, val nav: Nav) : Function0<Unit> {

	/**
	 * Forwards the captured values to accountAction on every call; nothing is cached between
	 * calls.
	 */
	override fun invoke(): Unit {
		return accountAction(scope, busy, error, result, done, draft, profile, proofUrls, selfieUrls, code, adminProfiles, refresh, onBack, nav)
	}
}
