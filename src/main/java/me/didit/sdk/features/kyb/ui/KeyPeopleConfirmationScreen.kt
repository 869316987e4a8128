/*
 * Builds the KYB key-people step, where the user reviews the parties to submit. It seeds an
 * editable list from the session's prefilled parties or, if there are none, from the active
 * officers and beneficial owners of the KYB check, then shows that list split into UBO,
 * shareholder and representative sections. Section membership is derived from each party's role
 * and entity type. A map keyed by localId can hide a party from one section without deleting it.
 * Adds and edits go through a bottom-sheet editor, and quick-add chips clone a party into another
 * section under a fresh localId. The continue button validates every party before handing the
 * whole list to the coordinator.
 */
package me.didit.sdk.features.kyb.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.KeyPersonCard
import me.didit.sdk.features.kyb.components.KeyPersonEditor
import me.didit.sdk.features.kyb.components.PartySection
import me.didit.sdk.models.kyb.KybBeneficialOwner
import me.didit.sdk.models.kyb.KybCheckResponse
import me.didit.sdk.models.kyb.KybKeyPeopleSubmitPayload
import me.didit.sdk.models.kyb.KybKeyPersonInput
import me.didit.sdk.models.kyb.KybPrefilledParty
import me.didit.sdk.models.kyb.KybRoleSettingRaw
import me.didit.sdk.models.kyb.isRoleEnabled
import me.didit.sdk.models.kyb.partyRequiresEmail
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.DiditFlowRow
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import java.util.UUID

// ── Role helpers ─────────────────────────────────────────────────────────────

private val UBO_ROLES = setOf("ubo")
/**
 * Both role sets are matched against role.lowercase(), so their entries must stay lowercase or
 * they will never match.
 */
private val SHAREHOLDER_ROLES = setOf("shareholder")

/**
 * The sections handleRemove checks, in this order, to find where a party still appears before
 * deciding whether to hide it or delete it.
 */
private val PARTY_SECTIONS = listOf(PartySection.UBO, PartySection.SHAREHOLDER, PartySection.REPRESENTATIVE)

/**
 * Gives the role a party receives when cloned into a section, and the role whose enablement
 * decides whether that section is enabled. REPRESENTATIVE maps to "director", which
 * roleSectionEnabled never gates, so that section is always enabled.
 */
private val SECTION_DEFAULT_ROLE = mapOf(
    PartySection.UBO to "ubo",
    PartySection.SHAREHOLDER to "shareholder",
    PartySection.REPRESENTATIVE to "director",
)

/**
 * A null role gives false, because the safe call yields null and null is not in the set.
 */
private fun isUbo(p: KybKeyPersonInput) = p.role?.lowercase() in UBO_ROLES
/**
 * Any company counts as a shareholder whatever its role, so a company with role "ubo" appears in
 * both the UBO and shareholder sections.
 */
private fun isShareholder(p: KybKeyPersonInput) =
    p.entityType == "company" || p.role?.lowercase() in SHAREHOLDER_ROLES
/**
 * Representative is the catch-all: a person with a null role or a role such as "secretary" lands
 * here, while a company never does, because isShareholder is always true for it.
 */
private fun isRepresentative(p: KybKeyPersonInput) = !isUbo(p) && !isShareholder(p)

/**
 * Maps free-form roles onto five canonical values, ignoring case. For example "Beneficiary"
 * becomes "ubo". An unknown or null role falls through to "director", the same result as the
 * explicit director list.
 */
private fun coerceRoleForPerson(role: String?): String {
    return when (role?.lowercase()) {
        "shareholder" -> "shareholder"
        "ubo", "beneficiary", "protector", "settlor", "investor" -> "ubo"
        "secretary" -> "secretary"
        "authorized_signatory" -> "authorized_signatory"
        "director", "representative", "company_officer", "chairman",
        "trustee", "founder", "legal_advisor",
        "non_executive_director", "other" -> "director"
        else -> "director"
    }
}

/**
 * Unlike the person path, this matches roles case-sensitively. Traces: [] gives "ubo";
 * ["ubo","shareholder"] with UBO enabled and shareholders disabled gives "ubo"; the same roles
 * with both enabled gives "shareholder"; ["shareholder"] alone always gives "shareholder", even if
 * shareholders are disabled.
 */
private fun companyRoleFromRoles(roles: List<String>, uboEnabled: Boolean, shareholderEnabled: Boolean): String {
    if ("shareholder" !in roles) return "ubo"
    if ("ubo" in roles && !shareholderEnabled && uboEnabled) return "ubo"
    return "shareholder"
}

