/*
 * Renders the KYB company search results step in Compose, with every displayed value read from
 * state flows on KybCoordinator. It collects the search response, loading flag, error and saved
 * search inputs. Until the response reports the search resolved, it polls the coordinator every
 * three seconds. Returned companies appear as selectable cards, and the selection lives only in
 * local remembered state. The Check button passes the chosen company to coordinator.selectCompany
 * on a coroutine, while the back, manual entry and search-as-name links call other coordinator
 * methods.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.KybScreen
import me.didit.sdk.features.kyb.components.CompanyCard
import me.didit.sdk.models.kyb.KybCompanySearchResult
import me.didit.sdk.ui.components.DiditFlowRow
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

@Composable
internal fun SearchResultsScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    // Each collectAsState triggers recomposition when its flow emits, so the whole screen redraws
    // as the coordinator updates the response, loading flag or error.
    val searchResponse by coordinator.searchResponse.collectAsState()
    val isLoading by coordinator.isLoading.collectAsState()
    val errorMessage by coordinator.errorMessage.collectAsState()
    val searchCountry by coordinator.searchCountry.collectAsState()
    val companyName by coordinator.searchCompanyName.collectAsState()
    val searchRegistrationNumber by coordinator.searchRegistrationNumber.collectAsState()
    // Blank parts are dropped before joining. For example, " Acme " and "" give "Acme", "Acme" and
    // "123" give "Acme · 123", and two blanks give an empty string.
    val searchedIdentifiersDisplay = listOf(companyName.trim(), searchRegistrationNumber.trim())
        .filter { it.isNotEmpty() }
        .joinToString(" · ")
    // Selection survives recomposition but is held only here, not in the coordinator. The Check
    // button stays disabled while it is null.
    var selectedCompany by remember { mutableStateOf<KybCompanySearchResult?>(null) }
    val companies = searchResponse?.companies ?: emptyList()
    // A null response counts as unresolved, so polling starts and the empty state stays hidden
    // until a resolved response arrives.
    val searchResolved = searchResponse?.searchResolved ?: false

    // Poll for resolution if search is still processing
    LaunchedEffect(searchResolved) {
        // The effect is keyed on searchResolved. When the flag flips to true, Compose cancels this
        // loop and the relaunched effect does nothing. The first poll waits 3000 ms, and later
        // polls follow every 3000 ms after the previous call returns. A null poll result keeps the
        // loop going.
        if (!searchResolved) {
            delay(3000)
            while (true) {
                val resp = coordinator.pollSearchStatus()
                if (resp?.searchResolved == true) break
                delay(3000)
            }
        }
    }

    ScreenContainer(
        modifier = Modifier.fillMaxSize().padding(horizontal = DiditDimensions.spacingXL),
    ) {
        // Back goes through coordinator.goBackToSearch rather than a plain navigation pop, so the
        // coordinator decides where back leads.
        FeatureStepsHeader(
            currentStep = currentStep,
            totalSteps = totalSteps,
            onBack = { coordinator.goBackToSearch() },
            onClose = onClose,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

        Text(
            text = stringResource(R.string.kyb_results_title),
            style = DiditTypography.title,
            color = ThemeManager.primary,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

        Text(
            text = stringResource(R.string.kyb_results_description, searchedIdentifiersDisplay),
            style = DiditTypography.body,
            color = ThemeManager.secondary,
        )

        // "Search as company name" link — only when search was by registration number
        val searchedBy = searchResponse?.searchedBy
        // The link needs both the response's searchedBy value and a trimmed registration number of
        // at least three characters. For example, "12" hides it and "123" shows it.
        if (searchedBy == "registration_number" && searchRegistrationNumber.trim().length >= 3) {
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            Text(
                text = stringResource(R.string.kyb_results_searched_by_registration_number),
                style = DiditTypography.smallCaption,
                color = ThemeManager.surface1,
            )

            Text(
                text = stringResource(R.string.kyb_results_search_as_company_name),
                style = DiditTypography.smallCaption.copy(
                    textDecoration = TextDecoration.Underline,
                ),
                color = ThemeManager.button1,
                modifier = Modifier.clickable(enabled = !isLoading) {
                    // The suspend call runs in the composition-scoped scope, so it is cancelled if
                    // this screen leaves composition. Clicks are ignored while isLoading is true.
                    scope.launch { coordinator.searchSavedRegistrationNumberAsCompanyName() }
                },
            )
        }

        // "Still searching" banner
        if (!searchResolved) {
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // The banner also shows while the response is still null, because searchResolved then
            // defaults to false.
            Row(
                modifier = Modifier.alpha(0.8f),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(12.dp),
                    color = ThemeManager.surface1,
                    strokeWidth = 1.5.dp,
                )

                Text(
                    text = stringResource(R.string.kyb_results_still_searching),
                    fontSize = 11.sp,
                    color = ThemeManager.surface1,
                )
            }
        }

        Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

        // Results list
        if (companies.isEmpty() && searchResolved) {
            // Empty state
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

            // The empty card appears only once the search is resolved with no companies. While
            // unresolved, an empty list renders instead, next to the still-searching banner.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(ThemeManager.radiusButton))
                    .background(ThemeManager.surface2)
                    .padding(DiditDimensions.spacingLG),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.kyb_results_empty),
                    style = DiditTypography.headline,
                    color = ThemeManager.primary,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

                Text(
                    text = stringResource(R.string.kyb_results_empty_description),
                    style = DiditTypography.body,
                    color = ThemeManager.secondary,
                    textAlign = TextAlign.Center,
                )
            }

            // This weighted spacer takes the leftover height, just as the list's weight does in
            // the other branch, so the footer stays at the bottom either way.
            Spacer(modifier = Modifier.weight(1f))
        } else {
            // The list scrolls inside the height left between the header text and the footer
            // controls.
            LazyColumn(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
            ) {
                items(companies) { company ->
                    CompanyCard(
                        company = company,
                        isSelected = selectedCompany?.kybResponseId == company.kybResponseId,
                        onClick = { selectedCompany = company },
                        searchCountryCode = searchCountry,
                    )
                }
            }
        }

        // Error
        errorMessage?.let { msg ->
            Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
            // The coordinator's error appears under the results whenever it is non-null, in either
            // list branch.
            Text(
                text = msg,
                style = DiditTypography.smallCaption,
                color = Color(0xFFE53E3E),
            )
        }

        // Manual entry link
        DiditFlowRow(
            modifier = Modifier.fillMaxWidth(),
            verticalSpacing = 2.dp,
            centerRows = true,
        ) {
            // The trailing space separates the two texts when they share a row. The flow row can
            // wrap the link onto a centered second line.
            Text(
                text = stringResource(R.string.kyb_results_didnt_find) + " ",
                fontSize = 14.sp,
                color = ThemeManager.surface1,
            )
            Text(
                text = stringResource(R.string.kyb_results_manual_entry),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                color = ThemeManager.button1,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable {
                    // Navigation is called directly rather than launched, and this link stays
                    // clickable while loading.
                    coordinator.navigateTo(KybScreen.MANUAL_ENTRY)
                },
            )
        }

        // The Check button below ignores taps with no selection. It is disabled while loading, and
        // its loading spinner follows the coordinator's isLoading flag.
        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        // "Check" button
        PrimaryButton(
            text = stringResource(R.string.kyb_results_check_button),
            onClick = {
                val company = selectedCompany ?: return@PrimaryButton
                scope.launch { coordinator.selectCompany(company) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = selectedCompany != null && !isLoading,
            loading = isLoading,
        )

        Spacer(modifier = Modifier.height(DiditDimensions.spacingMD))

        // The attribution footer sits below the button on every state of this screen.
        PoweredByView(modifier = Modifier.fillMaxWidth())

        Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))
    }
}
