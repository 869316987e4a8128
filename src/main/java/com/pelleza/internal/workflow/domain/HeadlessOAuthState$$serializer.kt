package com.pelleza.internal.workflow.domain

import Aj.f_2

import Cj.J0_2
import Cj.N_2
import Cj.Z0_2
import Cj.j0_2

import Lh.e_2

import com.pelleza.internal.HeadlessOAuthState

import yj.B_2
import yj.b_2

@e_2
object `HeadlessOAuthState$$serializer` : N_2 {
    /**
     * Eight elements, whose order fixes indexes 0 to 7. That order must match childSerializers and
     * every H, i, v and G call below.
     */
    override val descriptor: f_2 = J0_2("com.pelleza.internal.workflow.domain.HeadlessOAuthState", this, 8).apply {
        o("loginUri", false)
        o("oauthStateId", false)
        o("pollIntervalMs", false)
        o("pollMaxDurationMs", false)
        o("workflowSessionId", false)
        o("continuationToken", false)
        o("paneNodeId", false)
        o("paneRenderingId", false)
    }

    /**
     * Indexes 2 and 3 use j0_2.a, are read with i and written with G as Long. All other indexes
     * use Z0_2.a with H and v as strings.
     */
    override fun childSerializers(): Array<b_2> = arrayOf(Z0_2.a, Z0_2.a, j0_2.a, j0_2.a, Z0_2.a, Z0_2.a, Z0_2.a, Z0_2.a)

    override fun deserialize(decoder: Bj.e_2): Any {
        val desc = descriptor
        val input = decoder.c(desc)
        // One bit per element index that was read
        var flags = 0
        var notDone = true

        var loginUri: String? = null
        var oauthStateId: String? = null
        // The Longs start at 0L, so an unread poll value still reaches the constructor as 0 while
        // its flag bit stays clear.
        var pollIntervalMs: Long = 0L
        var pollMaxDurationMs: Long = 0L
        var workflowSessionId: String? = null
        var continuationToken: String? = null
        var paneNodeId: String? = null
        var paneRenderingId: String? = null

        if (input.n()) {
            loginUri = input.H(desc, 0)
            oauthStateId = input.H(desc, 1)
            pollIntervalMs = input.i(desc, 2)
            pollMaxDurationMs = input.i(desc, 3)
            workflowSessionId = input.H(desc, 4)
            continuationToken = input.H(desc, 5)
            paneNodeId = input.H(desc, 6)
            paneRenderingId = input.H(desc, 7)
            // All eight bits are set because this path reads every index in order.
            flags = 0xFF
        } else {
            while (notDone) {
                // Bit n marks index n, so reading only loginUri and pollIntervalMs gives 0x05. -1
                // ends the loop and other indexes throw B_2.
                when (val i = input.F(desc)) {
                    0 -> { loginUri = input.H(desc, 0); flags = flags or 1 }
                    1 -> { oauthStateId = input.H(desc, 1); flags = flags or 2 }
                    2 -> { pollIntervalMs = input.i(desc, 2); flags = flags or 4 }
                    3 -> { pollMaxDurationMs = input.i(desc, 3); flags = flags or 8 }
                    4 -> { workflowSessionId = input.H(desc, 4); flags = flags or 0x10 }
                    5 -> { continuationToken = input.H(desc, 5); flags = flags or 0x20 }
                    6 -> { paneNodeId = input.H(desc, 6); flags = flags or 0x40 }
                    7 -> { paneRenderingId = input.H(desc, 7); flags = flags or 0x80 }
                    -1 -> notDone = false
                    else -> throw B_2(i)
                }
            }
        }
        input.b(desc)
        return HeadlessOAuthState(flags, loginUri, oauthStateId, pollIntervalMs, pollMaxDurationMs, workflowSessionId, continuationToken, paneNodeId, paneRenderingId)
    }

    override fun serialize(encoder: Bj.f_2, value: Any) {
        val v = value as HeadlessOAuthState
        val desc = descriptor
        val output = encoder.c(desc)
        output.v(desc, 0, v.loginUri)
        output.v(desc, 1, v.oauthStateId)
        output.G(desc, 2, v.pollIntervalMs)
        output.G(desc, 3, v.pollMaxDurationMs)
        output.v(desc, 4, v.workflowSessionId)
        output.v(desc, 5, v.continuationToken)
        output.v(desc, 6, v.paneNodeId)
        output.v(desc, 7, v.paneRenderingId)
        output.b(desc)
    }
}
