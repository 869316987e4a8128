// Stand-in for the wallet-connect kit's core client (the real kit is not served by any registry here).
// The real client opens a socket to a relay server; this one keeps the app's settings, and its relay
// (com.valtatix.android.relay.Relay) is a queue inside this process.
package com.valtatix.android

import android.app.Application
import com.valtatix.android.relay.ConnectionType

object CoreClient {
    @Volatile
    internal var metaData: Core.Model.AppMetaData? = null
        private set

    internal val isInitialized: Boolean get() = metaData != null

    /** Keeps the app's metadata; a blank project id is refused through [onError]. */
    fun initialize(
        application: Application,
        projectId: String,
        metaData: Core.Model.AppMetaData,
        connectionType: ConnectionType,
        onError: (Core.Model.Error) -> Unit,
    ) {
        if (projectId.isBlank()) {
            onError(Core.Model.Error(IllegalArgumentException("Project id is empty")))
            return
        }
        this.metaData = metaData
    }
}
