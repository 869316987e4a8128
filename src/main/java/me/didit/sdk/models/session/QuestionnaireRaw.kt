package me.didit.sdk.models.session

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Raw questionnaire from the API response (internal, for JSON deserialization).
 */
data class QuestionnaireRaw(
    @SerializedName("questionnaire_id") val questionnaireId: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("languages") val languages: List<String> = emptyList(),
    @SerializedName("default_language") val defaultLanguage: String = "en",
    @SerializedName("is_active") val isActive: Boolean = true,
    @SerializedName("sections") val sections: List<JsonElement>? = null,
    @SerializedName("graph") val graph: QuestionnaireGraphRaw? = null
)
