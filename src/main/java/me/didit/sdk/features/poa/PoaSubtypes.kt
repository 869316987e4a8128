/*
 * Maps each proof-of-address document type to its own table of subtype codes, where each code is
 * paired with an Android string resource ID for its on-screen label. A caller passes a
 * POADocumentType to labelsFor and gets back one of four fixed tables, which it can look up by
 * code or iterate in order. The tables are built once, when the object is first touched, and are
 * shared by every caller. Nothing here changes after that, so every call with the same type
 * returns the same map.
 */
package me.didit.sdk.features.poa

import me.didit.sdk.R
import me.didit.sdk.models.session.POADocumentType

/**
 * Holds the subtype tables as private properties, so labelsFor is the only way to reach them and
 * callers cannot tell the tables apart except through the document type.
 */
object PoaSubtypes {

    /**
     * The when has no else branch, so it must name every POADocumentType constant; adding a
     * constant to that enum makes this fail to compile until a table is chosen for it. Lookups on
     * the returned map are exact and case-sensitive. For example,
     * labelsFor(POADocumentType.UTILITY_BILL)["GAS_BILL"] gives R.string.poa_subtype_gas_bill,
     * while "gas_bill" or a code that belongs to another table gives null. Because this is a
     * function and not a property, it can sit above the tables it reads: by the time it runs, the
     * object's initializers have already filled them in.
     */
    fun labelsFor(type: POADocumentType): Map<String, Int> = when (type) {
        POADocumentType.UTILITY_BILL -> utilityBillLabels
        POADocumentType.BANK_STATEMENT -> bankStatementLabels
        POADocumentType.GOVERNMENT_ISSUED_DOCUMENT -> governmentDocumentLabels
        POADocumentType.OTHER_POA_DOCUMENT -> otherPoaDocumentLabels
    }

    /**
     * mapOf keeps insertion order, so iterating this table lists the codes in the order written
     * here. Moving a line reorders any list built from it. If a key were written twice, the later
     * pair would silently replace the earlier one.
     */
    private val utilityBillLabels: Map<String, Int> = mapOf(
        "ELECTRICITY_BILL" to R.string.poa_subtype_electricity_bill,
        "WATER_BILL" to R.string.poa_subtype_water_bill,
        "GAS_BILL" to R.string.poa_subtype_gas_bill,
        "INTERNET_BILL" to R.string.poa_subtype_internet_bill,
        "PHONE_BILL" to R.string.poa_subtype_phone_bill,
        "CABLE_TV_BILL" to R.string.poa_subtype_cable_tv_bill,
        "SATELLITE_TV_BILL" to R.string.poa_subtype_satellite_tv_bill,
        "TRASH_COLLECTION_BILL" to R.string.poa_subtype_trash_collection_bill,
        "SEWAGE_BILL" to R.string.poa_subtype_sewage_bill,
        "HEATING_BILL" to R.string.poa_subtype_heating_bill,
        "COMBINED_UTILITIES_BILL" to R.string.poa_subtype_combined_utilities_bill,
        "MUNICIPAL_SERVICES_BILL" to R.string.poa_subtype_municipal_services_bill,
        "ADDITIONAL_UTILITY_BILL" to R.string.poa_subtype_additional_utility_bill,
        "STANDARD_UTILITY_BILL" to R.string.poa_subtype_standard_utility_bill,
        "UTILITY_BILL_GENERIC" to R.string.poa_subtype_utility_bill_generic,
    )

    /**
     * Codes here are only visible through BANK_STATEMENT. The keys are plain strings, so a code
     * such as CHECK or ACCOUNT_STATEMENT is never tied to codes with similar names in the other
     * tables.
     */
    private val bankStatementLabels: Map<String, Int> = mapOf(
        "ACCOUNT_STATEMENT" to R.string.poa_subtype_account_statement,
        "CREDIT_CARD_STATEMENT" to R.string.poa_subtype_credit_card_statement,
        "BANK_LETTER_CONFIRMING_ADDRESS" to R.string.poa_subtype_bank_letter_confirming_address,
        "MORTGAGE_STATEMENT" to R.string.poa_subtype_mortgage_statement,
        "LOAN_STATEMENT" to R.string.poa_subtype_loan_statement,
        "SAVINGS_ACCOUNT_STATEMENT" to R.string.poa_subtype_savings_account_statement,
        "CHECKING_ACCOUNT_STATEMENT" to R.string.poa_subtype_checking_account_statement,
        "INVESTMENT_ACCOUNT_STATEMENT" to R.string.poa_subtype_investment_account_statement,
        "BUSINESS_ACCOUNT_STATEMENT" to R.string.poa_subtype_business_account_statement,
        "CREDIT_UNION_STATEMENT" to R.string.poa_subtype_credit_union_statement,
        "DEBIT_CARD_STATEMENT" to R.string.poa_subtype_debit_card_statement,
        "LINE_OF_CREDIT_STATEMENT" to R.string.poa_subtype_line_of_credit_statement,
        "ATTESTATION_DE_COMPTE" to R.string.poa_subtype_attestation_de_compte,
        "BANK_STATEMENT_GENERIC" to R.string.poa_subtype_bank_statement_generic,
        "BANK_VOUCHER" to R.string.poa_subtype_bank_voucher,
        "CHECK" to R.string.poa_subtype_check,
        "STATEMENT_OF_ACCOUNT" to R.string.poa_subtype_statement_of_account,
    )