/**
 * Treats a blank value like a missing one. When the fallback is null as well, the result is the
 * empty string, so this never returns null.
 */
private fun nationalityOr(value: String?, fallback: String?): String =
    value?.takeIf { it.isNotBlank() } ?: fallback.orEmpty()

/**
 * Only "ubo" and "shareholder" are gated by settings. Every other role, including null, counts as
 * enabled.
 */
private fun roleSectionEnabled(role: String?, uboEnabled: Boolean, shareholderEnabled: Boolean): Boolean = when (role?.lowercase()) {
    "ubo" -> uboEnabled
    "shareholder" -> shareholderEnabled
    else -> true
}

/**
 * Checks a section through its default role. UBO and SHAREHOLDER follow their flags, and
 * REPRESENTATIVE resolves to "director" and is therefore always true.
 */
private fun sectionIsEnabled(section: PartySection, uboEnabled: Boolean, shareholderEnabled: Boolean): Boolean =
    roleSectionEnabled(SECTION_DEFAULT_ROLE[section], uboEnabled, shareholderEnabled)

/**
 * The when is an expression, so it must cover every PartySection entry. A new entry would need a
 * branch here.
 */
private fun partyBelongsToSection(party: KybKeyPersonInput, section: PartySection): Boolean = when (section) {
    PartySection.UBO -> isUbo(party)
    PartySection.SHAREHOLDER -> isShareholder(party)
    PartySection.REPRESENTATIVE -> isRepresentative(party)
}

/**
 * Builds an identity key that survives cloning, because clones get a new localId. Entity type,
 * name, nationality and registration number are each trimmed, lowercased and joined with "|". For
 * example, a company " Acme Ltd " in "GB" with no number gives "company|acme ltd|gb|".
 */
private fun partyFingerprint(party: KybKeyPersonInput): String {
    val name = if (party.entityType == "company") party.companyName.orEmpty() else party.fullName.orEmpty()
    return listOf(party.entityType, name, party.nationality.orEmpty(), party.registrationNumber.orEmpty())
        .joinToString("|") { it.trim().lowercase() }
}

/**
 * Lists the chips offered for quick-adding an existing party into the given section.
 */
private fun existingCandidates(
    section: PartySection,
    sectionItems: List<KybKeyPersonInput>,
    allPeople: List<KybKeyPersonInput>,
    removedPartySections: Map<String, Set<PartySection>>,
): List<KybKeyPersonInput> {
    // Fingerprints of the parties already shown in this section. A clone placed here therefore
    // suppresses the chip of its source party.
    val sectionFps = sectionItems.map { partyFingerprint(it) }.toSet()
    return allPeople.filter { person ->
        val removed = removedPartySections[person.localId]
        // Branch order matters. Parties explicitly hidden from this section, parties that already
        // belong to it by role, companies offered as representatives, and parties whose
        // fingerprint is already shown are all excluded; everything else becomes a chip.
        when {
            removed != null && section in removed -> false
            partyBelongsToSection(person, section) -> false
            section == PartySection.REPRESENTATIVE && person.entityType == "company" -> false
            partyFingerprint(person) in sectionFps -> false
            else -> true
        }
    }
}

// ── Prefill ──────────────────────────────────────────────────────────────────

private fun fullNameForBO(owner: KybBeneficialOwner): String {
    // Prefers the trimmed full name, otherwise joins the non-blank first and last names. The
    // result is "" when all three are blank.
    if (owner.name.trim().isNotBlank()) return owner.name.trim()
    return listOf(owner.firstName, owner.lastName)
        .filter { it.trim().isNotBlank() }
        .joinToString(" ").trim()
}

/**
 * Values at or below 1.0 are read as fractions and scaled. Traces: 0.35 gives 35; 1.0 gives 100;
 * 35.4 rounds to 35; 150 clamps to 100; a negative value clamps to 0. A null or NaN value gives 0.
 */
private fun ownershipFromBO(bo: KybBeneficialOwner): Int {
    val effective = bo.effectiveOwnershipPercent ?: return 0
    if (effective.isNaN()) return 0
    val scaled = if (effective <= 1.0) effective * 100.0 else effective
    return kotlin.math.round(scaled).toInt().coerceIn(0, 100)
}

/**
 * Takes the first coerced role whose section is enabled, otherwise the first coerced role anyway.
 * For example, ["ubo","director"] with UBO disabled gives "director"; [] becomes ["director"].
 */
