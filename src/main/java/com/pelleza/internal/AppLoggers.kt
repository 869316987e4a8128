package com.pelleza.internal

/** Writes one log line. */
internal fun interface AppLogger {
    fun log(level: LogLevel, throwable: Throwable?, message: String)
}

/**
 * The logger the Link code writes to. Lines are dropped until Plaid.initializePlog() installs the
 * Logcat one.
 */
internal object AppLoggers {
    var logger: AppLogger = AppLogger { _, _, _ -> }
}
