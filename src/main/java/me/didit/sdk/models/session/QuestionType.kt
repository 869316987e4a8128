/*
 * Lists the questionnaire question types, each carrying the wire string that from() matches, and
 * adds flags that group the display-only types and the file types.
 */
package me.didit.sdk.models.session

/**
 * Question types in kyb questionnaire.
 */
enum class QuestionType(val value: String) {
    SHORT_TEXT("SHORT_TEXT"),
    LONG_TEXT("LONG_TEXT"),
    PARAGRAPH("PARAGRAPH"),
    EMAIL("EMAIL"),
    PHONE("PHONE"),
    TIME("TIME"),
    DATE_PICKER("DATE_PICKER"),
    NUMBER("NUMBER"),
    COUNTRY("COUNTRY"),
    ADDRESS("ADDRESS"),
    DROPDOWN("DROPDOWN"),
    SINGLE_CHOICE("SINGLE_CHOICE"),
    MULTIPLE_CHOICE("MULTIPLE_CHOICE"),
    IMAGE("IMAGE"),
    FILE_UPLOAD("FILE_UPLOAD"),
    CONSENT("CONSENT"),
    SECTION_HEADER("SECTION_HEADER"),
    SEPARATOR("SEPARATOR"),
    HEADING("HEADING");

    companion object {
        /**
         * The match is exact and case-sensitive, so an unknown or differently cased string gives
         * null instead of throwing.
         */
        fun from(value: String): QuestionType? = entries.find { it.value == value }
    }

    /** Display-only content blocks (no user input). */
    val isDisplayOnly: Boolean get() = this == SECTION_HEADER || this == SEPARATOR || this == HEADING

    /** File upload question types. */
    val isFileType: Boolean get() = this == IMAGE || this == FILE_UPLOAD
}
