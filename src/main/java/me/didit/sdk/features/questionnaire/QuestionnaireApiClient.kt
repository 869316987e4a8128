/*
 * Submits questionnaire answers as one multipart form POST and returns the server's next step
 * wrapped in a Result. The single entry point walks the answers map, looks up each answer's
 * question in questionsMap and encodes it by question type. Files become indexed file parts,
 * phone, country and address answers become JSON objects, and every other type is JSON from
 * toSubmissionValue. DeviceFingerprintTransport adds its form fields and headers before the
 * request runs on the shared OkHttp client in the IO dispatcher. HTTP errors and thrown exceptions
 * both come back as Result.failure.
 */
package me.didit.sdk.features.questionnaire

import android.content.Context
import android.util.Log
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.ApiConfig
import me.didit.sdk.core.network.ApiException
import me.didit.sdk.core.network.DeviceFingerprintTransport
import me.didit.sdk.core.utils.CountryUtils
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.QuestionType
import me.didit.sdk.models.session.QuestionnaireAnswerValue
import me.didit.sdk.models.session.QuestionnaireQuestion
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * API client for submitting questionnaire answers.
 * Uses multipart/form-data.
 * Each answer is sent as a separate form field, with type-specific formatting.
 * Includes device fingerprinting via shared transport.
 */
object QuestionnaireApiClient {

    /**
     * One Gson instance both encodes answer values into form fields and parses success and error
     * bodies.
     */
    private val gson = Gson()

