/*
 * Shows the KYB step by watching the coordinator's current screen and composing the matching
 * screen. Every branch passes the same coordinator and close callback, the total feature count and
 * a one-based step number. The links-sending and associated-parties states both show the
 * associated-parties screen. Screen values without a branch show nothing.
 */
package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.KybScreen

@Composable
internal fun KybStepView(coordinator: KybCoordinator, totalFeatures: Int, currentFeatureIndex: Int, onClose: (() -> Unit)? = null) {
  // Delegated state: each new value from currentScreen recomposes this function and picks the
  // branch again.
  val screen by coordinator.currentScreen.collectAsState()
  when (screen) {
    KybScreen.SEARCH -> {
      // The step number is one-based. For example, currentFeatureIndex 0 with totalFeatures 3
      // gives step 1 of 3, and the same value goes to every branch below.
      CompanySearchScreen(
        coordinator = coordinator,
        currentStep = currentFeatureIndex + 1,
        totalSteps = totalFeatures,
        onClose = onClose,
      )
    }
    KybScreen.RESULTS -> {
      SearchResultsScreen(
        coordinator = coordinator,
        currentStep = currentFeatureIndex + 1,
        totalSteps = totalFeatures,
        onClose = onClose,
      )
    }
    KybScreen.CONFIRMATION -> {
      CompanyConfirmationScreen(
        coordinator = coordinator,
        currentStep = currentFeatureIndex + 1,
        totalSteps = totalFeatures,
        onClose = onClose,
      )
    }
    KybScreen.MANUAL_ENTRY -> {
      ManualEntryScreen(
        coordinator = coordinator,
        currentStep = currentFeatureIndex + 1,
        totalSteps = totalFeatures,
        onClose = onClose,
      )
    }
    KybScreen.PROCESSING -> {
      ProcessingScreen(
        coordinator = coordinator,
        currentStep = currentFeatureIndex + 1,
        totalSteps = totalFeatures,
        onClose = onClose,
      )
    }
    KybScreen.DOCUMENTS -> {
      DocumentUploadScreen(
        coordinator = coordinator,
        currentStep = currentFeatureIndex + 1,
        totalSteps = totalFeatures,
        onClose = onClose,
      )
    }
    KybScreen.KEY_PEOPLE_CONFIRMATION -> {
      KeyPeopleConfirmationScreen(
        coordinator = coordinator,
        currentStep = currentFeatureIndex + 1,
        totalSteps = totalFeatures,
        onClose = onClose,
      )
    }
    KybScreen.SENDING_LINKS -> {
      // SENDING_LINKS is rendered by the associated-parties screen as well.
      AssociatedPartiesScreen(
        coordinator = coordinator,
        currentStep = currentFeatureIndex + 1,
        totalSteps = totalFeatures,
        onClose = onClose,
      )
    }
    KybScreen.ASSOCIATED_PARTIES -> {
      AssociatedPartiesScreen(
        coordinator = coordinator,
        currentStep = currentFeatureIndex + 1,
        totalSteps = totalFeatures,
        onClose = onClose,
      )
    }
    else -> {}
  }
}
