/*
 * Shows the KYB step listing associated parties whose verification is still pending, read once
 * from the coordinator's session step data. The parties are split into beneficial owners,
 * shareholders and representatives. Each non-empty group is drawn as a labelled section of
 * PendingPartyRow items. A row's copy action puts that party's verification link on the clipboard
 * and shows a toast. With no parties, one bordered card stands in for the sections, and the
 * scrolling content sits above a powered-by footer that stays outside the scroll.
 */
package me.didit.sdk.features.kyb.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.didit.sdk.R
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.components.PendingPartyRow
import me.didit.sdk.models.kyb.KeyPeoplePending
import me.didit.sdk.models.session.SessionStepData
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

// Lower-cased roles used to sort pending parties into groups.
private val UBO_ROLES = setOf("ubo")
private val SHAREHOLDER_ROLES = setOf("shareholder")

/**
 * Entry composable for the step; everything below is derived from the pending-party list, so
 * changing how parties are grouped changes which sections appear.
 */
@Composable
internal fun AssociatedPartiesScreen(
    coordinator: KybCoordinator,
    currentStep: Int,
    totalSteps: Int,
    onClose: (() -> Unit)? = null
) {
    // remember has no keys, so the session data is read only on first composition; later changes
    // to coordinator.sessionStepData are not picked up while this screen stays composed.
    val sessionData = remember { coordinator.sessionStepData }
    // A null session or a null party list both become an empty list, which leads to the empty card
    // further down.
    val pendingParties = sessionData?.keyPeoplePending ?: emptyList()
    val context = LocalContext.current

    // Group parties by role for a clean, structured layout.
    val ubos = remember(pendingParties) {
        // Roles are lower-cased before matching, so "UBO" and "Ubo" both count; a null role gives
        // null, which is never in the set.
        pendingParties.filter { it.role?.lowercase() in UBO_ROLES }
    }
    val shareholders = remember(pendingParties) {
        // A party whose entityType is "company" lands here whatever its role, so a company with
        // role "ubo" is listed both as an owner and as a shareholder.
        pendingParties.filter {
            it.role?.lowercase() in SHAREHOLDER_ROLES || it.entityType == "company"
        }
    }
    val representatives = remember(pendingParties) {
        // Representatives are exactly the parties matched by neither filter above, so every
        // pending party appears in at least one group. For example, role "Director" with
        // entityType "person" goes here, as does a person with a null role.
        pendingParties.filter {
            val role = it.role?.lowercase()
            role !in UBO_ROLES && role !in SHAREHOLDER_ROLES && it.entityType != "company"
        }
    }
    // Because the three groups together cover every party, this is false only when pendingParties
    // is empty.
    val hasParties = ubos.isNotEmpty() || shareholders.isNotEmpty() || representatives.isNotEmpty()

    ScreenContainer(modifier = Modifier.fillMaxSize()) {
        // weight(1f) gives the scrolling area the leftover height of the container, which keeps
        // PoweredByView at the bottom instead of scrolling away.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // fillMaxWidth followed by widthIn(max = 448.dp) caps the content width on wide
            // screens; the horizontal padding is applied inside that cap.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 448.dp)
                    .padding(horizontal = DiditDimensions.spacingXL),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(DiditDimensions.spacingXXL))

                // Illustration: user glyph with a checkmark badge.
                AwaitingUsersIcon()

                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

                // Title
                Text(
                    text = stringResource(R.string.kyb_parties_title),
                    style = DiditTypography.title,
                    color = ThemeManager.primary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(DiditDimensions.spacingSM))

                // Description
                Text(
                    text = stringResource(R.string.kyb_parties_description),
                    style = DiditTypography.body,
                    color = ThemeManager.secondary,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(DiditDimensions.spacingXL))

                if (!hasParties) {
                    EmptyPartiesCard()
                } else {
                    // One section per non-empty party group.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXL),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Sections always appear in the order owners, shareholders,
                        // representatives; empty groups are not emitted, so spacedBy adds no gaps
                        // for them.
                        if (ubos.isNotEmpty()) {
                            PartyGroupSection(
                                label = stringResource(R.string.kyb_parties_beneficial_owners),
                                parties = ubos,
                                context = context
                            )
                        }
                        if (shareholders.isNotEmpty()) {
                            PartyGroupSection(
                                label = stringResource(R.string.kyb_parties_shareholders),
                                parties = shareholders,
                                context = context
                            )
                        }
                        if (representatives.isNotEmpty()) {
                            PartyGroupSection(
                                label = stringResource(R.string.kyb_parties_representatives),
                                parties = representatives,
                                context = context
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(DiditDimensions.spacingLG))

                // Auto-advance note
                Text(
                    text = stringResource(R.string.kyb_parties_auto_advance_note),
                    style = DiditTypography.smallCaption,
                    color = ThemeManager.surface1,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = DiditDimensions.spacingLG)
                )
            }
        }

        // Sits outside the weighted scroll column, so it stays visible however long the party list
        // gets.
        PoweredByView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = DiditDimensions.spacingMD,
                    bottom = DiditDimensions.spacingLG
                )
        )
    }
}