private fun selectPersonRole(rawRoles: List<String>, uboEnabled: Boolean, shareholderEnabled: Boolean): String {
    val coerced = rawRoles.map { coerceRoleForPerson(it) }
    val candidates = coerced.ifEmpty { listOf(coerceRoleForPerson(null)) }
    return candidates.firstOrNull { roleSectionEnabled(it, uboEnabled, shareholderEnabled) }
        ?: candidates.first()
}

/**
 * Fallback prefill used when the session has no prefilled parties. Officers come first, then
 * beneficial owners, and inactive entries of either kind are skipped.
 */
private fun prefillFromKybCheck(
    check: KybCheckResponse,
    companyCountry: String?,
    uboEnabled: Boolean,
    shareholderEnabled: Boolean,
): List<KybKeyPersonInput> {
    val defaultNationality = companyCountry.orEmpty()
    val people = mutableListOf<KybKeyPersonInput>()

    // Officers never carry ownership (it is set to 0), and a blank name becomes null so that
    // validation will later report it.
    for (officer in check.officers) {
        if (!officer.isActive) continue
        people.add(KybKeyPersonInput(
            fullName = officer.name.trim().ifEmpty { null },
            entityType = "person",
            role = coerceRoleForPerson(officer.role),
            position = officer.designation,
            ownershipPercent = 0.0,
            nationality = nationalityOr(officer.nationality, companyCountry),
            skipVerification = false,
        ))
    }

    // Beneficial owners take the company country as their nationality rather than a nationality of
    // their own. It is "" when no country is known.
    for (bo in check.beneficialOwners) {
        if (!bo.isActive) continue
        val isCompanyLike = bo.entityType == "company"
        val ownership = ownershipFromBO(bo)
        val displayName = fullNameForBO(bo)

        // Company-like owners get an empty registration number, which the user must fill in later.
        // Their role is chosen by companyRoleFromRoles.
        if (isCompanyLike) {
            people.add(KybKeyPersonInput(
                companyName = displayName.ifEmpty { bo.name },
                entityType = "company",
                role = companyRoleFromRoles(bo.roles, uboEnabled, shareholderEnabled),
                registrationNumber = "",
                ownershipPercent = ownership.toDouble(),
                nationality = if (companyCountry != null) defaultNationality else "",
                email = bo.email.orEmpty(),
                skipVerification = false,
            ))
        } else {
            // A person owner listed with no roles is assumed to be a UBO before role selection.
            val roles = bo.roles.ifEmpty { listOf("ubo") }
            val role = selectPersonRole(roles, uboEnabled, shareholderEnabled)
            people.add(KybKeyPersonInput(
                fullName = displayName,
                entityType = "person",
                role = role,
                ownershipPercent = ownership.toDouble(),
                nationality = if (companyCountry != null) defaultNationality else "",
                email = bo.email.orEmpty(),
                skipVerification = false,
            ))
        }
    }

    return people
}

/**
 * The roles list wins when it is non-empty. The single role is used only as a fallback, and if
 * that is null too, selectPersonRole falls back to "director".
 */
private fun roleFromPrefill(party: KybPrefilledParty, uboEnabled: Boolean, shareholderEnabled: Boolean): String {
    val rawRoles = party.roles.ifEmpty { listOfNotNull(party.role) }
    return selectPersonRole(rawRoles, uboEnabled, shareholderEnabled)
}

/**
 * The max bound is preferred over the min. "%" and ">" are stripped, and an out-of-range value
 * gives 0 instead of being clamped. Traces: ">25%" gives 25; "101" gives 0; "12.5" gives 12,
 * because kotlin.math.round rounds ties to even.
 */
private fun ownershipFromPrefill(party: KybPrefilledParty): Int {
    val value = party.ownershipMaxShares ?: party.ownershipMinShares ?: return 0
    val normalized = value.trim().replace("%", "").replace(">", "")
    val parsed = normalized.toDoubleOrNull() ?: return 0
    if (parsed < 0 || parsed > 100) return 0
    return kotlin.math.round(parsed).toInt()
}

/**
 * A non-empty companyName wins even for a person. Otherwise fullName is used, and if that is
 * empty, the joined first and last names.
 */
private fun nameFromPrefill(party: KybPrefilledParty): String {
    val personal = listOfNotNull(party.firstName, party.lastName).joinToString(" ").trim()
    return (party.companyName?.takeIf { it.isNotEmpty() } ?: party.fullName.ifEmpty { personal }).trim()
}