    /**
     * A single client, reused by every submission, with 30 seconds to connect and 60 seconds each
     * to read and write.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Runs on Dispatchers.IO because the OkHttp call below uses blocking execute(). Answers whose
     * id is missing from questionsMap are skipped. File, phone, country and address answers whose
     * value class doesn't match the question type add no field.
     */
    suspend fun submitQuestionnaire(
        sessionToken: String,
        questionnaireId: String,
        answers: Map<String, QuestionnaireAnswerValue>,
        questionsMap: Map<String, QuestionnaireQuestion>,
        context: Context
    ): Result<NextStepResponse> = withContext(Dispatchers.IO) {
        try {
            val url = ApiConfig.url("/v2/questionnaire/submit/")

            // FORM makes the body multipart/form-data, so text fields and file parts share one
            // request.
            val multipartBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)

            // Locale form field
            multipartBuilder.addFormDataPart("locale", DiditSdk.getBaseLanguageCode())

            // Build answer fields based on question type
            for ((questionId, answerValue) in answers) {
                val question = questionsMap[questionId] ?: continue

                when (question.type) {
                    QuestionType.IMAGE, QuestionType.FILE_UPLOAD -> {
                        // File fields: sent as file parts with indexed naming
                        if (answerValue is QuestionnaireAnswerValue.Files) {
                            // Each file gets a part named by question id and position. For
                            // example, question q1 with two files yields q1__0 and q1__1, plus
                            // q1__0_mimetype and q1__1_mimetype. An empty list adds nothing for
                            // that question.
                            answerValue.value.forEachIndexed { index, fileInfo ->
                                val fieldName = "${questionId}__$index"
                                multipartBuilder.addFormDataPart(
                                    fieldName,
                                    fileInfo.fileName,
                                    fileInfo.data.toRequestBody(fileInfo.mimeType.toMediaType())
                                )
                                multipartBuilder.addFormDataPart("${fieldName}_mimetype", fileInfo.mimeType)
                                // A password field such as q1__0_password is added only for files
                                // that carry one.
                                fileInfo.password?.let {
                                    multipartBuilder.addFormDataPart("${fieldName}_password", it)
                                }
                            }
                        }
                    }
                    QuestionType.PHONE -> {
                        if (answerValue is QuestionnaireAnswerValue.Phone) {
                            // Phone parts are nested under a value key, as
                            // {"value":{"countryCode":…,"callingCode":…,"number":…}}.
                            val jsonValue = gson.toJson(mapOf("value" to mapOf(
                                "countryCode" to answerValue.value.countryCode,
                                "callingCode" to answerValue.value.callingCode,
                                "number" to answerValue.value.number
                            )))
                            multipartBuilder.addFormDataPart(questionId, jsonValue)
                        }
                    }
                    QuestionType.COUNTRY -> {
                        // Empty country text adds no field at all.
                        if (answerValue is QuestionnaireAnswerValue.Text && answerValue.value.isNotEmpty()) {
                            // Two-letter codes are converted to three-letter codes. When the
                            // converter returns null, the raw text is sent unchanged.
                            val alpha3 = CountryUtils.alpha2ToAlpha3(answerValue.value)
                                ?: answerValue.value
                            val jsonValue = gson.toJson(mapOf("value" to alpha3))
                            multipartBuilder.addFormDataPart(questionId, jsonValue)
                        }
                    }
                    QuestionType.ADDRESS -> {
                        if (answerValue is QuestionnaireAnswerValue.Address) {
                            // The address country goes through the same alpha-2 to alpha-3
                            // fallback as country questions.
                            val alpha3 = CountryUtils.alpha2ToAlpha3(answerValue.value.country)
                                ?: answerValue.value.country
                            val jsonValue = gson.toJson(mapOf("value" to mapOf(
                                "street" to answerValue.value.street,
                                "streetExtraInfo" to answerValue.value.streetExtraInfo,
                                "city" to answerValue.value.city,
                                "state" to answerValue.value.state,
                                "postalCode" to answerValue.value.postalCode,
                                "country" to alpha3
                            )))
                            multipartBuilder.addFormDataPart(questionId, jsonValue)
                        }
                    }
                    else -> {
                        // All other types: JSON-encoded submission value
                        val value = answerValue.toSubmissionValue(question)
                        // A null submission value leaves the question without a field.
                        if (value != null) {
                            val jsonValue = gson.toJson(value)
                            multipartBuilder.addFormDataPart(questionId, jsonValue)
                        }
                    }
                }
            }

            // Add device fingerprinting fields
            DeviceFingerprintTransport.addMultipartPayload(multipartBuilder, context)

            // build() fixes the parts, so every field, including the fingerprint ones, has to be
            // added before this line.
            val requestBody = multipartBuilder.build()

            // addHeaders receives the builder with URL, body and Session-Token already set, adds
            // its fingerprint headers and returns a builder that is then built.
            val request = DeviceFingerprintTransport.addHeaders(
                Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Session-Token", sessionToken),
                context
            ).build()

            if (SdkLogger.isEnabled()) {
                Log.d("DiditSDK", "[QuestionnaireApiClient] Submitting questionnaire $questionnaireId to $url")
            }

            // A network failure throws here and reaches the catch below, which turns it into
            // Result.failure.
            val response = okHttpClient.newCall(request).execute()
            // string() reads the whole body once, so the text is kept for both error and success
            // parsing.
            val responseBody = response.body?.string()

            // A successful status with no body is also treated as an error.
            if (!response.isSuccessful || responseBody == null) {
                val errorMessage = try {
                    // The message comes from a string detail field in a JSON body. A null body,
                    // unparseable JSON or a missing detail falls back to text such as "Server
                    // error (500)".
                    val errorResponse = gson.fromJson(responseBody, Map::class.java)
                    (errorResponse?.get("detail") as? String)
                        ?: "Server error (${response.code})"
                } catch (e: Exception) {
                    "Server error (${response.code})"
                }
                if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[QuestionnaireApiClient] Error: $errorMessage")
                // ApiException carries the HTTP status code along with the message.
                return@withContext Result.failure(ApiException(response.code, errorMessage))
            }

            // A body that can't be parsed as NextStepResponse throws and is returned as a failure
            // by the catch.
            val nextStepResponse = gson.fromJson(responseBody, NextStepResponse::class.java)
            Result.success(nextStepResponse)

        } catch (e: Exception) {
            // Everything thrown above ends here, including an invalid MIME string rejected by
            // toMediaType.
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[QuestionnaireApiClient] Exception: ${e.message}")
            Result.failure(e)
        }
    }
}
