package com.quaredex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles all the screen state so the admin screen's load can be passed around as a plain no-argument
 * callback.
 */
class AdminLoadAction(val scope: CoroutineScope, val busy: MutableState<Boolean>, val error: MutableState<String>, val info: MutableState<String>, val done: MutableState<Boolean>, val draft: MutableState<String>, val profile: Profile, val proofUrls: MutableState<Map<String, String>>, val selfieUrls: MutableState<Map<String, String>>, val code: MutableState<String>, val admin: MutableState<Boolean>, val reload: MutableState<Int>, val onBack: () -> Unit, val nav: Nav) : () -> Unit {

	/**
	 * Forwards the captured values to loadAdmin on every call; nothing is cached between
	 * calls.
	 */
	override fun invoke(): Unit {
		return loadAdmin(scope, busy, error, info, done, draft, profile, proofUrls, selfieUrls, code, admin, reload, onBack, nav)
	}
}
