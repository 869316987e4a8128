package me.didit.sdk.models.session

/**
 * Address data entered by the user.
 *
 * @property street Street address
 * @property streetExtraInfo Additional address info
 * @property city City or locality
 * @property state State or region
 * @property postalCode Postal code
 * @property country Country
 */
data class AddressData(
    var street: String = "",
    var streetExtraInfo: String = "",
    var city: String = "",
    var state: String = "",
    var postalCode: String = "",
    var country: String = "",
) {
    /** Returns true if all fields except [streetExtraInfo] are filled. */
    val isComplete: Boolean
        get() = street.isNotBlank() && city.isNotBlank() && state.isNotBlank() &&
                postalCode.isNotBlank() && country.isNotBlank()

    /** Returns true if no fields have been filled. */
    val isEmpty: Boolean
        get() = street.isBlank() && streetExtraInfo.isBlank() &&
                city.isBlank() && state.isBlank() &&
                postalCode.isBlank() && country.isBlank()

    /**
     * Fields are var, so copy EMPTY before editing it; writing to it changes the one instance
     * every holder of EMPTY shares. Blank-only input counts as unfilled.
     */
    companion object {
        /** A shared empty instance. */
        val EMPTY: AddressData = AddressData()
    }
}