/**
 * Returns a new list and leaves the input untouched. isUbo is checked before isShareholder, so a
 * company with role "ubo" takes the UBO branch. There it is kept as-is when UBOs are enabled, and
 * otherwise re-roled to "shareholder" if shareholders are enabled. Shareholders, which include
 * every other company, are dropped when shareholders are disabled. Representatives are always
 * kept.
 */
private fun filterPartiesForEnabledRoles(
    parties: List<KybKeyPersonInput>,
    uboEnabled: Boolean,
    shareholderEnabled: Boolean,
): List<KybKeyPersonInput> {
    val result = mutableListOf<KybKeyPersonInput>()
    for (party in parties) {
        when {
            isUbo(party) -> {
                if (uboEnabled) result.add(party)
                else if (party.entityType == "company" && shareholderEnabled) {
                    result.add(party.copy(role = "shareholder"))
                }
            }
            isShareholder(party) -> {
                if (shareholderEnabled) result.add(party)
            }
            else -> result.add(party)
        }
    }
    return result
}

/**
 * Maps each prefilled party one-to-one without dropping any. The caller applies
 * filterPartiesForEnabledRoles afterwards.
 */
private fun prefillFromPrefilledParties(
    parties: List<KybPrefilledParty>,
    companyCountry: String?,
    uboEnabled: Boolean,
    shareholderEnabled: Boolean,
): List<KybKeyPersonInput> {
    if (parties.isEmpty()) return emptyList()
    return parties.map { party ->
        val ownership = ownershipFromPrefill(party).toDouble()
        // Only companies receive a registration number, and only persons receive a position.
        if (party.entityType == "company") {
            KybKeyPersonInput(
                companyName = nameFromPrefill(party),
                entityType = "company",
                role = companyRoleFromRoles(party.roles, uboEnabled, shareholderEnabled),
                ownershipPercent = ownership,
                nationality = nationalityOr(party.nationality, companyCountry),
                registrationNumber = party.registrationNumber.orEmpty(),
                email = party.email.orEmpty(),
                skipVerification = false,
            )
        } else {
            KybKeyPersonInput(
                fullName = nameFromPrefill(party),
                entityType = "person",
                role = roleFromPrefill(party, uboEnabled, shareholderEnabled),
                position = party.position.orEmpty(),
                ownershipPercent = ownership,
                nationality = nationalityOr(party.nationality, companyCountry),
                email = party.email.orEmpty(),
                skipVerification = false,
            )
        }
    }
}

// ── Main screen ──────────────────────────────────────────────────────────────

