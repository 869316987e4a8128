package com.pelleza.link

import android.util.Log
import com.pelleza.internal.AppLogger
import com.pelleza.internal.AppLoggers

/** Entry points of the Link SDK that its activities call first. */
internal object Plaid {
    /** Sends the Link code's log lines to Logcat under the tag "Link". */
    fun initializePlog() {
        AppLoggers.logger = AppLogger { level, throwable, message ->
            Log.println(level.priority, "Link", if (throwable == null) message else "$message\n${Log.getStackTraceString(throwable)}")
        }
    }
}
