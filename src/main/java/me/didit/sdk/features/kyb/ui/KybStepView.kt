package me.didit.sdk.features.kyb.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.KybScreen

@Composable
public fun KybStepView(coordinator: KybCoordinator, totalFeatures: Int, currentFeatureIndex: Int, onClose: (() -> Unit)? = null) {
  // Collecting as state recomposes this view each time the coordinator moves to another screen.
  val screen by coordinator.currentScreen.collectAsState()
  // Every screen receives currentFeatureIndex + 1, so index 0 reaches them as 1. SENDING_LINKS and
  // ASSOCIATED_PARTIES share one screen. Any screen not listed renders nothing.
  when (screen) {
    KybScreen.SEARCH -> {
      CompanySearchScreen(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex + 1,
        onClose = onClose,
      )
    }
    KybScreen.RESULTS -> {
      SearchResultsScreen(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex + 1,
        onClose = onClose,
      )
    }
    KybScreen.CONFIRMATION -> {
      CompanyConfirmationScreen(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex + 1,
        onClose = onClose,
      )
    }
    KybScreen.MANUAL_ENTRY -> {
      ManualEntryScreen(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex + 1,
        onClose = onClose,
      )
    }
    KybScreen.PROCESSING -> {
      ProcessingScreen(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex + 1,
        onClose = onClose,
      )
    }
    KybScreen.DOCUMENTS -> {
      DocumentUploadScreen(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex + 1,
        onClose = onClose,
      )
    }
    KybScreen.KEY_PEOPLE_CONFIRMATION -> {
      KeyPeopleConfirmationScreen(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex + 1,
        onClose = onClose,
      )
    }
    KybScreen.SENDING_LINKS -> {
      // SENDING_LINKS is rendered by the associated-parties screen as well.
      AssociatedPartiesScreen(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex + 1,
        onClose = onClose,
      )
    }
    KybScreen.ASSOCIATED_PARTIES -> {
      AssociatedPartiesScreen(
        coordinator = coordinator,
        totalFeatures = totalFeatures,
        currentFeatureIndex = currentFeatureIndex + 1,
        onClose = onClose,
      )
    }
    else -> {}
  }
}