@Composable
internal fun KeyPeopleConfirmationScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {
    // Used to run the coordinator's suspend submit from the button click.
    val scope = rememberCoroutineScope()
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    val sessionData by coordinator.sessionData.collectAsState()
    val kybCheck by coordinator.kybCheck.collectAsState()

    // The single source of truth for submission. The three section lists are filtered views of it,
    // and every index kept on this screen (invalid, editing) refers to this list.
    val keyPeople = remember { mutableStateListOf<KybKeyPersonInput>() }
    // Maps a party's localId to the sections it is hidden from while it remains in keyPeople.
    val removedPartySections = remember { mutableStateMapOf<String, Set<PartySection>>() }
    // Ensures prefill seeds the list at most once. After that, data changes only re-filter the
    // list, so user edits survive.
    var hasPrefilled by remember { mutableStateOf(false) }
    // Index into keyPeople of the party that failed validation; -1 means none. It is reset on edit
    // and on remove because indices shift.
    var invalidPartyIndex by remember { mutableStateOf(-1) }
    // Index into keyPeople of the party being edited; -1 puts the editor in add mode.
    var editingIndex by remember { mutableStateOf(-1) }
    var editorSection by remember { mutableStateOf(PartySection.REPRESENTATIVE) }
    var showEditor by remember { mutableStateOf(false) }
    var uboCannotIdentify by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Recomputed on each recomposition, so the role flags follow the latest session data.
    val kybRoleSettings = sessionData?.kybRoleSettings
    val uboEnabled = isRoleEnabled("ubo", kybRoleSettings)
    val shareholderEnabled = isRoleEnabled("shareholder", kybRoleSettings)

    // Refresh the session for this step on first composition
    LaunchedEffect(Unit) {
        // The refreshed session comes back through sessionData, which can restart the prefill
        // effect below.
        coordinator.refreshSession("kyb_key_people")
    }

    val prefilled = sessionData?.kybPrefilledParties

    // Restarts whenever the prefilled parties, the KYB check or the role settings change. It reads
    // the role flags captured in the composition that launched it.
    LaunchedEffect(prefilled, kybCheck, kybRoleSettings) {
        when {
            // Once seeded, the list is only re-filtered against the current role flags. It is
            // replaced only when filtering actually changed something, which avoids needless state
            // writes.
            hasPrefilled -> {
                val filtered = filterPartiesForEnabledRoles(keyPeople.toList(), uboEnabled, shareholderEnabled)
                if (filtered != keyPeople.toList()) {
                    keyPeople.clear()
                    keyPeople.addAll(filtered)
                }
            }
            else -> {
                val prefillCompanyCountry = sessionData?.kybCompany?.countryCode
                val prefillParties = sessionData?.kybPrefilledParties
                val prefillCheck = kybCheck
                // Prefilled parties take priority. The KYB check is used only when there are none.
                val prefilledPeople = when {
                    !prefillParties.isNullOrEmpty() ->
                        prefillFromPrefilledParties(prefillParties, prefillCompanyCountry, uboEnabled, shareholderEnabled)
                    prefillCheck != null ->
                        prefillFromKybCheck(prefillCheck, prefillCompanyCountry, uboEnabled, shareholderEnabled)
                    else -> emptyList()
                }
                // Seeds only an empty list, so parties the user added before data arrived are
                // kept. If nothing was found, hasPrefilled stays false and a later emission can
                // still prefill.
                if (prefilledPeople.isNotEmpty() && keyPeople.isEmpty()) {
                    keyPeople.addAll(filterPartiesForEnabledRoles(prefilledPeople, uboEnabled, shareholderEnabled))
                    hasPrefilled = true
                }
            }
        }
    }

    // derivedStateOf reads both keyPeople and removedPartySections, so each view recomputes when
    // either changes.
    val displayUBOs by remember {
        derivedStateOf {
            keyPeople.filter {
                partyBelongsToSection(it, PartySection.UBO) &&
                    removedPartySections[it.localId]?.contains(PartySection.UBO) != true
            }
        }
    }
    val displayShareholders by remember {
        derivedStateOf {
            keyPeople.filter {
                partyBelongsToSection(it, PartySection.SHAREHOLDER) &&
                    removedPartySections[it.localId]?.contains(PartySection.SHAREHOLDER) != true
            }
        }
    }
    val displayRepresentatives by remember {
        derivedStateOf {
            keyPeople.filter {
                partyBelongsToSection(it, PartySection.REPRESENTATIVE) &&
                    removedPartySections[it.localId]?.contains(PartySection.REPRESENTATIVE) != true
            }
        }
    }

    // Defaults of 25 and 10 apply when the session lacks thresholds. They are used only in the
    // section descriptions, not in validation.
    val uboThreshold = sessionData?.kybUboOwnershipThreshold?.toInt() ?: 25
    val shareholderThreshold = sessionData?.kybShareholderOwnershipThreshold?.toInt() ?: 10

    val showUboSection = uboEnabled
    val uboRequired = uboEnabled && !uboCannotIdentify
    // A representative is always required. At least one UBO is also required unless UBOs are
    // disabled or the cannot-identify box is ticked. For example, with UBOs enabled, the box clear
    // and no UBOs listed, the button stays disabled.
    val canContinue = (!uboRequired || displayUBOs.isNotEmpty()) && displayRepresentatives.isNotEmpty()

    // ── Remove logic ─────────────────────────────────────────────────────────

    fun indexOfParty(person: KybKeyPersonInput): Int =
        keyPeople.indexOfFirst { it.localId == person.localId }

    // Drops the party from one section only while it still shows in another enabled section
    fun handleRemove(person: KybKeyPersonInput, section: PartySection) {
        // Sections, other than ones already hidden, where the party currently shows and which are
        // enabled.
        val enabledRemaining = PARTY_SECTIONS.filter {
            sectionIsEnabled(it, uboEnabled, shareholderEnabled) && partyBelongsToSection(person, it) &&
                removedPartySections[person.localId]?.contains(it) != true
        }
        // If the party still shows somewhere else, only this section is dropped. For UBO, the role
        // is switched to "shareholder" instead of hiding the party. This suits a company with role
        // "ubo", which then stays a shareholder. Its hidden-section entry is also cleared, which
        // re-shows it anywhere it had been hidden.
        if (enabledRemaining.any { it != section }) {
            if (section == PartySection.UBO) {
                val index = indexOfParty(person)
                if (index >= 0) keyPeople[index] = keyPeople[index].copy(role = "shareholder")
                removedPartySections.remove(person.localId)
                invalidPartyIndex = -1
            } else {
                removedPartySections[person.localId] = (removedPartySections[person.localId] ?: emptySet()) + section
                invalidPartyIndex = -1
            }
            return
        }
        // Otherwise the party leaves the list entirely, along with every entry sharing its
        // localId, and its map entry is cleared so no stale entry remains.
        keyPeople.removeAll { it.localId == person.localId }
        removedPartySections.remove(person.localId)
        invalidPartyIndex = -1
    }

    fun openAddEditor(section: PartySection) {
        editingIndex = -1
        editorSection = section
        showEditor = true
    }

    fun openEditEditor(index: Int, section: PartySection) {
        // A party not found in keyPeople (index -1) is ignored rather than opening the editor in
        // add mode.
        if (index < 0) return
        editingIndex = index
        editorSection = section
        showEditor = true
    }

    ScreenContainer(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = DiditDimensions.spacingXL),
    ) {
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onClose = onClose,
        )

        Spacer(Modifier.height(DiditDimensions.spacingXL))

        Text(
            text = stringResource(R.string.kyb_key_people_title),
            style = DiditTypography.title,
            color = ThemeManager.primary,
        )
        Spacer(Modifier.height(DiditDimensions.spacingSM))
        Text(
            text = stringResource(R.string.kyb_key_people_description),
            style = DiditTypography.body,
            color = ThemeManager.secondary,
        )

        Spacer(Modifier.height(DiditDimensions.spacingXL))

        // weight(1f) gives the scrolling area the height left over, keeping the button and footer
        // below it.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingLG),
        ) {
            // ── UBOs section (hidden when UBO role disabled) ─────────────────
            if (showUboSection) {
                // Candidates are recomputed on every recomposition from the current lists.
                SectionBlock(
                    title = stringResource(R.string.kyb_key_people_ubos_title),
                    description = stringResource(R.string.kyb_key_people_ubos_desc, uboThreshold.toString()),
                    people = displayUBOs,
                    allPeople = keyPeople,
                    candidates = existingCandidates(PartySection.UBO, displayUBOs, keyPeople, removedPartySections),
                    invalidIndex = invalidPartyIndex,
                    onEdit = { person ->
                        invalidPartyIndex = -1
                        openEditEditor(indexOfParty(person), PartySection.UBO)
                    },
                    onRemove = { person ->
                        handleRemove(person, PartySection.UBO)
                    },
                    onAddExisting = { person ->
                        keyPeople.add(clonePartyForSection(person, PartySection.UBO))
                    },
                    addLabel = stringResource(R.string.kyb_key_people_add_ubo),
                    onAdd = { openAddEditor(PartySection.UBO) },
                )

                // The whole row toggles the flag, and the checkbox mirrors it. Ticking it only
                // lifts the UBO requirement in canContinue.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { uboCannotIdentify = !uboCannotIdentify }
                        .padding(vertical = DiditDimensions.spacingXXS),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(
                        checked = uboCannotIdentify,
                        onCheckedChange = { uboCannotIdentify = it },
                        colors = CheckboxDefaults.colors(
                            checkedColor = ThemeManager.button1,
                            uncheckedColor = ThemeManager.surface1,
                            checkmarkColor = Color.White,
                        ),
                    )
                    Spacer(Modifier.width(DiditDimensions.spacingXS))
                    Text(
                        text = stringResource(R.string.kyb_key_people_cannot_identify_ubos),
                        style = DiditTypography.caption,
                        color = ThemeManager.surface1,
                    )
                }

                Divider(thickness = 1.dp, color = ThemeManager.surface1.copy(alpha = 0.1f))
            }

            // ── Shareholders section (hidden when shareholder role disabled) ─────
            if (shareholderEnabled) {
                SectionBlock(
                    title = stringResource(R.string.kyb_key_people_shareholders_title),
                    description = stringResource(
                        R.string.kyb_key_people_shareholders_desc,
                        shareholderThreshold.toString(),
                        uboThreshold.toString(),
                    ),
                    people = displayShareholders,
                    allPeople = keyPeople,
                    candidates = existingCandidates(PartySection.SHAREHOLDER, displayShareholders, keyPeople, removedPartySections),
                    invalidIndex = invalidPartyIndex,
                    onEdit = { person ->
                        invalidPartyIndex = -1
                        openEditEditor(indexOfParty(person), PartySection.SHAREHOLDER)
                    },
                    onRemove = { person ->
                        handleRemove(person, PartySection.SHAREHOLDER)
                    },
                    onAddExisting = { person ->
                        keyPeople.add(clonePartyForSection(person, PartySection.SHAREHOLDER))
                    },
                    addLabel = stringResource(R.string.kyb_key_people_add_shareholder),
                    onAdd = { openAddEditor(PartySection.SHAREHOLDER) },
                )

                Divider(thickness = 1.dp, color = ThemeManager.surface1.copy(alpha = 0.1f))
            }

            // ── Representatives section ──────────────────────────────────────────
            SectionBlock(
                title = stringResource(R.string.kyb_key_people_representatives_title),
                description = stringResource(R.string.kyb_key_people_representatives_desc),
                people = displayRepresentatives,
                allPeople = keyPeople,
                candidates = existingCandidates(PartySection.REPRESENTATIVE, displayRepresentatives, keyPeople, removedPartySections),
                invalidIndex = invalidPartyIndex,
                onEdit = { person ->
                    invalidPartyIndex = -1
                    openEditEditor(indexOfParty(person), PartySection.REPRESENTATIVE)
                },
                onRemove = { person ->
                    handleRemove(person, PartySection.REPRESENTATIVE)
                },
                onAddExisting = { person ->
                    keyPeople.add(clonePartyForSection(person, PartySection.REPRESENTATIVE))
                },
                addLabel = stringResource(R.string.kyb_key_people_add_representative),
                onAdd = { openAddEditor(PartySection.REPRESENTATIVE) },
            )

            // ── Error ────────────────────────────────────────────────────────────
            errorMessage?.let { msg ->
                Text(
                    text = msg,
                    style = DiditTypography.smallCaption,
                    color = Color(0xFFE53E3E),
                )
            }

            Spacer(Modifier.height(DiditDimensions.spacingSM))
        }

        ButtonSeparator()
        Spacer(Modifier.height(DiditDimensions.spacingSM))

        // The click clears any earlier coordinator error and validates every entry of keyPeople,
        // not just the displayed lists. It submits only when all entries pass.
        PrimaryButton(
            text = if (isLoading)
                stringResource(R.string.kyb_key_people_submitting)
            else
                stringResource(R.string.kyb_key_people_continue_button),
            onClick = {
                coordinator.clearError()
                val invalidIndex = keyPeople.indexOfFirst { validatePartyInput(it, kybRoleSettings) != null }
                invalidPartyIndex = invalidIndex
                if (invalidIndex >= 0) {
                    // The first failing entry is marked and its name and reason shown in a Toast.
                    val entry = keyPeople[invalidIndex]
                    // fullName is checked before companyName. "Untitled" is shown when both are
                    // null.
                    val label = entry.fullName ?: entry.companyName ?: "Untitled"
                    // Validation runs a second time only to obtain the message for the first
                    // failing entry.
                    val issue = validatePartyInput(entry, kybRoleSettings).orEmpty()
                    Toast.makeText(context, "$label: $issue", Toast.LENGTH_LONG).show()
                } else {
                    // The full list, including parties hidden from some sections, is sent as a
                    // snapshot. The button is disabled while isLoading is true.
                    scope.launch {
                        coordinator.submitKeyPeople(KybKeyPeopleSubmitPayload(parties = keyPeople.toList()))
                    }
                }
            },
            enabled = canContinue && !isLoading,
            modifier = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(DiditDimensions.spacingMD))
        PoweredByView(modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(DiditDimensions.spacingSM))
    }

    // ── Person editor bottom sheet ───────────────────────────────────────────
    if (showEditor) {
        SdkBottomSheet(onDismiss = { showEditor = false }) {
            // In edit mode the editor starts from the party at editingIndex in keyPeople; in add
            // mode it starts empty.
            KeyPersonEditor(
                initial = if (editingIndex >= 0) keyPeople[editingIndex] else null,
                section = editorSection,
                roleSettings = kybRoleSettings,
                ownershipRequired = sessionData?.kybKeyPeopleOwnershipRequired ?: false,
                onSave = { saved ->
                    val idx = editingIndex
                    if (idx in keyPeople.indices) {
                        // An in-range index replaces that party. Any other index, including -1 for
                        // add mode, appends the saved party.
                        keyPeople[idx] = saved
                    } else {
                        keyPeople.add(saved)
                    }
                    showEditor = false
                },
                onDismiss = { showEditor = false },
            )
        }
    }
}

