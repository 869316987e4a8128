package me.didit.sdk.models.session

/**
 * Wrapper for a local file picked by the user.
 */
data class QuestionnaireFileInfo(
    /** Identifier of the file. */
    val id: String,
    /** Local URI of the file. */
    val fileUri: android.net.Uri,
    /** Display name. */
    val fileName: String,
    /** MIME type. */
    val mimeType: String,
    /** Raw bytes of the file. */
    val data: ByteArray,
    /** Optional password. */
    var password: String? = null,
) {
    /**
     * Only id decides equality, so data, name and password are ignored. This also avoids the
     * data-class default, which compares the ByteArray by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuestionnaireFileInfo) return false
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
