package me.didit.sdk.ui

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.didit.sdk.Configuration
import me.didit.sdk.DiditSdk
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.nfc.NfcStepRegistry
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.DocumentCoordinator
import me.didit.sdk.features.document.ui.DocumentStepView
import me.didit.sdk.features.documentai.DocumentAiUploadManager
import me.didit.sdk.features.documentai.ui.DocumentAiStepView
import me.didit.sdk.features.email.EmailStepView
import me.didit.sdk.features.face.FaceCoordinator
import me.didit.sdk.features.face.ui.FaceStepView
import me.didit.sdk.features.kyb.KybCoordinator
import me.didit.sdk.features.kyb.ui.KybStepView
import me.didit.sdk.features.phone.PhoneStepView
import me.didit.sdk.features.poa.PoaCoordinator
import me.didit.sdk.features.poa.ui.PoaStepView
import me.didit.sdk.features.questionnaire.ui.QuestionnaireStepView
import me.didit.sdk.models.SessionStatus
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.ErrorConfig
import me.didit.sdk.ui.flow.FeatureType
import me.didit.sdk.ui.flow.FlowState
import me.didit.sdk.ui.flow.VerificationCoordinator
import me.didit.sdk.ui.screens.FeatureTransitionScreen
import me.didit.sdk.ui.screens.ResubmitInfoScreen
import me.didit.sdk.ui.screens.StartKYCScreen
import me.didit.sdk.ui.screens.VerificationDoneScreen
import me.didit.sdk.ui.screens.VerificationErrorScreen
import java.util.UUID

/**
 * The screen of the current [FlowState]. Each step's view reports its result to the
 * [coordinator] through the callbacks of this package (StepCompleteListener and the others).
 * When showCloseButton is false, every onClose gets null instead of requestExit.
 */
