package signing

/** Signs [challenge] with the wallet that holds [address] and returns the signature. */
typealias SignFunction = suspend (challenge: String, address: String) -> String
