/*
 * Answers country lookups from one pipe-separated table that is parsed when the object is first
 * used. Each line becomes an Entry, and two maps index the entries by alpha-2 and by alpha-3 code.
 * Lookups trim and uppercase the input. callingCodeToAlpha2 instead scans all entries and, among
 * codes that several countries share, prefers MAIN_REGIONS. The name-ordered list compares by code
 * point, so "Åland Islands" sorts after "Zimbabwe".
 */
package me.didit.sdk.core.utils

import me.didit.sdk.core.network.ApiConfig

/**
 * Country lookups: ISO 3166-1 alpha-2 and alpha-3 codes, English names, ITU calling codes (digits
 * without "+") and the flag image URL. Codes are matched ignoring case.
 */
internal object CountryUtils {

    /**
     * One parsed table line; the calling code stays a string of digits, e.g. "1" or "358".
     */
    private class Entry(val alpha2: String, val alpha3: String, val callingCode: String, val name: String)

    /**
     * Countries that share a calling code with others and are the one a bare code stands for, as
     * "1" for the United States rather than Canada or the Caribbean members.
     */
    private val MAIN_REGIONS = setOf("US", "RU", "GB", "NO", "AU", "NZ", "IT", "MA", "RE", "SH", "FI", "GP", "CW", "NF", "FK")

    /**
     * trim drops the newlines at both ends of the raw string, so no empty line is parsed. A line
     * with fewer than four fields would make the destructuring throw during object initialization.
     */
    private val entries: List<Entry> = COUNTRY_TABLE.trim().lines().map { line ->
        val (alpha2, alpha3, callingCode, name) = line.split('|')
        /**
         * The fields are kept as written, with no trimming, so the table must have no spaces
         * around the pipes.
         */
        Entry(alpha2, alpha3, callingCode, name)
    }
    /**
     * associateBy keeps the last entry for a repeated key, so a code listed twice would map to the
     * later line.
     */
    private val byAlpha2 = entries.associateBy { it.alpha2 }
    /**
     * Built from the same entries, so both maps point to the same Entry objects.
     */
    private val byAlpha3 = entries.associateBy { it.alpha3 }

    private fun find(code: String): Entry? {
        // Trimming before uppercasing lets padded input such as " us" match; getCountryName still
        // returns the untrimmed code when nothing matches.
        val upper = code.trim().uppercase()
        // Picks the map by length: three characters means alpha-3, anything else alpha-2. So " deu
        // " finds Germany, while a one- or four-letter code finds nothing.
        return if (upper.length == 3) byAlpha3[upper] else byAlpha2[upper]
    }

    /** English name for an alpha-2 or alpha-3 code; an unknown code is returned as given. */
    fun getCountryName(code: String): String = find(code)?.name ?: code

    /** URL of the flag image for an alpha-2 or alpha-3 code, on the SDK's web host. */
    fun getFlagUrl(code: String): String {
        // An unknown code falls back to the trimmed input, so "XX" gives …/flags/xx.png while
        // "DEU" gives …/flags/de.png.
        val alpha2 = find(code)?.alpha2 ?: code.trim()
        // The host is read from ApiConfig.webUrl on each call, and the file name is always
        // lowercase.
        return "${ApiConfig.webUrl}/flags/${alpha2.lowercase()}.png"
    }

    /**
     * Accepts only alpha-2 codes: "usa" finds nothing and gives null, while "us" gives "USA".
     */
    fun alpha2ToAlpha3(alpha2: String): String? = byAlpha2[alpha2.trim().uppercase()]?.alpha3

    /**
     * Accepts only alpha-3 codes, e.g. "gbr" gives "GB"; unknown input gives null.
     */
    fun alpha3ToAlpha2(alpha3: String): String? = byAlpha3[alpha3.trim().uppercase()]?.alpha2

    /**
     * Returns digits without "+", e.g. "GB" gives "44".
     */
    fun alpha2ToCallingCode(alpha2: String): String? = byAlpha2[alpha2.trim().uppercase()]?.callingCode

    /** The country a calling code stands for: its main region when several share it, e.g. "7" gives "RU". */
    fun callingCodeToAlpha2(callingCode: String): String? {
        // Only one leading "+" is dropped, after trimming, so " +44" becomes "44".
        val code = callingCode.trim().removePrefix("+")
        // Keeps table order, so "44" matches GG, IM, JE and GB in that order.
        val matches = entries.filter { it.callingCode == code }
        // The first match in MAIN_REGIONS wins, so "358" gives "FI" although "AX" comes first.
        // With no main region the first match is used, and with no match, as for "999", the result
        // is null.
        return (matches.firstOrNull { it.alpha2 in MAIN_REGIONS } ?: matches.firstOrNull())?.alpha2
    }

    /** Every country as (alpha-2, calling code), ordered by name. */
    fun getAllCountriesWithCallingCodes(): List<Pair<String, String>> =
        entries.sortedBy { it.name }.map { it.alpha2 to it.callingCode }
}