@Composable
internal fun VerificationFlowContent(
    config: Configuration,
    requestExit: () -> Unit,
    flowState: FlowState,
    coordinator: VerificationCoordinator,
    features: List<FeatureType>,
    currentFeatureIndex: Int,
    isBackendProcessing: Boolean,
    sessionStatus: SessionStatus,
    errorConfig: ErrorConfig?,
) {
        val onClose = if (config.showCloseButton) requestExit else null
        when (val state = flowState) {
            is FlowState.Start -> {
                StartKYCScreen(
                    features = features,
                    currentFeatureIndex = currentFeatureIndex,
                    onContinue = ProceedFromStartAction(coordinator),
                    onClose = onClose
                )
            }

            is FlowState.ResubmitInfo -> {
                ResubmitInfoScreen(
                    onContinue = ProceedFromResubmitInfoAction(coordinator)
                )
            }

            is FlowState.Transition -> {
                // The transition passed on is the one that was rendered.
                FeatureTransitionScreen(
                    featureStep = state.step,
                    instanceNumber = state.instanceNumber,
                    currentFeatureIndex = currentFeatureIndex,
                    totalFeatures = features.size,
                    onClose = onClose,
                    onContinue = ProceedFromTransitionAction(coordinator, state)
                )
            }

            is FlowState.Step -> {
                val step = state.step
                when (step) {
                    SessionCurrentStep.PHONE,
                    SessionCurrentStep.PHONE_VERIFICATION -> {
                        PhoneStepView(
                            totalFeatures = features.size,
                            currentFeatureIndex = currentFeatureIndex,
                            onClose = onClose,
                            onComplete = StepCompleteListener(coordinator),
                            onResponse = StepResponseListener(coordinator),
                            onBack = EmptyAction
                        )
                    }

                    SessionCurrentStep.EMAIL,
                    SessionCurrentStep.EMAIL_VERIFICATION -> {
                        EmailStepView(
                            totalFeatures = features.size,
                            currentFeatureIndex = currentFeatureIndex,
                            onClose = onClose,
                            onComplete = StepCompleteHandler(coordinator),
                            onResponse = StepResponseListener(coordinator),
                            onBack = EmptyAction
                        )
                    }

                    // Questionnaire data comes from DiditSdk.sessionStepData, which may be null.
                    SessionCurrentStep.QUESTIONNAIRE -> {
                        val questionnaire = DiditSdk.sessionStepData?.questionnaire
                        // Falls back to a random id when the step data has no questionnaire. The
                        // fallback is remembered per state: the view restarts on a new id.
                        val questionnaireId = remember(state) { questionnaire?.questionnaireId ?: UUID.randomUUID().toString() }

                        QuestionnaireStepView(
                            questionnaireId = questionnaireId,
                            totalFeatures = features.size,
                            currentFeatureIndex = currentFeatureIndex,
                            onClose = onClose,
                            onComplete = StepCompleteHandler(coordinator),
                            onResponse = StepResponseListener(coordinator)
                        )
                    }

                    SessionCurrentStep.OCR, SessionCurrentStep.OCR_BACK -> {
                        // remember is tied to this branch's position, so OCR and OCR_BACK share
                        // one DocumentCoordinator. Moving to any other branch drops it, and coming
                        // back creates a new one.
                        val documentCoordinator = remember { DocumentCoordinator() }

                        // Starts the document flow at this step each time a new Step state arrives.
                        LaunchedEffect(state) {
                            startDocumentStep(documentCoordinator, step, coordinator)
                        }

                        // The coordinator reports the result itself, so the view's onComplete has
                        // nothing left to do.
                        DocumentStepView(
                            coordinator = documentCoordinator,
                            totalFeatures = features.size,
                            currentFeatureIndex = currentFeatureIndex,
                            onClose = onClose,
                            onComplete = NoOpAction
                        )
                    }

                    SessionCurrentStep.NFC -> {
                        NfcStepRegistry.Render(
                            currentFeatureIndex = currentFeatureIndex,
                            totalFeatures = features.size,
                            onClose = onClose,
                            onComplete = {
                                // The NFC module has sent its data; the backend names the next
                                // step. This runs in the coordinator's scope, so it keeps running
                                // after this screen leaves composition.
                                coordinator.viewModelScope.launch {
                                    val next = StepRecovery.refreshCurrentStepUntilSuccess("nfc")
                                    coordinator.handleStepComplete(next.currentStep)
                                }
                            }
                        )
                    }

                    SessionCurrentStep.FACE,
                    SessionCurrentStep.LIVENESS,
                    SessionCurrentStep.FACE_MATCH,
                    SessionCurrentStep.AGE_ESTIMATION -> {
                        val faceCoordinator = remember { FaceCoordinator() }

                        // Starts the face flow and wires its callbacks on each new Step state.
                        LaunchedEffect(state) {
                            FaceFlowSetup(faceCoordinator, coordinator)(this)
                        }

                        // Cleanup on dispose
                        // Runs when the face branch leaves composition. Because the key never
                        // changes, cleanup happens only on exit, not on every flow state change.
                        DisposableEffect(faceCoordinator, effect = FaceDisposableFactory(faceCoordinator))

                        FaceStepView(
                            coordinator = faceCoordinator,
                            currentFeatureIndex = currentFeatureIndex,
                            totalFeatures = features.size,
                            onClose = onClose,
                            isBackendProcessing = isBackendProcessing
                        )
                    }

                    SessionCurrentStep.PROOF_OF_ADDRESS -> {
                        val poaCoordinator = remember { PoaCoordinator() }

                        LaunchedEffect(state) {
                            startPoaFlow(poaCoordinator, coordinator)
                        }

                        // As with documents, the coordinator reports the result itself.
                        PoaStepView(
                            coordinator = poaCoordinator,
                            totalFeatures = features.size,
                            currentFeatureIndex = currentFeatureIndex,
                            onClose = onClose,
                            onComplete = EmptyAction
                        )
                    }

                    SessionCurrentStep.KYB_REGISTRY,
                    SessionCurrentStep.KYB_COMPANY_AML,
                    SessionCurrentStep.KYB_DOCUMENTS,
                    SessionCurrentStep.KYB_KEY_PEOPLE -> {
                        val kybCoordinator = remember { KybCoordinator() }

                        // Starts KYB at this step and wires its callbacks on each new Step state.
                        LaunchedEffect(state) {
                            KybFlowSetup(kybCoordinator, step, coordinator)(this)
                        }

                        KybStepView(
                            coordinator = kybCoordinator,
                            totalFeatures = features.size,
                            currentFeatureIndex = currentFeatureIndex,
                            onClose = onClose
                        )
                    }

                    SessionCurrentStep.DOCUMENT_AI -> {
                        val context = LocalContext.current
                        // The manager is built once with the context from the first composition.
                        // Later context changes do not reach it while this branch stays composed.
                        val uploadManager = remember { DocumentAiUploadManager(context) }
                        // An empty list is passed when there is no step data or no DocumentAI
                        // documents.
                        val documents = DiditSdk.sessionStepData?.documentAiDocuments ?: emptyList()

                        // Routes the finished uploads' next step to the coordinator.
                        LaunchedEffect(state) {
                            DocumentAiCompletionSetup(uploadManager, coordinator)(this)
                        }

                        DocumentAiStepView(
                            uploadManager = uploadManager,
                            documents = documents,
                            totalFeatures = features.size,
                            currentFeatureIndex = currentFeatureIndex,
                            onClose = onClose
                        )
                    }

                    // These steps take no user input here. They show the done screen with the
                    // current session status.
                    SessionCurrentStep.AML,
                    SessionCurrentStep.DATABASE_VALIDATION,
                    SessionCurrentStep.IP_ANALYSIS -> {
                        // Backend-handled steps show the done screen
                        VerificationDoneScreen(
                            status = sessionStatus,
                            onDone = BackendStepFinishSuccessAction(coordinator)
                        )
                    }

                    else -> {
                        // Unknown step type
                        if (SdkLogger.isEnabled()) Log.w("DiditSDK", "[VerificationFlow] Unknown step type: ${step.value}")
                    }
                }
            }

            is FlowState.Done -> {
                // If closeOnComplete is false, show done screen and let user click button
                if (config.closeOnComplete) {
                    // Auto-close mode: complete automatically
                    LaunchedEffect(Unit) {
                        FinishSuccessSetup(coordinator)(this)
                    }
                } else {
                    // Manual close mode: show done screen, user must click button
                    VerificationDoneScreen(
                        status = sessionStatus,
                        onDone = DoneScreenFinishSuccessAction(coordinator)
                    )
                }
            }

            is FlowState.Error -> {
                // Falls back to ErrorConfig.DEFAULT when no error config is set, so the error
                // screen always receives a config.
                val errorCfg = errorConfig ?: ErrorConfig.DEFAULT

                VerificationErrorScreen(
                    errorConfig = errorCfg,
                    onRetry = RetryAction(coordinator),
                    onExit = CancelVerificationAction(coordinator)
                )
            }
        }
}
