package com.pelleza.internal.sna.data

import Aj.f_2

import Cj.J0_2
import Cj.N_2
import Cj.Z0_2

import Lh.e_2

import com.pelleza.internal.ChannelFromWebview

import yj.B_2
import yj.b_2

/**
 * Serializer for [ChannelFromWebview].
 */
@e_2
object `ChannelFromWebview$$serializer` : N_2 {
    /**
     * Element names are the wire keys, and their order fixes indexes 0 to 2 below. All three are
     * read and written as strings, including polling_interval_ms.
     */
    override val descriptor: f_2 = J0_2("com.pelleza.internal.sna.data.ChannelFromWebview", this, 3).apply {
        o("id", false)
        o("secret", false)
        o("polling_interval_ms", false)
    }

    override fun childSerializers(): Array<b_2> = arrayOf(Z0_2.a, Z0_2.a, Z0_2.a)

    override fun deserialize(decoder: Bj.e_2): Any {
        val desc = descriptor
        val input = decoder.c(desc)
        var id: String? = null
        var secret: String? = null
        var pollingIntervalMs: String? = null
        // This path reads every index in order without calling F, so all three bits are set and
        // flags is 7.
        if (input.n()) {
            id = input.H(desc, 0)
            secret = input.H(desc, 1)
            pollingIntervalMs = input.H(desc, 2)
            input.b(desc)
            return ChannelFromWebview(7, id, secret, pollingIntervalMs)
        }
        // One bit per element index that was read
        var flags = 0; var notDone = true
        // F returns the next index. -1 ends the loop and any other unknown index throws B_2. For
        // example, reading only id and secret gives flags 3.
        while (notDone) {
            when (val i = input.F(desc)) {
                0 -> { id = input.H(desc, 0); flags = flags or 1 }
                1 -> { secret = input.H(desc, 1); flags = flags or 2 }
                2 -> { pollingIntervalMs = input.H(desc, 2); flags = flags or 4 }
                -1 -> notDone = false
                else -> throw B_2(i)
            }
        }
        input.b(desc)
        return ChannelFromWebview(flags, id, secret, pollingIntervalMs)
    }

    override fun serialize(encoder: Bj.f_2, value: Any) {
        val v = value as ChannelFromWebview
        val desc = descriptor
        val output = encoder.c(desc)
        output.v(desc, 0, v.id)
        output.v(desc, 1, v.secret)
        output.v(desc, 2, v.pollingIntervalMs)
        output.b(desc)
    }
}