// 56dp user glyph aligned top-start inside a 60x60dp area, with a round
// checkmark badge at the bottom-end.
@Composable
private fun AwaitingUsersIcon() {
    // The 56dp glyph sits top-start in a 60dp box, and the 20dp badge is aligned bottom-end, so
    // the badge overlaps the glyph's lower-right corner by 16dp each way.
    Box(modifier = Modifier.size(60.dp), contentAlignment = Alignment.TopStart) {
        // The head circle is centred at (28, 22) with radius 10, so it spans x 18–38 and y 12–32,
        // which centres it horizontally in the 56dp canvas.
        Canvas(modifier = Modifier.size(56.dp)) {
            // The shoulder arc's oval spans x 10–46 and y 32–64. Angles run clockwise from 3
            // o'clock, so the sweep from 205° to 335° is symmetric about 270° (straight up) and
            // draws only the top of the oval. The top of that oval at y 32 meets the bottom of the
            // head.
            val stroke = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round)
            // Head
            drawCircle(
                color = ThemeManager.pillText,
                radius = 10.dp.toPx(),
                center = Offset(28.dp.toPx(), 22.dp.toPx()),
                style = stroke
            )
            // Shoulders
            drawArc(
                color = ThemeManager.pillText,
                startAngle = 205f,
                sweepAngle = 130f,
                useCenter = false,
                topLeft = Offset(10.dp.toPx(), 32.dp.toPx()),
                size = Size(36.dp.toPx(), 32.dp.toPx()),
                style = stroke
            )
        }
        // Checkmark badge (20dp circle, 12dp glyph)
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .size(20.dp)
                .clip(CircleShape)
                .background(ThemeManager.button1),
            contentAlignment = Alignment.Center
        ) {
            Canvas(modifier = Modifier.size(12.dp)) {
                val stroke = Stroke(width = 1.5.dp.toPx(), cap = StrokeCap.Round)
                // In the 12dp canvas the path runs from (2.5, 6) down to (5, 8.5), then up to
                // (9.5, 3.5): a short stroke and a longer rising stroke forming the tick. The
                // badge's Center alignment centres it in the 20dp circle.
                val path = Path()
                path.moveTo(2.5.dp.toPx(), 6.dp.toPx())
                path.lineTo(5.dp.toPx(), 8.5.dp.toPx())
                path.lineTo(9.5.dp.toPx(), 3.5.dp.toPx())
                drawPath(
                    path = path,
                    color = ThemeManager.buttonText1,
                    style = stroke
                )
            }
        }
    }
}

@Composable
private fun EmptyPartiesCard() {
    // clip comes before background so the fill gets rounded corners. The border uses the same
    // shape at 10% alpha, and the trailing padding is applied inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(ThemeManager.radiusPanel))
            .background(ThemeManager.background)
            .border(1.dp, ThemeManager.surface1.copy(alpha = 0.1f), RoundedCornerShape(ThemeManager.radiusPanel))
            .padding(DiditDimensions.spacingLG),
        contentAlignment = Alignment.Center
    ) {
        // Uses a fixed 14.sp size rather than a DiditTypography style.
        Text(
            text = stringResource(R.string.kyb_parties_no_parties),
            fontSize = 14.sp,
            color = ThemeManager.surface1,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun PartyGroupSection(label: String, parties: List<KeyPeoplePending>, context: Context) {
    // Shows the upper-cased label as a small header, followed by one PendingPartyRow per party,
    // with spacingSM between all of them.
    Column(
        verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingSM),
        horizontalAlignment = Alignment.Start
    ) {
        // Section header
        Text(
            text = label.uppercase(),
            style = DiditTypography.smallCaption.copy(
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.5.sp
            ),
            color = ThemeManager.surface1.copy(alpha = 0.6f),
            modifier = Modifier.padding(start = 4.dp)
        )

        // onCopyLink does nothing when the party's verificationLink is null, so no toast appears
        // in that case.
        parties.forEach { party ->
            PendingPartyRow(
                party = party,
                onCopyLink = {
                    party.verificationLink?.let { copyToClipboard(context, it) }
                }
            )
        }
    }
}

/**
 * Writes the text as the primary clip, replacing whatever was on the clipboard, then shows a short
 * toast confirming the copy.
 */
private fun copyToClipboard(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // "Verification Link" is only the clip's descriptive label; the copied content is the text
    // argument.
    val clip = ClipData.newPlainText("Verification Link", text)
    clipboard.setPrimaryClip(clip)
    Toast.makeText(context, context.getString(R.string.kyb_parties_link_copied), Toast.LENGTH_SHORT)
        .show()
}
