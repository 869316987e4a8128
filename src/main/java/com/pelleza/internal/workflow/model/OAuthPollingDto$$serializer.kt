package com.pelleza.internal.workflow.model

import Aj.f_2

import Cj.J0_2
import Cj.N_2
import Cj.j0_2

import Lh.e_2

import com.pelleza.internal.OAuthPollingDto

import yj.B_2
import yj.b_2

@e_2
object `OAuthPollingDto$$serializer` : N_2 {
    /**
     * Both elements are nullable Long, each handled by j0_2.a wrapped with zj.a_2.t.
     */
    override val descriptor: f_2 = J0_2("com.pelleza.internal.workflow.model.OAuthPollingDto", this, 2).apply {
        o("interval_ms", true)
        o("max_duration_ms", true)
    }

    override fun childSerializers(): Array<b_2> {
        return arrayOf(zj.a_2.t(j0_2.a), zj.a_2.t(j0_2.a))
    }

    override fun deserialize(decoder: Bj.e_2): Any {
        val desc = descriptor
        val input = decoder.c(desc)
        // One bit per element index that was read
        var flags = 0
        var notDone = true

        var intervalMs: Long? = null
        var maxDurationMs: Long? = null

        // This path reads both indexes in order, so flags is 3 even when either value is null.
        if (input.n()) {
            intervalMs = input.l(desc, 0, j0_2.a, null) as Long?
            maxDurationMs = input.l(desc, 1, j0_2.a, null) as Long?
            flags = 3
        } else {
            while (notDone) {
                when (val i = input.F(desc)) {
                    // Bit 0 marks interval_ms and bit 1 marks max_duration_ms, so reading only
                    // max_duration_ms gives 2. Any index other than 0, 1 or -1 throws B_2.
                    0 -> { intervalMs = input.l(desc, 0, j0_2.a, intervalMs) as Long?; flags = flags or 1 }
                    1 -> { maxDurationMs = input.l(desc, 1, j0_2.a, maxDurationMs) as Long?; flags = flags or 2 }
                    -1 -> notDone = false
                    else -> throw B_2(i)
                }
            }
        }
        input.b(desc)
        return OAuthPollingDto(flags, intervalMs, maxDurationMs)
    }

    override fun serialize(encoder: Bj.f_2, value: Any) {
        val v = value as OAuthPollingDto
        val desc = descriptor
        val output = encoder.c(desc)
        // Each value is written only when it is non-null or output.i is true for its index, so a
        // null field can be absent from the output.
        if (output.i(desc, 0) || v.intervalMs != null) {
            output.z(desc, 0, j0_2.a, v.intervalMs)
        }
        if (output.i(desc, 1) || v.maxDurationMs != null) {
            output.z(desc, 1, j0_2.a, v.maxDurationMs)
        }
        output.b(desc)
    }
}
