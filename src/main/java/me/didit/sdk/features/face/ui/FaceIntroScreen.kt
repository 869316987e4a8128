/*
 * Shows the face step's intro: a title, a muted looping video, three tips and a button whose
 * action depends on the coordinator's mode. In active liveness mode the button checks or requests
 * camera permission and then calls startActiveLiveness. In the other mode it waits 300 ms and
 * calls onContinue. isLoading is set when the button is pressed. It is cleared by an error toast,
 * a denied permission, the coordinator's liveness-in-progress flag being false, or its
 * web-view-ready flag being true. Error messages from the coordinator are copied into local state
 * and cleared on the coordinator straight away.
 */
package me.didit.sdk.features.face.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.VideoView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import me.didit.sdk.R
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.ui.components.ButtonSeparator
import me.didit.sdk.ui.components.FeatureStepsHeader
import me.didit.sdk.ui.components.PoweredByView
import me.didit.sdk.ui.components.PrimaryButton
import me.didit.sdk.ui.components.ScreenContainer
import me.didit.sdk.ui.theme.DiditDimensions.radiusMedium
import me.didit.sdk.ui.theme.DiditDimensions.spacingLG
import me.didit.sdk.ui.theme.DiditDimensions.spacingMD
import me.didit.sdk.ui.theme.DiditDimensions.spacingSM
import me.didit.sdk.ui.theme.DiditDimensions.spacingXL
import me.didit.sdk.ui.theme.DiditDimensions.spacingXS
import me.didit.sdk.ui.theme.DiditTypography
import me.didit.sdk.ui.theme.ThemeManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun FaceIntroScreen(
  coordinator: FaceCoordinator,
  currentFeatureIndex: Int,
  totalFeatures: Int,
  onClose: (() -> Unit)? = null,
  onContinue: () -> Unit,
) {
  val context = LocalContext.current
  val errorToastMessage by coordinator.errorToastMessage.collectAsState()
  val scope = rememberCoroutineScope()
  var isLoading: Boolean by remember { mutableStateOf(false) }
  // Read once with checkSelfPermission on first composition and kept by remember. After that it
  // changes only in the launcher callback below.
  var hasCameraPermission: Boolean by remember {
    mutableStateOf(
      ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.CAMERA,
      ) == PackageManager.PERMISSION_GRANTED,
    )
  }
  var permissionDenied: Boolean by remember { mutableStateOf(false) }
  // Resolved here during composition because stringResource is composable and cannot be called
  // inside the launcher callback.
  val permissionDeniedMessage = stringResource(R.string.face_camera_permission_denied)

  val permissionLauncher =
    rememberLauncherForActivityResult(
      contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
      hasCameraPermission = granted
      // The launcher is only started from the active liveness branch of the button, so a grant
      // normally leads straight to startActiveLiveness. isLoading stays true in that case until
      // one of the coordinator flag effects at the end clears it.
      if (granted && coordinator.isActiveLiveness()) {
        permissionDenied = false
        coordinator.startActiveLiveness()
      } else if (!granted) {
        // On a denial the spinner stops, and permissionDenied switches the button label to try
        // again.
        isLoading = false
        permissionDenied = true
        coordinator.setPermissionDeniedError(permissionDeniedMessage)
      }
    }

  var showErrorToast: Boolean by remember { mutableStateOf(false) }
  var toastText: String by remember { mutableStateOf("") }

  LaunchedEffect(errorToastMessage) {
    val message = errorToastMessage ?: return@LaunchedEffect
    // The text is copied so the toast keeps showing it after the coordinator's message is cleared
    // on the next line.
    toastText = message
    coordinator.clearErrorToast()
    isLoading = false
    // The toast appears 100 ms after the message arrives and hides 2800 ms later, about 2.9 s in
    // total. It runs in the screen's scope: clearing the message above restarts this effect.
    scope.launch {
      delay(100)
      showErrorToast = true
      delay(2800L)
      showErrorToast = false
    }
  }

  ScreenContainer {
    // The index is zero-based and the header is one-based, so index 0 of 3 features shows step 1
    // of 3.
    FeatureStepsHeader(
      currentStep = currentFeatureIndex + 1,
      totalSteps = totalFeatures,
      onClose = onClose,
    )

    // Toast notification
    AnimatedVisibility(
      visible = showErrorToast,
      enter = slideInHorizontally(initialOffsetX = { -it }) + fadeIn(initialAlpha = 0f),
      exit = slideOutHorizontally(targetOffsetX = { -it }) + fadeOut(targetAlpha = 0f),
    ) {
      // The padding before background leaves a margin outside the dark box. The padding after
      // background insets the icon and text inside it.
      Row(
        modifier =
          Modifier
            .fillMaxWidth()
            .padding(horizontal = spacingLG)
            .padding(top = spacingSM)
            .background(
              color = Color.Black.copy(alpha = 0.9f),
              shape = RoundedCornerShape(radiusMedium),
            )
            .padding(spacingMD),
        horizontalArrangement = Arrangement.spacedBy(spacingSM),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Icon(
          imageVector = Icons.Default.Info,
          contentDescription = null,
          modifier = Modifier.size(20.dp),
          tint = Color.White,
        )
        Text(
          text = toastText,
          style = DiditTypography.body,
          color = Color.White,
        )
      }
    }

    // weight(1f) gives this scrolling column all height the header and button block leave, so the
    // button block stays at the bottom.
    Column(
      modifier = Modifier
        .weight(1f)
        .verticalScroll(rememberScrollState())
        .padding(spacingLG),
      verticalArrangement = Arrangement.spacedBy(spacingXL),
    ) {
      TitleSection()

      VideoPreviewSection()

      RecommendationsSection()
    }

    Column(modifier = Modifier
      .padding(spacingLG), verticalArrangement = Arrangement.spacedBy(spacingMD)) {
      ButtonSeparator()
      // isLoading blocks repeated taps twice: the onClick returns early while loading, and enabled
      // is false.
      PrimaryButton(
        text = stringResource(
          if (permissionDenied && coordinator.isActiveLiveness()) {
            R.string.common_try_again
          } else {
            R.string.face_intro_continue
          }
        ),
        onClick = {
          if (isLoading) return@PrimaryButton
          isLoading = true
          if (coordinator.isActiveLiveness()) {
            // A fresh grant from the launcher takes the same path as an existing permission
            // through the callback above.
            if (hasCameraPermission) {
              permissionDenied = false
              coordinator.startActiveLiveness()
            } else {
              permissionLauncher.launch(Manifest.permission.CAMERA)
            }
          } else {
            scope.launch {
              // This branch never sets isLoading back to false. The spinner shows for 300 ms
              // before onContinue is called.
              delay(300)
              onContinue()
            }
          }
        },
        enabled = !isLoading,
        loading = isLoading,
      )
      PoweredByView()
    }
  }

  // The effect is keyed on the flag, so it also runs on first composition. If liveness is not in
  // progress at that point, the false write is harmless.
  val isActiveLivenessInProgress by coordinator.isActiveLivenessInProgress.collectAsState()
  LaunchedEffect(isActiveLivenessInProgress) {
    // Reads the StateFlow's current value instead of the collected copy. Both describe the same
    // flag.
    if (!coordinator.isActiveLivenessInProgress.value) {
      isLoading = false
    }
  }

  val isWebViewReady by coordinator.isWebViewReady.collectAsState()
  // Once the coordinator reports the web view ready, the spinner started by the button press is
  // stopped.
  LaunchedEffect(isWebViewReady) {
    if (coordinator.isWebViewReady.value) {
      isLoading = false
    }
  }
}

