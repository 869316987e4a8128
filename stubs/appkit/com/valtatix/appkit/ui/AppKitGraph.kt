// Stand-in for the wallet-connect kit's connect sheet (the real kit is not served by any registry here):
// one bottom-sheet destination in the host's navigation graph that offers StandInWallet. Connect opens a
// session for its account; Cancel, or leaving the sheet any other way without connecting, rejects.
package com.valtatix.appkit.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.google.accompanist.navigation.material.ExperimentalMaterialNavigationApi
import com.google.accompanist.navigation.material.bottomSheet
import com.valtatix.appkit.client.AppKit
import com.valtatix.appkit.client.StandInWallet

private const val CONNECT_ROUTE = "appkit_connect"

/** Adds the connect sheet to the host's graph; the host's NavController needs a bottom-sheet navigator. */
@OptIn(ExperimentalMaterialNavigationApi::class)
fun NavGraphBuilder.appKitGraph(navController: NavController) {
    bottomSheet(CONNECT_ROUTE) {
        ConnectSheet(
            onConnect = {
                AppKit.approveSession()
                navController.popBackStack()
            },
            onCancel = { navController.popBackStack() },
        )
    }
}

/** Opens the connect sheet; fails through [onError] before AppKit is initialized or without [appKitGraph]. */
fun NavController.openAppKit(onError: (Throwable) -> Unit) {
    try {
        check(AppKit.isInitialized) { "AppKit is not initialized" }
        navigate(CONNECT_ROUTE)
    } catch (e: Exception) {
        onError(e)
    }
}

@Composable
private fun ConnectSheet(onConnect: () -> Unit, onCancel: () -> Unit) {
    DisposableEffect(Unit) {
        onDispose { if (AppKit.getSession() == null) AppKit.rejectSession("The user closed the connect sheet") }
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Connect a wallet", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text("Stand-in wallet", fontSize = 16.sp)
        Text(StandInWallet.address, fontSize = 12.sp)
        Button(onClick = onConnect, modifier = Modifier.fillMaxWidth()) { Text("Connect") }
        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("Cancel") }
    }
}
