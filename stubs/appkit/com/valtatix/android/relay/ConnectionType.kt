// Stand-in for the wallet-connect kit's relay connection setting (the real kit is not served here).
package com.valtatix.android.relay

/** The stand-in relay is always connected: it lives in this process. */
enum class ConnectionType { AUTOMATIC }
