package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/**
 * 按国家划分的文档（[CountryDocuments]）的网络模型。
 * 属性带有 [SerializedName] 注解以匹配 JSON 响应中的字段名
 * （"P"、"DL"、"ID"、"RP"、"HIC"、"TC"、"SSC"）。
 */
data class CountryDocumentsRaw(
    @SerializedName("P")
    val passport: DocumentDetailsRaw? = null,

    @SerializedName("DL")
    val driversLicense: DocumentDetailsRaw? = null,

    @SerializedName("ID")
    val idCard: DocumentDetailsRaw? = null,

    @SerializedName("RP")
    val residencePermit: DocumentDetailsRaw? = null,

    @SerializedName("HIC")
    val healthInsuranceCard: DocumentDetailsRaw? = null,

    @SerializedName("TC")
    val taxCard: DocumentDetailsRaw? = null,

    @SerializedName("SSC")
    val socialSecurityCard: DocumentDetailsRaw? = null
)
