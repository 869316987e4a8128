/*
 * Shows a rotating list of status messages as an animated "thinking" indicator. ThinkingText picks
 * the current message by index. If any message has characters in the listed Unicode ranges, whole
 * messages cross-fade. Otherwise the message is split into words and characters and placed in
 * DiditFlowRow. A coroutine in ThinkingText moves a shared phase through IN, HOLD and OUT and then
 * advances the index, and each AnimatedThinkingChar answers the phase with its own staggered fade
 * and vertical offset. The driver's waits are built from the same per-character constants, so each
 * phase changes only after the last character's animation has had time to end.
 */
package me.didit.sdk.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager

/**
 * Alpha that characters settle at after fading in, and the low point of the shimmer.
 */
private const val BASE_OPACITY = 0.7f

private const val CHAR_IN_MS = 280
private const val CHAR_OUT_MS = 220
private const val STAGGER_IN_MS = 30
private const val STAGGER_OUT_MS = 18
private const val SHIMMER_HALF_CYCLE_MS = 750
private const val SHIMMER_STEP_MS = 55
private const val RISE_OUT_DP = -2f
private const val RISE_IN_DP = 3f

private const val CROSSFADE_HOLD_MS = 2_600L
private const val HOLD_MS_DEFAULT = 1_600L

private const val COMPLEX_SCRIPT_PATTERN =
    "[\u0590-\u06ff\u0750-\u077f\u08a0-\u08ff\ufb1d-\ufdff\ufe70-\ufeff\u0900-\u0dff\u0e00-\u0e7f\u0e80-\u0eff\u0f00-\u0fff\u1000-\u109f\u1780-\u17ff]"

private val COMPLEX_SCRIPT_REGEX = Regex(COMPLEX_SCRIPT_PATTERN)

internal val EASE_IOS = CubicBezierEasing(0.32f, 0.72f, 0f, 1f)

@Composable
fun ThinkingText(
    messages: List<String>,

    modifier: Modifier = Modifier,

    holdMs: Long = HOLD_MS_DEFAULT,
) {
    // An empty list draws nothing, which also keeps the modulo below from dividing by zero.
    if (messages.isEmpty()) return
    // One matching message switches the whole list to cross-fade mode, and the check reruns only
    // when the list changes.
    val anyComplexScript = remember(messages) {
        messages.any { COMPLEX_SCRIPT_REGEX.containsMatchIn(it) }
    }
    val index = remember(messages) { mutableStateOf(0) }

    val current = messages[index.value % messages.size]

    if (anyComplexScript) {
        // Messages in complex scripts cross-fade as a whole instead of animating per character.
        LaunchedEffect(index.value, messages) {
            // With one message the index never advances, so that message stays on screen.
            if (messages.size > 1) {
                delay(CROSSFADE_HOLD_MS)
                index.value = (index.value + 1) % messages.size
            }
        }
        Crossfade(
            targetState = current,
            modifier = modifier.clearAndSetSemantics { contentDescription = current },
            animationSpec = tween(durationMillis = 300, easing = EASE_IOS),
        ) { text ->
            Text(
                text = text,
                style = DiditTypography.caption,
                color = ThemeManager.onBackground,
                textAlign = TextAlign.Center,
            )
        }
        return
    }

    val phase = remember(messages) { mutableStateOf(ThinkingPhase.IN) }
    val chars = remember(current) { current.toList() }
    // startIndex counts the separating space, so it matches positions in chars. For example, "ab
    // cd" gives "ab" at 0 and "cd" at 3, and total is 5.
    val words = remember(current) {
        val result = mutableListOf<ThinkingWord>()
        var i = 0
        for (word in current.split(" ")) {
            val wchars = word.toList()
            result.add(ThinkingWord(chars = wchars, startIndex = i))
            i += wchars.size + 1
        }
        result
    }

    // Example with 10 characters: IN waits 280 + 300 = 580 ms, HOLD waits holdMs, and OUT waits
    // 220 + 180 = 400 ms before the next message. With a single message it returns in HOLD, so the
    // shimmer runs on.
    LaunchedEffect(index.value, messages) {
        phase.value = ThinkingPhase.IN
        // An empty message still gets one stagger step instead of none.
        val count = chars.size.coerceAtLeast(1)
        val tailIn = count * STAGGER_IN_MS
        delay(CHAR_IN_MS.toLong() + tailIn)
        phase.value = ThinkingPhase.HOLD
        if (messages.size <= 1) return@LaunchedEffect
        delay(holdMs)
        phase.value = ThinkingPhase.OUT
        val tailOut = count * STAGGER_OUT_MS
        delay(CHAR_OUT_MS.toLong() + tailOut)
        index.value = (index.value + 1) % messages.size
    }

    // Keyed by the message index so every message gets fresh per-character animation state.
    key(index.value) {
        // clearAndSetSemantics replaces the per-character semantics, so accessibility services
        // read the whole message once.
        ThinkingFlowRow(
            words = words,
            total = chars.size,
            phase = phase.value,
            modifier = modifier.clearAndSetSemantics { contentDescription = current },
        )
    }
}

