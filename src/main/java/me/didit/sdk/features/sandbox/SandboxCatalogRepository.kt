package me.didit.sdk.features.sandbox

import android.util.Log
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.utils.SdkLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-level singleton that caches the sandbox scenario catalog.
 *
 * Fetched once until [reset] is called.
 */
internal object SandboxCatalogRepository {
  private val _scenarios = MutableStateFlow<List<SandboxScenario>?>(null)
  val scenarios: StateFlow<List<SandboxScenario>?> = _scenarios.asStateFlow()

  private var isLoading = false

  /**
   * Fetch the scenario catalog if it has not been loaded yet. Idempotent.
   *
   * @return `true` on success or when a load is already cached or in progress,
   * `false` on a failed response or any exception.
   */
  suspend fun ensureLoaded(): Boolean {
    // An empty list also counts as loaded, so it is not refetched until reset.
    if (_scenarios.value != null) return true
    // Concurrent callers get true at once, while scenarios may still be null.
    if (isLoading) return true   // a load is already running
    isLoading = true
    return try {
      val response = DiditSdk.apiService?.getSandboxScenarios()
      if (response != null && response.isSuccessful) {
        val raw = response.body()
        // A successful response without a body or scenarios caches an empty list.
        _scenarios.value = raw?.scenarios?.map { SandboxScenario.from(it) } ?: emptyList()
        true
      } else {
        if (SdkLogger.isEnabled()) {
          Log.w("DiditSDK", "[SandboxCatalogRepository] Failed to fetch scenarios (${response?.code()})")
        }
        false
      }
    } catch (e: Exception) {
      if (SdkLogger.isEnabled()) {
        Log.e("DiditSDK", "[SandboxCatalogRepository] Failed to fetch scenarios: ${e.message}")
      }
      false
    } finally {
      // Cleared on every path, so a failed fetch is retried on the next call.
      isLoading = false
    }
  }

  /** Clears the cached catalog and the loading flag. */
  fun reset() {
    _scenarios.value = null
    isLoading = false
  }
}
