// Stand-in for the wallet app at the far end of the relay (a host that is not rebuilt here). It holds
// one secp256k1 key, made fresh in each process, and answers personal_sign as an EVM wallet does: an
// EIP-191 signature (r, s, v) of the message over Keccak-256, by deterministic ECDSA (RFC 6979) from
// BouncyCastle. Its account is the address of that key.
package com.valtatix.appkit.client

import java.math.BigInteger
import java.security.SecureRandom
import org.bouncycastle.crypto.digests.KeccakDigest
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.ec.CustomNamedCurves
import org.bouncycastle.crypto.signers.HMacDSAKCalculator
import org.json.JSONArray

object StandInWallet {
    private val curve = CustomNamedCurves.getByName("secp256k1")
    private val n: BigInteger = curve.n

    private val privateKey: BigInteger = generateSequence { BigInteger(256, SecureRandom()) }
        .first { it.signum() > 0 && it < n }

    /** The wallet's account: 0x and the last 20 bytes of the Keccak-256 of its public key. */
    val address: String = run {
        val publicKey = curve.g.multiply(privateKey).normalize().getEncoded(false)
        "0x" + hex(keccak(publicKey.copyOfRange(1, publicKey.size)).takeLast(20).toByteArray())
    }

    /** Answers one JSON-RPC call; [params] is its JSON array. */
    internal fun answer(id: Long, method: String, params: String): Modal.Model.JsonRpcResponse {
        if (method != "personal_sign") return Modal.Model.JsonRpcResponse.JsonRpcError(id, -32601, "Method not found")
        val args = runCatching { JSONArray(params) }.getOrNull()
        if (args == null || args.length() < 2) {
            return Modal.Model.JsonRpcResponse.JsonRpcError(id, -32602, "Invalid params")
        }
        if (!args.getString(1).equals(address, ignoreCase = true)) {
            return Modal.Model.JsonRpcResponse.JsonRpcError(id, 4100, "The account is not held by this wallet")
        }
        val message = args.getString(0)
        val bytes = if (message.startsWith("0x")) {
            message.drop(2).chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        } else {
            message.toByteArray(Charsets.UTF_8)
        }
        return Modal.Model.JsonRpcResponse.JsonRpcResult(id, personalSign(bytes))
    }

    /** 0x, then r and s (32 bytes each) and v (27 or 28). */
    internal fun personalSign(message: ByteArray): String {
        val digest = keccak("\u0019Ethereum Signed Message:\n${message.size}".toByteArray(Charsets.UTF_8) + message)
        val e = BigInteger(1, digest)
        val nonces = HMacDSAKCalculator(SHA256Digest()).apply { init(n, privateKey, digest) }
        while (true) {
            val k = nonces.nextK()
            val point = curve.g.multiply(k).normalize()
            val r = point.affineXCoord.toBigInteger().mod(n)
            var s = k.modInverse(n).multiply(e.add(r.multiply(privateKey))).mod(n)
            if (r.signum() == 0 || s.signum() == 0) continue
            var recoveryId = if (point.affineYCoord.toBigInteger().testBit(0)) 1 else 0
            // Only the lower of s and n - s is accepted (EIP-2); the other one flips the recovery id.
            if (s > n.shiftRight(1)) {
                s = n.subtract(s)
                recoveryId = recoveryId xor 1
            }
            return "0x" + r.toString(16).padStart(64, '0') + s.toString(16).padStart(64, '0') +
                (27 + recoveryId).toString(16)
        }
    }

    private fun keccak(input: ByteArray): ByteArray {
        val digest = KeccakDigest(256)
        digest.update(input, 0, input.size)
        return ByteArray(32).also { digest.doFinal(it, 0) }
    }

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