/**
 * Places a 24 dp icon in a 24 dp box next to tip text. Both use ThemeManager.surface1, and the
 * text has a tighter line height and negative letter spacing.
 */
@Composable
private fun RecommendationRow(
  iconResId: Int,
  text: String,
) {
  Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(spacingXS),
  ) {
    Box(
      modifier = Modifier.size(24.dp),
      contentAlignment = Alignment.Center,
    ) {
      Icon(
        painter = painterResource(iconResId),
        contentDescription = null,
        modifier = Modifier
          .size(24.dp),
        tint = ThemeManager.surface1,
      )
    }
    Text(
      text = text,
      color = ThemeManager.surface1,
      style = DiditTypography.smallCaption.copy(lineHeight = 19.50.sp, letterSpacing = (-0.48).sp),
    )
  }
}

/**
 * Stacks the three fixed tips, each with its own drawable and string resource, in a set order.
 */
@Composable
private fun RecommendationsSection() {
  Column(
    verticalArrangement = Arrangement.spacedBy(spacingSM),
  ) {
    RecommendationRow(
      iconResId = R.drawable.ic_sun_max,
      text = stringResource(R.string.face_intro_recommendation1),
    )

    RecommendationRow(
      iconResId = R.drawable.ic_eye,
      text = stringResource(R.string.face_intro_recommendation2),
    )
    RecommendationRow(
      iconResId = R.drawable.ic_nosign,
      text = stringResource(R.string.face_intro_recommendation3),
    )
  }
}

/**
 * Stacks the title in the primary color above the description in the secondary color, both at full
 * width.
 */
@Composable
private fun TitleSection() {
  Column(
    verticalArrangement = Arrangement.spacedBy(spacingSM),
  ) {
    Text(
      text = stringResource(R.string.face_intro_title),
      modifier = Modifier.fillMaxWidth(),
      color = ThemeManager.primary,
      style = DiditTypography.title,
    )
    Text(
      text = stringResource(R.string.face_intro_description),
      modifier = Modifier.fillMaxWidth(),
      color = ThemeManager.secondary,
      style = DiditTypography.body,
    )
  }
}

/**
 * Plays the bundled face_scan raw video in a 16:9 box with rounded corners, muted and looping.
 */
@Composable
private fun VideoPreviewSection() {
  val context = LocalContext.current
  val videoUri = remember {
    Uri.parse("android.resource://${context.packageName}/${R.raw.face_scan}")
  }

  // The factory block runs when the view is first created, so the URI and listeners are set up
  // once per VideoView.
  AndroidView(
    modifier = Modifier
      .fillMaxWidth()
      .aspectRatio(16f / 9f)
      .clip(RoundedCornerShape(radiusMedium)),
    factory = { ctx ->
      VideoView(ctx).apply {
        setVideoURI(videoUri)
        // Playback starts only after the MediaPlayer is prepared. Setting both volumes to 0f mutes
        // it, and isLooping replays it without a completion listener.
        setOnPreparedListener { mp ->
          mp.setVolume(0f, 0f)
          mp.isLooping = true
          mp.start()
        }
        // Consume touches so the preview cannot be paused or controlled.
        setOnTouchListener { _, _ -> true }
      }
    },
  )

  DisposableEffect(Unit) {
    onDispose {
    }
  }
}
