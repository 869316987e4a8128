/*
 * Shows a bottom sheet where the user picks the phone channel to use, with a header holding a
 * close button and one tappable row per channel. ChannelSelector builds the sheet and a ChannelRow
 * for each channel. A row click first reports the channel through onSelect and then calls
 * onDismiss. Each row takes its icon from channelIconRes and its tint from the channel's color
 * string, and ends with SelectionRadioIndicator, which stacks circles into a filled or hollow
 * radio mark. No selection state is kept here: the caller passes selectedChannel and each row
 * compares against it.
 */
package me.didit.sdk.features.phone.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import me.didit.sdk.R
import me.didit.sdk.models.session.PhoneChannel
import me.didit.sdk.ui.components.SdkBottomSheet
import me.didit.sdk.ui.theme.DiditDimensions
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * The highlighted row is whichever channel equals selectedChannel, so if no entry in channels
 * equals it, no row is highlighted. An empty channels list leaves only the header and an empty
 * rounded panel.
 */
@Composable
internal fun ChannelSelector(
    channels: List<PhoneChannel>,
    selectedChannel: PhoneChannel,
    onSelect: (PhoneChannel) -> Unit,
    onDismiss: () -> Unit,
) {
    SdkBottomSheet(
        onDismiss = onDismiss,
        containerColor = ThemeManager.background,
        tonalElevation = 0.5.dp,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The title and the close button share one Box rather than a Row, so the title stays
            // centred across the full width no matter how wide the button is.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = DiditDimensions.spacingMD),
            ) {
                Text(
                    text = stringResource(R.string.phone_select_method),
                    style = DiditTypography.headline,
                    color = ThemeManager.primary,
                    modifier = Modifier.align(Alignment.Center),
                )

                // Close button at the end of the header
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = DiditDimensions.spacingLG)
                        .size(30.dp)
                        .clip(RoundedCornerShape(ThemeManager.radiusButton))
                        .background(ThemeManager.surface2)
                        .clickable(onClick = { onDismiss() }),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        modifier = Modifier.size(14.dp),
                        tint = ThemeManager.surface1,
                    )
                }
            }

            // The rounded panel's horizontal inset matches the close button's end padding, so both
            // line up on the right.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DiditDimensions.spacingLG)
                    .padding(bottom = DiditDimensions.spacingXXL)
                    .clip(RoundedCornerShape(ThemeManager.radiusButton))
                    .background(
                        ThemeManager.surface2,
                        RoundedCornerShape(ThemeManager.radiusButton),
                    ),
            ) {
                Column(
                    modifier = Modifier.padding(DiditDimensions.spacingMD),
                    verticalArrangement = Arrangement.spacedBy(DiditDimensions.spacingXS),
                ) {
                    // Picking a row always closes the sheet. onSelect runs before onDismiss, so
                    // the caller records the new channel before the sheet goes away.
                    channels.forEach { channel ->
                        ChannelRow(
                            channel = channel,
                            isSelected = channel == selectedChannel,
                            onClick = {
                                onSelect(channel)
                                onDismiss()
                            },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ChannelRow(
    channel: PhoneChannel,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // parseColor throws when the string is not a color it can read. Any such failure falls back to
    // the theme's secondary color, so the row still draws.
    val iconTint =
        try {
            Color(android.graphics.Color.parseColor(channel.iconColor))
        } catch (e: Exception) {
            ThemeManager.secondary
        }
    val shape = RoundedCornerShape(ThemeManager.radiusButton)
    // The shape is clipped before clickable, so the ripple stays inside the rounded corners.
    // Padding comes after clickable, so the padded area is part of the tap target. A selected row
    // gets a 6% alpha wash of pillText, and other rows stay transparent.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(
                    if (isSelected) ThemeManager.pillText.copy(alpha = 0.06f) else Color.Transparent,
                    shape,
                )
                .clickable(onClick = onClick)
                .padding(horizontal = DiditDimensions.spacingMD, vertical = DiditDimensions.spacingSM),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(channelIconRes(channel)),
            contentDescription = channel.displayName,
            modifier = Modifier.size(28.dp),
            tint = iconTint,
        )

        Spacer(modifier = Modifier.width(DiditDimensions.spacingMD))

        // weight(1f) lets the name fill the remaining width, which pushes the radio indicator to
        // the row's end.
        Text(
            text = channel.displayName,
            style = DiditTypography.body,
            color = ThemeManager.pillText,
            modifier = Modifier.weight(1f),
        )

        SelectionRadioIndicator(isSelected = isSelected)
    }
}

@Composable
internal fun SelectionRadioIndicator(isSelected: Boolean) {
    val outlineColor = ThemeManager.button1
    val outerSize = 22.dp
    val innerDotSize = 12.dp
    // innerGap serves both as the ring width in dp and as the multiplier below. The middle circle
    // is therefore 22 − 2×2 = 18dp, leaving a 2dp ring on each side.
    val innerGap = 2f
    val outlineWidth = innerGap.dp

    Box(
        modifier = Modifier.size(outerSize),
        contentAlignment = Alignment.Center,
    ) {
        // The outer circle is the full button1 color when selected and 40% alpha when not. This is
        // the ring color.
        Box(
            modifier =
                Modifier
                    .size(outerSize)
                    .background(
                        color = if (isSelected) outlineColor else outlineColor.copy(alpha = 0.4f),
                        shape = CircleShape,
                    ),
        )

        // When unselected, this disc is surface2, the same color as the list panel, so only the
        // ring shows. When selected it matches the outer circle, so the two merge into one solid
        // 22dp disc.
        Box(
            modifier =
                Modifier
                    .size(outerSize - (outlineWidth * innerGap))
                    .background(
                        color = if (isSelected) outlineColor else ThemeManager.surface2,
                        shape = CircleShape,
                    ),
        )

        // The 12dp dot in buttonText1 is drawn last, on top of the solid disc, and only for the
        // selected row.
        if (isSelected) {
            Box(
                modifier =
                    Modifier
                        .size(innerDotSize)
                        .background(
                            color = ThemeManager.buttonText1,
                            shape = CircleShape,
                        ),
            )
        }
    }
}

/**
 * Because when is used as an expression, it has to cover every channel. Adding a new PhoneChannel
 * value means adding a drawable mapping here before the code compiles.
 */
internal fun channelIconRes(channel: PhoneChannel): Int =
    when (channel) {
        PhoneChannel.SMS -> R.drawable.ic_messages
        PhoneChannel.WHATSAPP -> R.drawable.ic_whatsapp
        PhoneChannel.TELEGRAM -> R.drawable.ic_telegram
        PhoneChannel.VIBER -> R.drawable.ic_viber
    }