@Composable
private fun ThinkingFlowRow(
    words: List<ThinkingWord>,
    total: Int,
    phase: ThinkingPhase,
    modifier: Modifier = Modifier,
) {
    DiditFlowRow(modifier, 4.dp, 2.dp) {
        words.forEach { word ->
            Row {
                // Each word is its own Row, so its characters stay together on one line.
                word.chars.forEachIndexed { i, c ->
                    AnimatedThinkingChar(
                        char = c,
                        index = word.startIndex + i,
                        total = total,
                        phase = phase,
                    )
                }
            }
        }
    }
}

@Composable
private fun AnimatedThinkingChar(
    char: Char,
    index: Int,
    total: Int,
    phase: ThinkingPhase,
) {
    // Starts invisible and 3 dp low. The key on the message index resets these values for each new
    // message.
    val alpha = remember { Animatable(0f) }
    val riseDp = remember { Animatable(RISE_IN_DP) }

    LaunchedEffect(phase) {
        when (phase) {
            ThinkingPhase.IN -> {
                // Index 4 starts 120 ms after index 0. Alpha runs in a child coroutine so fade and
                // rise play at the same time.
                delay(index * STAGGER_IN_MS.toLong())
                launch {
                    alpha.animateTo(BASE_OPACITY, tween(CHAR_IN_MS, easing = EASE_IOS))
                }
                riseDp.animateTo(0f, tween(CHAR_IN_MS, easing = EASE_IOS))
            }
            ThinkingPhase.HOLD -> {
                // Offsetting each character by 55 ms makes the 1.5 s shimmer sweep along the text.
                // The loop ends when a phase change cancels this effect.
                delay(index * SHIMMER_STEP_MS.toLong())
                while (isActive) {
                    alpha.animateTo(1f, tween(SHIMMER_HALF_CYCLE_MS, easing = LinearEasing))
                    alpha.animateTo(BASE_OPACITY, tween(SHIMMER_HALF_CYCLE_MS, easing = LinearEasing))
                }
            }
            ThinkingPhase.OUT -> {
                // Exit runs in reverse order: with total 10, index 9 leaves at once and index 0
                // waits 162 ms.
                val stagger = (total - 1 - index) * STAGGER_OUT_MS
                delay(stagger.toLong())
                launch {
                    alpha.animateTo(0f, tween(CHAR_OUT_MS, easing = EASE_IOS))
                }
                riseDp.animateTo(RISE_OUT_DP, tween(CHAR_OUT_MS, easing = EASE_IOS))
            }
        }
    }

    Text(
        text = char.toString(),
        style = DiditTypography.caption,
        color = ThemeManager.onBackground,
        modifier = Modifier.graphicsLayer {
            this.alpha = alpha.value
            // Reading the animated values inside graphicsLayer means updates touch only the layer,
            // not the Text composition.
            this.translationY = riseDp.value.dp.toPx()
        },
    )
}
