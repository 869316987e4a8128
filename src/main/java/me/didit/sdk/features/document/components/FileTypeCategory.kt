package me.didit.sdk.features.document.components

import me.didit.sdk.R

/**
 * Identifies file type from MIME type and file name for correct icon display.
 */
internal enum class FileTypeCategory {
    PDF, TIFF, CSV, XLSX, DOC, PPT, IMAGE;

    /** Returns the corresponding uploaded file icon drawable; IMAGE uses the document_upload icon. */
    val iconResId: Int
        get() = when (this) {
            PDF -> R.drawable.ic_file_pdf
            TIFF -> R.drawable.ic_file_tiff
            CSV -> R.drawable.ic_file_csv
            XLSX -> R.drawable.ic_file_xlsx
            DOC -> R.drawable.ic_file_doc
            PPT -> R.drawable.ic_file_ppt
            IMAGE -> R.drawable.ic_document_upload
        }

    /** Whether to show an icon for this type. Images use the default document_upload icon. */
    val shouldShowIcon: Boolean get() = this != IMAGE

    companion object {
        /**
         * A null MIME type or file name becomes "", which matches no branch. Both are lowercased,
         * so "SCAN.PDF" gives PDF. The first matching branch wins, and a MIME match and an
         * extension match are weighed equally. For example, "image/tiff" with "a.pdf" gives PDF.
         * Any unrecognised input, images or not, falls back to IMAGE.
         */
        fun from(mimeType: String?, fileName: String? = null): FileTypeCategory {
            val type = mimeType?.lowercase() ?: ""
            val name = fileName?.lowercase() ?: ""
            return when {
                type == "application/pdf" || name.endsWith(".pdf") -> PDF
                type == "image/tiff" || name.endsWith(".tiff") || name.endsWith(".tif") -> TIFF
                // CSV is tested before the broad "spreadsheet" substring check, so "text/csv"
                // resolves here.
                type == "text/csv" || name.endsWith(".csv") -> CSV
                type.contains("spreadsheet") || type.contains("ms-excel") ||
                        name.endsWith(".xlsx") || name.endsWith(".xls") -> XLSX
                type.contains("msword") || type.contains("wordprocessingml") ||
                        name.endsWith(".doc") || name.endsWith(".docx") -> DOC
                type.contains("powerpoint") || type.contains("presentationml") ||
                        name.endsWith(".ppt") || name.endsWith(".pptx") -> PPT
                else -> IMAGE
            }
        }
    }
}
