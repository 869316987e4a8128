package com.pelleza.internal.workflow.model

import Aj.f_2

import Cj.J0_2
import Cj.N_2
import Cj.Z0_2

import Lh.e_2

import com.pelleza.internal.HeadlessOAuthDto
import com.pelleza.internal.OAuthPollingDto

import yj.B_2
import yj.b_2

@e_2
object `HeadlessOAuthDto$$serializer` : N_2 {
    override val descriptor: f_2 = J0_2("com.pelleza.internal.workflow.model.HeadlessOAuthDto", this, 3).apply {
        o("login_uri", false)
        o("oauth_state_id", false)
        o("polling", true)
    }

    /**
     * The polling serializer is wrapped by zj.a_2.t, matching the nullable OAuthPollingDto read at
     * index 2.
     */
    override fun childSerializers(): Array<b_2> = arrayOf(Z0_2.a, Z0_2.a, zj.a_2.t(`OAuthPollingDto$$serializer`))

    override fun deserialize(decoder: Bj.e_2): Any {
        val desc = descriptor
        val input = decoder.c(desc)
        // One bit per element index that was read
        var flags = 0
        var notDone = true

        var loginUri: String? = null
        var oauthStateId: String? = null
        var polling: OAuthPollingDto? = null

        if (input.n()) {
            loginUri = input.H(desc, 0)
            oauthStateId = input.H(desc, 1)
            polling = input.l(desc, 2, `OAuthPollingDto$$serializer`, null) as OAuthPollingDto?
            flags = 7
        } else {
            while (notDone) {
                when (val i = input.F(desc)) {
                    0 -> { loginUri = input.H(desc, 0); flags = flags or 1 }
                    1 -> { oauthStateId = input.H(desc, 1); flags = flags or 2 }
                    // The polling value decoded so far is passed into l, and bit 2 is set even if
                    // the result is null.
                    2 -> { polling = input.l(desc, 2, `OAuthPollingDto$$serializer`, polling) as OAuthPollingDto?; flags = flags or 4 }
                    -1 -> notDone = false
                    else -> throw B_2(i)
                }
            }
        }
        input.b(desc)
        return HeadlessOAuthDto(flags, loginUri, oauthStateId, polling)
    }

    override fun serialize(encoder: Bj.f_2, value: Any) {
        val v = value as HeadlessOAuthDto
        val desc = descriptor
        val output = encoder.c(desc)
        output.v(desc, 0, v.loginUri)
        output.v(desc, 1, v.oauthStateId)
        // Polling is written when it is non-null or when output.i(desc, 2) is true. Otherwise
        // index 2 is left out of the output.
        if (output.i(desc, 2) || v.polling != null) {
            output.z(desc, 2, `OAuthPollingDto$$serializer`, v.polling)
        }
        output.b(desc)
    }
}
