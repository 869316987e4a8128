/*
 * Contract reporting whether NFC can be used, given an Android Context.
 */
package me.didit.sdk.core.nfc

import android.content.Context

public interface NfcSupportProvider {
    public fun isAvailable(context: Context): Boolean
}