// ── Section composable ───────────────────────────────────────────────────────

@Composable
private fun SectionBlock(
    title: String,
    description: String,
    people: List<KybKeyPersonInput>,
    allPeople: List<KybKeyPersonInput>,
    candidates: List<KybKeyPersonInput>,
    invalidIndex: Int,
    onEdit: (KybKeyPersonInput) -> Unit,
    onRemove: (KybKeyPersonInput) -> Unit,
    onAddExisting: (KybKeyPersonInput) -> Unit,
    addLabel: String,
    onAdd: () -> Unit,
) {
    // Renders one section: its cards, the quick-add chips and the add button. All actions are
    // passed back to the screen through callbacks.
    Column(verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM)) {
        Text(
            title,
            style = DiditTypography.headline.copy(fontWeight = FontWeight.SemiBold),
            color = ThemeManager.primary,
        )
        Text(description, style = DiditTypography.caption, color = ThemeManager.surface1)

        // Existing people in this section
        people.forEach { person ->
            val globalIndex = allPeople.indexOfFirst { it.localId == person.localId }
            // The card is marked invalid by comparing the party's position in allPeople, because
            // invalidIndex indexes the full list rather than this section.
            KeyPersonCard(
                person = person,
                onEdit = { onEdit(person) },
                onRemove = { onRemove(person) },
                invalid = globalIndex == invalidIndex,
            )
        }

        // Quick-add candidates
        if (candidates.isNotEmpty()) {
            Text(
                stringResource(R.string.kyb_key_people_quick_add_existing),
                style = DiditTypography.smallCaption,
                color = ThemeManager.surface1,
            )
            DiditFlowRow(
                horizontalSpacing = DiditDimensions.spacingXS,
                verticalSpacing = DiditDimensions.spacingXS,
            ) {
                candidates.forEach { candidate ->
                    val label = if (candidate.entityType == "company")
                        candidate.companyName
                    else
                        candidate.fullName
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(ThemeManager.surface2)
                            .clickable { onAddExisting(candidate) }
                            .padding(horizontal = DiditDimensions.spacingSM, vertical = DiditDimensions.spacingXS),
                    ) {
                        Text(
                            text = "+ ${label.orEmpty()}",
                            style = DiditTypography.caption.copy(fontWeight = FontWeight.Medium),
                            color = ThemeManager.button1,
                        )
                    }
                }
            }
        }

        // Add button
        AddEntityPlaceholder(
            label = addLabel,
            onClick = onAdd,
        )
    }
}

