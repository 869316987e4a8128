/*
 * Holds one page of company search results with its pagination, mapped from snake_case JSON keys
 * by Gson through each field's SerializedName annotation.
 */
package me.didit.sdk.models.kyb

import com.google.gson.annotations.SerializedName

data class KybSearchResponse(
    @SerializedName("companies")
    val companies: List<KybCompanySearchResult>,
    @SerializedName("pagination")
    val pagination: KybSearchPagination,
    @SerializedName("search_status")
    val searchStatus: String? = null,
    @SerializedName("search_resolved")
    val searchResolved: Boolean,
    @SerializedName("searched_by")
    val searchedBy: String? = null
)
