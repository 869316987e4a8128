/*
 * States are singletons plus a message-carrying Error; isActive holds for all but Idle, including
 * Error, and isLoading for CreatingSession or Loading.
 */
package me.didit.sdk

sealed class DiditSdkState {
    object Idle : DiditSdkState()
    object CreatingSession : DiditSdkState()
    object Loading : DiditSdkState()
    object Ready : DiditSdkState()
    data class Error(val message: String) : DiditSdkState()
    
    val isActive: Boolean get() = this !is Idle
    val isLoading: Boolean get() = this is CreatingSession || this is Loading
    val isError: Boolean get() = this is Error
}