@Composable
private fun AddEntityPlaceholder(label: String, onClick: () -> Unit) {
    // A full-width, 48 dp outlined button that only forwards clicks to onClick.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(ThemeManager.radiusPanel))
            .border(1.dp, ThemeManager.surface1.copy(alpha = 0.3f), RoundedCornerShape(ThemeManager.radiusPanel))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "+ $label",
            style = DiditTypography.body.copy(fontWeight = FontWeight.Medium),
            color = ThemeManager.button1,
        )
    }
}

// ── Clone party for cross-role add (fresh localId, new role) ─────────────────

private fun clonePartyForSection(party: KybKeyPersonInput, section: PartySection): KybKeyPersonInput =
    party.copy(
        localId = UUID.randomUUID().toString(),
        role = SECTION_DEFAULT_ROLE[section],
    )

// ── Validation ───────────────────────────────────────────────────────────────

private val EMAIL_REGEX = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

/**
 * Checks the rules in a fixed order and returns the first failure message, or null when the party
 * is valid. For example, a named company whose ownership is null and which needs no email gets
 * "Ownership is required". Companies skip the role check.
 */
private fun validatePartyInput(person: KybKeyPersonInput, roleSettings: List<KybRoleSettingRaw>?): String? {
    val isCompany = person.entityType == "company"
    val nameValue = if (isCompany) person.companyName else person.fullName
    if (nameValue.isNullOrBlank()) return "Name is required"
    // The email is trimmed before both checks. A missing email counts as blank, so it fails only
    // when partyRequiresEmail demands one.
    val email = person.email?.trim() ?: ""
    if (partyRequiresEmail(person.role, person.skipVerification, roleSettings) && email.isBlank()) return "Email is required"
    if (email.isNotBlank() && !EMAIL_REGEX.matches(email)) return "Invalid email"
    if (!isCompany && person.role.isNullOrBlank()) return "Role is required"
    val ownership = person.ownershipPercent ?: return "Ownership is required"
    // The range is inclusive: exactly 0 and exactly 100 both pass.
    if (ownership < 0 || ownership > 100) return "Ownership must be 0-100"
    if ((person.nationality?.trim() ?: "").isBlank()) return "Nationality is required"
    return null
}
