package app.state

/**
 * Represents different states for the UI
 */
sealed class UiState {
    /**
     * Loading can still carry data; loadingState defaults to REFRESH.
     */
    data class Loading(val data: Any? = null, val loadingState: LoadingState = LoadingState.REFRESH) : UiState()
    data class Success(val data: Any?) : UiState()
    data class Error(val error: Throwable) : UiState()
}
