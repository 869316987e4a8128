package app.state

/** Which kind of load a UiState.Loading stands for. */
enum class LoadingState {
    REFRESH,
}
