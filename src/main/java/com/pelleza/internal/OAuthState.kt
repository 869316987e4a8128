package com.pelleza.internal

/** Process-wide OAuth state: set while an OAuth redirect is being handed to LinkActivity. */
internal object OAuthState {
    @Volatile
    var isRedirecting: Boolean = false
}