// alpha-2 | alpha-3 | calling code | English name
private const val COUNTRY_TABLE = """
AF|AFG|93|Afghanistan
AX|ALA|358|Åland Islands
AL|ALB|355|Albania
DZ|DZA|213|Algeria
AS|ASM|1|American Samoa
AD|AND|376|Andorra
AO|AGO|244|Angola
AI|AIA|1|Anguilla
AQ|ATA|672|Antarctica
AG|ATG|1|Antigua and Barbuda
AR|ARG|54|Argentina
AM|ARM|374|Armenia
AW|ABW|297|Aruba
AU|AUS|61|Australia
AT|AUT|43|Austria
AZ|AZE|994|Azerbaijan
BS|BHS|1|Bahamas
BH|BHR|973|Bahrain
BD|BGD|880|Bangladesh
BB|BRB|1|Barbados
BY|BLR|375|Belarus
BE|BEL|32|Belgium
BZ|BLZ|501|Belize
BJ|BEN|229|Benin
BM|BMU|1|Bermuda
BT|BTN|975|Bhutan
BO|BOL|591|Bolivia
BQ|BES|599|Bonaire, Sint Eustatius and Saba
BA|BIH|387|Bosnia and Herzegovina
BW|BWA|267|Botswana
BV|BVT|47|Bouvet Island
BR|BRA|55|Brazil
IO|IOT|246|British Indian Ocean Territory
VG|VGB|1|British Virgin Islands
BN|BRN|673|Brunei
BG|BGR|359|Bulgaria
BF|BFA|226|Burkina Faso
BI|BDI|257|Burundi
CV|CPV|238|Cabo Verde
KH|KHM|855|Cambodia
CM|CMR|237|Cameroon
CA|CAN|1|Canada
KY|CYM|1|Cayman Islands
CF|CAF|236|Central African Republic
TD|TCD|235|Chad
CL|CHL|56|Chile
CN|CHN|86|China
CX|CXR|61|Christmas Island
CC|CCK|61|Cocos (Keeling) Islands
CO|COL|57|Colombia
KM|COM|269|Comoros
CG|COG|242|Congo
CD|COD|243|Congo (DRC)
CK|COK|682|Cook Islands
CR|CRI|506|Costa Rica
CI|CIV|225|Côte d'Ivoire
HR|HRV|385|Croatia
CU|CUB|53|Cuba
CW|CUW|599|Curaçao
CY|CYP|357|Cyprus
CZ|CZE|420|Czechia
DK|DNK|45|Denmark
DJ|DJI|253|Djibouti
DM|DMA|1|Dominica
DO|DOM|1|Dominican Republic
EC|ECU|593|Ecuador
EG|EGY|20|Egypt
SV|SLV|503|El Salvador
GQ|GNQ|240|Equatorial Guinea
ER|ERI|291|Eritrea
EE|EST|372|Estonia
SZ|SWZ|268|Eswatini
ET|ETH|251|Ethiopia
FK|FLK|500|Falkland Islands
FO|FRO|298|Faroe Islands
FJ|FJI|679|Fiji
FI|FIN|358|Finland
FR|FRA|33|France
GF|GUF|594|French Guiana
PF|PYF|689|French Polynesia
TF|ATF|262|French Southern Territories
GA|GAB|241|Gabon
GM|GMB|220|Gambia
GE|GEO|995|Georgia
DE|DEU|49|Germany
GH|GHA|233|Ghana
GI|GIB|350|Gibraltar
GR|GRC|30|Greece
GL|GRL|299|Greenland
GD|GRD|1|Grenada
GP|GLP|590|Guadeloupe
GU|GUM|1|Guam
GT|GTM|502|Guatemala
GG|GGY|44|Guernsey
GN|GIN|224|Guinea
GW|GNB|245|Guinea-Bissau
GY|GUY|592|Guyana
HT|HTI|509|Haiti
HM|HMD|672|Heard Island and McDonald Islands
VA|VAT|39|Holy See
HN|HND|504|Honduras
HK|HKG|852|Hong Kong
HU|HUN|36|Hungary
IS|ISL|354|Iceland
IN|IND|91|India
ID|IDN|62|Indonesia
IR|IRN|98|Iran
IQ|IRQ|964|Iraq
IE|IRL|353|Ireland
IM|IMN|44|Isle of Man
IL|ISR|972|Israel
IT|ITA|39|Italy
JM|JAM|1|Jamaica
JP|JPN|81|Japan
JE|JEY|44|Jersey
JO|JOR|962|Jordan
KZ|KAZ|7|Kazakhstan
KE|KEN|254|Kenya
KI|KIR|686|Kiribati
XK|XKX|383|Kosovo
KW|KWT|965|Kuwait
KG|KGZ|996|Kyrgyzstan
LA|LAO|856|Laos
LV|LVA|371|Latvia
LB|LBN|961|Lebanon
LS|LSO|266|Lesotho
LR|LBR|231|Liberia
LY|LBY|218|Libya
LI|LIE|423|Liechtenstein
LT|LTU|370|Lithuania
LU|LUX|352|Luxembourg
MO|MAC|853|Macao
MG|MDG|261|Madagascar
MW|MWI|265|Malawi
MY|MYS|60|Malaysia
MV|MDV|960|Maldives
ML|MLI|223|Mali
MT|MLT|356|Malta
MH|MHL|692|Marshall Islands
MQ|MTQ|596|Martinique
MR|MRT|222|Mauritania
MU|MUS|230|Mauritius
YT|MYT|262|Mayotte
MX|MEX|52|Mexico
FM|FSM|691|Micronesia
MD|MDA|373|Moldova
MC|MCO|377|Monaco
MN|MNG|976|Mongolia
ME|MNE|382|Montenegro
MS|MSR|1|Montserrat
MA|MAR|212|Morocco
MZ|MOZ|258|Mozambique
MM|MMR|95|Myanmar
NA|NAM|264|Namibia
NR|NRU|674|Nauru
NP|NPL|977|Nepal
NL|NLD|31|Netherlands
NC|NCL|687|New Caledonia
NZ|NZL|64|New Zealand
NI|NIC|505|Nicaragua
NE|NER|227|Niger
NG|NGA|234|Nigeria
NU|NIU|683|Niue
NF|NFK|672|Norfolk Island
KP|PRK|850|North Korea
MK|MKD|389|North Macedonia
MP|MNP|1|Northern Mariana Islands
NO|NOR|47|Norway
OM|OMN|968|Oman
PK|PAK|92|Pakistan
PW|PLW|680|Palau
PS|PSE|970|Palestine
PA|PAN|507|Panama
PG|PNG|675|Papua New Guinea
PY|PRY|595|Paraguay
PE|PER|51|Peru
PH|PHL|63|Philippines
PN|PCN|64|Pitcairn
PL|POL|48|Poland
PT|PRT|351|Portugal
PR|PRI|1|Puerto Rico
QA|QAT|974|Qatar
RE|REU|262|Réunion
RO|ROU|40|Romania
RU|RUS|7|Russia
RW|RWA|250|Rwanda
BL|BLM|590|Saint Barthélemy
SH|SHN|290|Saint Helena, Ascension and Tristan da Cunha
KN|KNA|1|Saint Kitts and Nevis
LC|LCA|1|Saint Lucia
MF|MAF|590|Saint Martin
PM|SPM|508|Saint Pierre and Miquelon
VC|VCT|1|Saint Vincent and the Grenadines
WS|WSM|685|Samoa
SM|SMR|378|San Marino
ST|STP|239|São Tomé and Príncipe
SA|SAU|966|Saudi Arabia
SN|SEN|221|Senegal
RS|SRB|381|Serbia
SC|SYC|248|Seychelles
SL|SLE|232|Sierra Leone
SG|SGP|65|Singapore
SX|SXM|1|Sint Maarten
SK|SVK|421|Slovakia
SI|SVN|386|Slovenia
SB|SLB|677|Solomon Islands
SO|SOM|252|Somalia
ZA|ZAF|27|South Africa
GS|SGS|500|South Georgia and the South Sandwich Islands
KR|KOR|82|South Korea
SS|SSD|211|South Sudan
ES|ESP|34|Spain
LK|LKA|94|Sri Lanka
SD|SDN|249|Sudan
SR|SUR|597|Suriname
SJ|SJM|47|Svalbard and Jan Mayen
SE|SWE|46|Sweden
CH|CHE|41|Switzerland
SY|SYR|963|Syria
TW|TWN|886|Taiwan
TJ|TJK|992|Tajikistan
TZ|TZA|255|Tanzania
TH|THA|66|Thailand
TL|TLS|670|Timor-Leste
TG|TGO|228|Togo
TK|TKL|690|Tokelau
TO|TON|676|Tonga
TT|TTO|1|Trinidad and Tobago
TN|TUN|216|Tunisia
TR|TUR|90|Türkiye
TM|TKM|993|Turkmenistan
TC|TCA|1|Turks and Caicos Islands
TV|TUV|688|Tuvalu
VI|VIR|1|U.S. Virgin Islands
UG|UGA|256|Uganda
UA|UKR|380|Ukraine
AE|ARE|971|United Arab Emirates
GB|GBR|44|United Kingdom
US|USA|1|United States
UM|UMI|1|United States Minor Outlying Islands
UY|URY|598|Uruguay
UZ|UZB|998|Uzbekistan
VU|VUT|678|Vanuatu
VE|VEN|58|Venezuela
VN|VNM|84|Vietnam
WF|WLF|681|Wallis and Futuna
EH|ESH|212|Western Sahara
YE|YEM|967|Yemen
ZM|ZMB|260|Zambia
ZW|ZWE|263|Zimbabwe
"""
