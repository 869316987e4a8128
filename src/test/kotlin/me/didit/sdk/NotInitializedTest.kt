package me.didit.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A host that starts a verification without DiditSdk.initialize. The extra instrumented package (none of its
 * classes exist) gives this class a sandbox of its own, i.e. a process where no other test initialized the SDK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["me.didit.sdk.uninitialized"])
class NotInitializedTest {
    @Test
    fun startBeforeInitializeFailsAtOnce() {
        var result: VerificationResult? = null
        DiditSdk.startVerification(workflowId = "email", onResult = { result = it })
        assertEquals(VerificationResult.Failed(VerificationError.NotInitialized, null), result)
        assertEquals(DiditSdkState.Idle, DiditSdk.state.value)
    }
}
