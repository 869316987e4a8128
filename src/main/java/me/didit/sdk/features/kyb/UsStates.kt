package me.didit.sdk.features.kyb

/** A US state (or the District of Columbia) with its two-letter postal code. */
data class UsState(val code: String, val name: String)

private val US_STATES = listOf(
    UsState("AL", "Alabama"), UsState("AK", "Alaska"), UsState("AZ", "Arizona"),
    UsState("AR", "Arkansas"), UsState("CA", "California"), UsState("CO", "Colorado"),
    UsState("CT", "Connecticut"), UsState("DE", "Delaware"), UsState("DC", "District of Columbia"),
    UsState("FL", "Florida"), UsState("GA", "Georgia"), UsState("HI", "Hawaii"),
    UsState("ID", "Idaho"), UsState("IL", "Illinois"), UsState("IN", "Indiana"),
    UsState("IA", "Iowa"), UsState("KS", "Kansas"), UsState("KY", "Kentucky"),
    UsState("LA", "Louisiana"), UsState("ME", "Maine"), UsState("MD", "Maryland"),
    UsState("MA", "Massachusetts"), UsState("MI", "Michigan"), UsState("MN", "Minnesota"),
    UsState("MS", "Mississippi"), UsState("MO", "Missouri"), UsState("MT", "Montana"),
    UsState("NE", "Nebraska"), UsState("NV", "Nevada"), UsState("NH", "New Hampshire"),
    UsState("NJ", "New Jersey"), UsState("NM", "New Mexico"), UsState("NY", "New York"),
    UsState("NC", "North Carolina"), UsState("ND", "North Dakota"), UsState("OH", "Ohio"),
    UsState("OK", "Oklahoma"), UsState("OR", "Oregon"), UsState("PA", "Pennsylvania"),
    UsState("RI", "Rhode Island"), UsState("SC", "South Carolina"), UsState("SD", "South Dakota"),
    UsState("TN", "Tennessee"), UsState("TX", "Texas"), UsState("UT", "Utah"),
    UsState("VT", "Vermont"), UsState("VA", "Virginia"), UsState("WA", "Washington"),
    UsState("WV", "West Virginia"), UsState("WI", "Wisconsin"), UsState("WY", "Wyoming"),
)

/**
 * States whose name contains the query or whose code starts with it, ignoring case; a blank
 * query gives every state, in alphabetical order of name.
 */
fun searchUsStates(query: String): List<UsState> {
    val q = query.trim()
    if (q.isEmpty()) return US_STATES
    return US_STATES.filter { it.name.contains(q, ignoreCase = true) || it.code.startsWith(q, ignoreCase = true) }
}

/** Name of the state with this code (any case), or null when the code is unknown. */
fun usStateName(code: String): String? = US_STATES.firstOrNull { it.code.equals(code.trim(), ignoreCase = true) }?.name
