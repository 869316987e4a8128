package me.didit.sdk.models.kyb

/**
 * Pagination block of a KYB search response. The SDK shows every returned company on one page and
 * reads none of its values.
 */
class KybSearchPagination
