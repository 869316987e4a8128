package me.didit.sdk.ui

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import me.didit.sdk.Configuration
import me.didit.sdk.DiditSdk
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
import me.didit.sdk.models.session.SessionCurrentStep
import me.didit.sdk.ui.flow.ErrorConfig
import me.didit.sdk.ui.flow.FlowState
import me.didit.sdk.ui.flow.VerificationCoordinator
import me.didit.sdk.ui.screens.FeatureTransitionScreen
import me.didit.sdk.ui.screens.ResubmitInfoScreen
import me.didit.sdk.ui.screens.StartKYCScreen
import me.didit.sdk.ui.screens.VerificationDoneScreen
import me.didit.sdk.ui.screens.VerificationErrorScreen
import java.util.UUID

/**
 * A composable function object. Every State is read inside invoke(), so Compose recomposes this
 * content whenever any of those values changes.
 */
private class VerificationFlowContent(
    private val config: Configuration,
    private val requestExit: () -> Unit,
    private val flowState: State<FlowState>,
    private val coordinator: VerificationCoordinator,
    private val features: State<List<SessionFeature>>,
    private val currentFeatureIndex: State<Int>,
    private val isBackendProcessing: State<Boolean>,
    private val sessionStatus: State<SessionStatus?>,
    private val errorConfig: State<ErrorConfig?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (val state = flowState.value) {
            is FlowState.Start -> {
                // When showCloseButton is false, onCloseClick gets null instead of requestExit.
                // The same rule applies to every onCloseClick in this file.
                StartKYCScreen(
                    features = features.value,
                    currentFeatureIndex = currentFeatureIndex.value,
                    onStartClick = { coordinator.start() },
                    onCloseClick = if (config.showCloseButton) requestExit else null
                )
            }

            is FlowState.ResubmitInfo -> {
                ResubmitInfoScreen(
                    onContinue = { coordinator.acknowledgeResubmit() }
                )
            }

            is FlowState.Transition -> {
                // This re-reads flowState.value and casts it, instead of using the bound state, so
                // the lambda below captures this Transition instance.
                val transition = flowState.value as FlowState.Transition
                FeatureTransitionScreen(
                    step = transition.step,
                    instanceNumber = transition.instanceNumber,
                    currentFeatureIndex = currentFeatureIndex.value,
                    totalFeatures = features.value.size,
                    onCloseClick = if (config.showCloseButton) requestExit else null,
                    onContinue = {
                        coordinator.scope.launch {
                            // The callback launches in coordinator.scope, not in a
                            // composition-bound scope, so the call keeps running after this screen
                            // leaves composition. The transition passed is the one that was
                            // rendered, captured when the screen composed.
                            coordinator.proceedToNextFeatureImpl(transition)
                        }
                    }
                )
            }

            is FlowState.Step -> {
                // This re-reads the state and casts it, as in the Transition branch.
                val step = (flowState.value as FlowState.Step).step
                when (step) {
                    SessionCurrentStep.PHONE,
                    SessionCurrentStep.PHONE_VERIFICATION -> {
                        PhoneStepView(
                            totalFeatures = features.value.size,
                            currentFeatureIndex = currentFeatureIndex.value,
                            onCloseClick = if (config.showCloseButton) requestExit else null,
                            onSendCode = { phone, code -> coordinator.sendPhoneCode(phone, code) },
                            onVerifyCode = { phone, code, verificationCode ->
                                coordinator.verifyPhoneCode(
                                    phone,
                                    code,
                                    verificationCode
                                )
                            },
                            onCancelClick = requestExit
                        )
                    }

                    SessionCurrentStep.EMAIL,
                    SessionCurrentStep.EMAIL_VERIFICATION -> {
                        EmailStepView(
                            totalFeatures = features.value.size,
                            currentFeatureIndex = currentFeatureIndex.value,
                            onCloseClick = if (config.showCloseButton) requestExit else null,
                            onSendCode = { email -> coordinator.sendEmailCode(email) },
                            onVerifyCode = { email, code -> coordinator.verifyEmailCode(email, code) },
                            onCancelClick = requestExit
                        )
                    }

                    // Questionnaire data comes from DiditSdk.sessionStepData, which may be null.
                    // The id is then passed both to the view and back through the submit and
                    // verify callbacks.
                    SessionCurrentStep.QUESTIONNAIRE -> {
                        val questionnaire = DiditSdk.sessionStepData?.questionnaire
                        // Falls back to a random id when the step data has no questionnaire. The
                        // fallback is not remembered, so each recomposition that reaches this line
                        // generates a new one.
                        val questionnaireId = questionnaire?.questionnaireId ?: UUID.randomUUID().toString()

                        QuestionnaireStepView(
                            questionnaireId = questionnaireId,
                            totalFeatures = features.value.size,
                            currentFeatureIndex = currentFeatureIndex.value,
                            onCloseClick = if (config.showCloseButton) requestExit else null,
                            onSubmitAnswers = { id, answers -> coordinator.submitQuestionnaireAnswers(id, answers) },
                            onVerifyAnswers = { id, version -> coordinator.verifyQuestionnaireAnswers(id, version) },
                            onCancelClick = requestExit
                        )
                    }

                    SessionCurrentStep.OCR, SessionCurrentStep.OCR_BACK -> {
                        // remember is tied to this branch's position, so OCR and OCR_BACK share
                        // one DocumentCoordinator. Moving to any other branch drops it, and coming
                        // back creates a new one.
                        val documentCoordinator = remember { DocumentCoordinator() }

                        // Handle flow state changes and UI effects
                        LaunchedEffect(flowState.value) {
                            documentCoordinator.handleFlowStateChange(flowState.value, step) { event ->
                                coordinator.handleDocumentCoordinatorEvent(event, documentCoordinator)
                            }
                        }

                        DocumentStepView(
                            documentCoordinator = documentCoordinator,
                            totalFeatures = features.value.size,
                            currentFeatureIndex = currentFeatureIndex.value,
                            onCloseClick = if (config.showCloseButton) requestExit else null,
                            onBackClick = { }
                        )
                    }

                    SessionCurrentStep.NFC -> {
                        NfcStepRegistry.Render(
                            currentFeatureIndex = currentFeatureIndex.value,
                            totalFeatures = features.value.size,
                            onCloseClick = if (config.showCloseButton) requestExit else null,
                            onRetryClick = {
                                coordinator.sendNfcData(DiditSdk.sessionId)
                            }
                        )
                    }

                    SessionCurrentStep.FACE,
                    SessionCurrentStep.LIVENESS,
                    SessionCurrentStep.FACE_MATCH,
                    SessionCurrentStep.AGE_ESTIMATION -> {
                        val faceCoordinator = remember { FaceCoordinator() }

                        // Handle flow state changes and UI effects
                        LaunchedEffect(flowState.value) {
                            // Order matters here. The state change is applied first, then its
                            // actions run, then the capture-complete callback is registered, and
                            // the Transition check comes last.
                            faceCoordinator.handleFlowStateChange(flowState.value)
                            faceCoordinator.executeActions(flowState.value)

                            faceCoordinator.handleFaceCaptureComplete {
                                // This launches in coordinator.scope so that moving to the next
                                // feature is not cancelled when a new flow state restarts this
                                // LaunchedEffect.
                                coordinator.scope.launch {
                                    coordinator.proceedToNextFeature()
                                }
                            }

                            // This reads flowState.value again instead of using the effect key. It
                            // catches the case where the state has already become a Transition by
                            // the time this line runs.
                            if (flowState.value is FlowState.Transition) {
                                coordinator.proceedToNextFeature()
                            }
                        }

                        // Cleanup on dispose
                        DisposableEffect(faceCoordinator) {
                            // Runs when the face branch leaves composition. Because the key never
                            // changes, cleanup happens only on exit, not on every flow state
                            // change.
                            onDispose {
                                faceCoordinator.cleanup()
                            }
                        }

                        FaceStepView(
                            faceCoordinator = faceCoordinator,
                            currentFeatureIndex = currentFeatureIndex.value,
                            totalFeatures = features.value.size,
                            onCloseClick = if (config.showCloseButton) requestExit else null,
                            isBackendProcessing = isBackendProcessing.value
                        )
                    }

                    SessionCurrentStep.PROOF_OF_ADDRESS -> {
                        val poaCoordinator = remember { PoaCoordinator() }

                        LaunchedEffect(flowState.value) {
                            poaCoordinator.handleFlowStateChange(flowState.value)
                            poaCoordinator.executeActions(
                                flowState.value,
                                onAnalyzeStart = { },
                                onAnalyzeComplete = {
                                    coordinator.scope.launch {
                                        coordinator.proceedToNextFeature()
                                    }
                                }
                            )
                        }

                        PoaStepView(
                            poaCoordinator = poaCoordinator,
                            totalFeatures = features.value.size,
                            currentFeatureIndex = currentFeatureIndex.value,
                            onCloseClick = if (config.showCloseButton) requestExit else null,
                            onRetry = { }
                        )
                    }

                    SessionCurrentStep.KYB_REGISTRY,
                    SessionCurrentStep.KYB_COMPANY_AML,
                    SessionCurrentStep.KYB_DOCUMENTS,
                    SessionCurrentStep.KYB_KEY_PEOPLE -> {
                        val kybCoordinator = remember { KybCoordinator() }

                        // Handle flow state changes and UI effects
                        LaunchedEffect(flowState.value) {
                            kybCoordinator.handleFlowStateChange(flowState.value, step) { event ->
                                coordinator.handleKybCoordinatorEvent(event, kybCoordinator)
                            }
                        }

                        KybStepView(
                            kybCoordinator = kybCoordinator,
                            totalFeatures = features.value.size,
                            currentFeatureIndex = currentFeatureIndex.value,
                            onCloseClick = if (config.showCloseButton) requestExit else null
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

                        // Handle flow state changes and UI effects
                        LaunchedEffect(flowState.value) {
                            coordinator.handleDocumentAiFlowState(flowState.value, uploadManager)
                        }

                        DocumentAiStepView(
                            uploadManager = uploadManager,
                            documents = documents,
                            totalFeatures = features.value.size,
                            currentFeatureIndex = currentFeatureIndex.value,
                            onCloseClick = if (config.showCloseButton) requestExit else null
                        )
                    }

                    // These steps take no user input here. They show the done screen with the
                    // current session status.
                    SessionCurrentStep.AML,
                    SessionCurrentStep.DATABASE_VALIDATION,
                    SessionCurrentStep.IP_ANALYSIS -> {
                        // Backend-handled steps show the done screen
                        VerificationDoneScreen(
                            sessionStatus = sessionStatus.value,
                            onClick = {
                                coordinator.handleDoneClick()
                            }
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
                        coordinator.completeWithAnimation()
                    }
                } else {
                    // Manual close mode: show done screen, user must click button
                    VerificationDoneScreen(
                        sessionStatus = sessionStatus.value,
                        onClick = {
                            coordinator.handleDoneClick()
                        }
                    )
                }
            }

            is FlowState.Error -> {
                // Falls back to ErrorConfig.DEFAULT when no error config is set, so the error
                // screen always receives a config.
                val errorCfg = errorConfig.value ?: ErrorConfig.DEFAULT

                VerificationErrorScreen(
                    config = errorCfg,
                    onRetry = {
                        coordinator.retryFromError()
                    },
                    onExit = {
                        coordinator.exitFromError()
                    }
                )
            }

            else -> {
                // Other states render nothing here
            }
        }
    }
}