    /**
     * Reached through GOVERNMENT_ISSUED_DOCUMENT. Entries follow the same rule as the other
     * tables: each key must have a matching string resource, or the R.string reference fails to
     * compile.
     */
    private val governmentDocumentLabels: Map<String, Int> = mapOf(
        "DRIVER_LICENSE" to R.string.poa_subtype_driver_license,
        "TAX_ASSESSMENT" to R.string.poa_subtype_tax_assessment,
        "VOTER_REGISTRATION_CARD" to R.string.poa_subtype_voter_registration_card,
        "RESIDENCY_CERTIFICATE" to R.string.poa_subtype_residency_certificate,
        "GOVERNMENT_LETTER_NOTIFICATION" to R.string.poa_subtype_government_letter_notification,
        "CENSUS_LETTER" to R.string.poa_subtype_census_letter,
        "INDIVIDUAL_REGISTRATION_CERTIFICATE" to R.string.poa_subtype_individual_registration_certificate,
        "PROPERTY_TAX_BILL" to R.string.poa_subtype_property_tax_bill,
        "VEHICLE_REGISTRATION" to R.string.poa_subtype_vehicle_registration,
        "SOCIAL_SECURITY_STATEMENT" to R.string.poa_subtype_social_security_statement,
        "UNEMPLOYMENT_BENEFITS_LETTER" to R.string.poa_subtype_unemployment_benefits_letter,
        "DISABILITY_BENEFITS_LETTER" to R.string.poa_subtype_disability_benefits_letter,
        "PENSION_STATEMENT" to R.string.poa_subtype_pension_statement,
        "COURT_SUMMONS" to R.string.poa_subtype_court_summons,
        "JURY_DUTY_NOTICE" to R.string.poa_subtype_jury_duty_notice,
        "MUNICIPAL_PERMIT" to R.string.poa_subtype_municipal_permit,
        "IMMIGRATION_DOCUMENT" to R.string.poa_subtype_immigration_document,
        "COUNCIL_TAX_BILL" to R.string.poa_subtype_council_tax_bill,
        "NOTICE_OF_ASSESSMENT" to R.string.poa_subtype_notice_of_assessment,
        "PROPERTY_TAX_RECEIPT" to R.string.poa_subtype_property_tax_receipt,
    )

    /**
     * Reached through OTHER_POA_DOCUMENT. Near-duplicate codes such as PAYROLL_STUB, PAYSTUB and
     * PAYSLIP are separate keys, each with its own label resource, so each must be matched
     * exactly.
     */
    private val otherPoaDocumentLabels: Map<String, Int> = mapOf(
        "LEASE_AGREEMENT" to R.string.poa_subtype_lease_agreement,
        "RENTAL_AGREEMENT" to R.string.poa_subtype_rental_agreement,
        "EMPLOYER_LETTER_CONFIRMING_ADDRESS" to R.string.poa_subtype_employer_letter_confirming_address,
        "INSURANCE_POLICY_DOCUMENT" to R.string.poa_subtype_insurance_policy_document,
        "SCHOOL_ENROLLMENT_LETTER" to R.string.poa_subtype_school_enrollment_letter,
        "NOTARIZED_AFFIDAVIT_OF_ADDRESS" to R.string.poa_subtype_notarized_affidavit_of_address,
        "SOLICITOR_LETTER_CONFIRMING_ADDRESS" to R.string.poa_subtype_solicitor_letter_confirming_address,
        "STUDENT_LOAN_STATEMENT" to R.string.poa_subtype_student_loan_statement,
        "COURT_DOCUMENT_CONFIRMING_ADDRESS" to R.string.poa_subtype_court_document_confirming_address,
        "HOMEOWNERS_INSURANCE_POLICY" to R.string.poa_subtype_homeowners_insurance_policy,
        "RENTERS_INSURANCE_POLICY" to R.string.poa_subtype_renters_insurance_policy,
        "AUTO_INSURANCE_POLICY" to R.string.poa_subtype_auto_insurance_policy,
        "HEALTH_INSURANCE_STATEMENT" to R.string.poa_subtype_health_insurance_statement,
        "MEDICAL_BILL" to R.string.poa_subtype_medical_bill,
        "HOSPITAL_BILL" to R.string.poa_subtype_hospital_bill,
        "SUBSCRIPTION_SERVICE_BILL" to R.string.poa_subtype_subscription_service_bill,
        "GYM_MEMBERSHIP_STATEMENT" to R.string.poa_subtype_gym_membership_statement,
        "PROPERTY_MANAGEMENT_LETTER" to R.string.poa_subtype_property_management_letter,
        "HOMEOWNERS_ASSOCIATION_STATEMENT" to R.string.poa_subtype_homeowners_association_statement,
        "UNIVERSITY_TRANSCRIPT" to R.string.poa_subtype_university_transcript,
        "COLLEGE_ENROLLMENT_VERIFICATION" to R.string.poa_subtype_college_enrollment_verification,
        "PAYROLL_STUB" to R.string.poa_subtype_payroll_stub,
        "PAYSTUB" to R.string.poa_subtype_paystub,
        "PAYSLIP" to R.string.poa_subtype_payslip,
        "EMPLOYMENT_VERIFICATION_LETTER" to R.string.poa_subtype_employment_verification_letter,
        "RETIREMENT_ACCOUNT_STATEMENT" to R.string.poa_subtype_retirement_account_statement,
        "BROKERAGE_ACCOUNT_STATEMENT" to R.string.poa_subtype_brokerage_account_statement,
        "INVOICE" to R.string.poa_subtype_invoice,
        "RECEIPT" to R.string.poa_subtype_receipt,
        "TRUST_AGREEMENT" to R.string.poa_subtype_trust_agreement,
        "VEHICLE_INSURANCE" to R.string.poa_subtype_vehicle_insurance,
    )
}
