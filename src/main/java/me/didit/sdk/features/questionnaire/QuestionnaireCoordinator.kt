/*
 * Drives a questionnaire step: it loads the questionnaire from DiditSdk.sessionStepData, keeps
 * answers keyed by question uuid, and shows the user one section at a time from a list derived
 * from the branching graph. The computed properties read only the questionnaire and answer flows
 * and are recomputed on every access. answersByNodeId re-keys the answers, visibleNodeIds and
 * reachableSections are built from it, and currentSection indexes into that list. goNext validates
 * the current section, then either advances or launches submit. submit validates every reachable
 * section, posts the answers and passes the outcome to onResponse or onComplete. start() must run
 * first to load data, and cleanup() cancels any pending submission.
 */
package me.didit.sdk.features.questionnaire

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.didit.sdk.DiditSdk
import me.didit.sdk.R
import me.didit.sdk.core.network.ApiClient
import me.didit.sdk.core.network.EventService
import me.didit.sdk.core.network.StepRecovery
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.questionnaire.utils.ConditionEvaluator
import me.didit.sdk.features.questionnaire.utils.QuestionnaireValidationError
import me.didit.sdk.features.questionnaire.utils.QuestionnaireValidator
import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.QuestionType
import me.didit.sdk.models.session.Questionnaire
import me.didit.sdk.models.session.QuestionnaireAnswerValue
import me.didit.sdk.models.session.QuestionnaireQuestion
import me.didit.sdk.models.session.QuestionnaireSection
import me.didit.sdk.models.session.SessionCurrentStep
import java.util.UUID

/**
 * Coordinates the questionnaire flow: section navigation, answer management,
 * validation with scroll-to-error, and submission.
 */
class QuestionnaireCoordinator {

    // ─── Callbacks ───────────────────────────────────────────────────────────

    var onComplete: ((currentStep: SessionCurrentStep) -> Unit)? = null
    /**
     * When set, this receives the raw submission response on success instead of onComplete, and
     * the session step data is not updated. The recovery path after a failure still uses
     * onComplete.
     */
    var onResponse: ((NextStepResponse) -> Unit)? = null

    // ─── State ───────────────────────────────────────────────────────────────

    private val _questionnaire = MutableStateFlow<Questionnaire?>(null)
    /**
     * Stays null until start() finds questionnaire data in the session step.
     */
    val questionnaire: StateFlow<Questionnaire?> = _questionnaire.asStateFlow()

    /**
     * Keyed by question uuid, not node id. Every update builds a new map and assigns it, so
     * collectors observe each change.
     */
    private val _answers = MutableStateFlow<Map<String, QuestionnaireAnswerValue>>(emptyMap())
    val answers: StateFlow<Map<String, QuestionnaireAnswerValue>> = _answers.asStateFlow()

    /**
     * This is an index into reachableSections, not into the raw questionnaire sections. Because
     * that list is rebuilt from the answers, the same index can point at a different section, or
     * past the end, after answers change.
     */
    private val _currentSectionIndex = MutableStateFlow(0)
    val currentSectionIndex: StateFlow<Int> = _currentSectionIndex.asStateFlow()

    /**
     * True only while a request is in flight. It is set after local validation and the
     * session-token check pass, and reset in both the success and failure branches.
     */
    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    /**
     * A general error banner. applyFieldErrors clears it so that a banner and inline field errors
     * are not shown at the same time.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /**
     * A flat list without field ids. updateAnswer removes entries from it by matching the question
     * title.
     */
    private val _validationErrors = MutableStateFlow<List<QuestionnaireValidationError>>(emptyList())
    val validationErrors: StateFlow<List<QuestionnaireValidationError>> = _validationErrors.asStateFlow()

    /** Per-field inline error messages keyed by question UUID. */
    private val _fieldErrors = MutableStateFlow<Map<String, String>>(emptyMap())
    val fieldErrors: StateFlow<Map<String, String>> = _fieldErrors.asStateFlow()

    /** When set, the UI should scroll this field into view.
     *  Reset to null when the field's answer changes or field errors are cleared. */
    private val _scrollTargetFieldId = MutableStateFlow<String?>(null)
    val scrollTargetFieldId: StateFlow<String?> = _scrollTargetFieldId.asStateFlow()

    /** Bumped every time field errors are applied with a scroll target, even if
     *  the failing field is the same as last time, so the UI can re-trigger the
     *  scroll on every failed validation. */
    private val _validationNonce = MutableStateFlow(0)
    val validationNonce: StateFlow<Int> = _validationNonce.asStateFlow()

    // ─── Computed Properties ─────────────────────────────────────────────────

    /** Current section based on navigation progression */
    val currentSection: QuestionnaireSection?
        get() {
            val sections = reachableSections
            val index = _currentSectionIndex.value
            // Returns null when the index is out of range, for example after an answer change
            // shortened the reachable list.
            return sections.getOrNull(index)
        }

    /** Reachable sections walked via the node graph. */
    val reachableSections: List<QuestionnaireSection>
        get() {
            val q = _questionnaire.value ?: return emptyList()
            // Without a graph, or without visible node ids, the questionnaire's own sections are
            // used as they are, with no branching applied.
            val graph = q.graph ?: return q.sections
            val visibleIds = visibleNodeIds ?: return q.sections

            val reachable = mutableListOf<String>()
            // The walk follows next links or branch results from the start node. The visited set
            // ends the loop if the graph cycles back to a node already seen.
            var nodeId: String? = graph.startNode
            val visited = mutableSetOf<String>()

            while (nodeId != null && nodeId !in visited) {
                // Hidden nodes are still walked through so the path can continue past them, but
                // they are not collected.
                if (nodeId in visibleIds) {
                    reachable.add(nodeId)
                }
                visited.add(nodeId)

                val node = graph.nodes[nodeId] ?: break
                if (!node.hasBranches) {
                    nodeId = node.next
                } else {
                    // A branching node decides its successor only once it has an answer. If it is
                    // unanswered the walk stops there, so later sections become reachable as the
                    // user answers. For example, with start → A (branching) → B, leaving A
                    // unanswered gives reachable = [start, A].
                    val answers = answersByNodeId
                    if (answers[nodeId] != null) {
                        nodeId = ConditionEvaluator.getNextNodeId(nodeId, graph.nodes, answers)
                    } else {
                        break
                    }
                }
            }

            // Questions without a nodeId never appear in the regrouped sections, because lookup
            // below is by node id.
            val nodeIdToQuestion = mutableMapOf<String, QuestionnaireQuestion>()
            for (section in q.sections) {
                for (question in section.items) {
                    question.nodeId?.let { nodeIdToQuestion[it] = question }
                }
            }

            // Section-header nodes split the reachable path into sections. Each header's title and
            // description apply to the items after it, and the first group uses the
            // questionnaire's title and description.
            val regrouped = mutableListOf<QuestionnaireSection>()
            var sectionTitle: String? = q.title
            var sectionDescription = q.description
            var currentItems = mutableListOf<QuestionnaireQuestion>()

            for (id in reachable) {
                val node = graph.nodes[id] ?: continue
                if (node.elementType == QuestionType.SECTION_HEADER) {
                    // A header with no pending items emits nothing, so with two consecutive
                    // headers only the second one's title survives.
                    if (currentItems.isNotEmpty()) {
                        // A fresh random id is generated on every read, so section ids are not
                        // stable across accesses and cannot serve as keys.
                        val sectionId = UUID.randomUUID().toString()
                        regrouped.add(QuestionnaireSection(
                            id = sectionId,
                            title = sectionTitle,
                            description = sectionDescription,
                            items = currentItems.toList(),
                        ))
                    }
                    sectionTitle = node.title
                    sectionDescription = node.description
                    currentItems = mutableListOf()
                } else {
                    // Reachable non-header nodes with no matching question are dropped silently.
                    nodeIdToQuestion[id]?.let { currentItems.add(it) }
                }
            }

            // Flushes the items collected after the last header.
            if (currentItems.isNotEmpty()) {
                val sectionId = UUID.randomUUID().toString()
                regrouped.add(QuestionnaireSection(
                    id = sectionId,
                    title = sectionTitle,
                    description = sectionDescription,
                    items = currentItems.toList(),
                ))
            }

            // If regrouping yields nothing, the original sections are kept in order, limited to
            // those containing a visible node or a display-only item.
            if (regrouped.isEmpty()) {
                val fallback = mutableListOf<QuestionnaireSection>()
                for (section in q.sections) {
                    val hasRelevant = section.items.any { question ->
                        val nid = question.nodeId
                        (nid != null && nid in visibleIds) || question.type.isDisplayOnly
                    }
                    if (hasRelevant) {
                        fallback.add(section)
                    }
                }
                return fallback
            }

            return regrouped
        }

    /** Total reachable sections */
    val totalSections: Int
        get() = reachableSections.size

    /** Whether at the first reachable section */
    val isFirstSection: Boolean
        get() = _currentSectionIndex.value == 0

    /** Whether at the last reachable section (triggers submit). */
    val isLastSection: Boolean
        get() = _currentSectionIndex.value >= (reachableSections.size - 1)

    /** All questions across sections keyed by UUID */
    val questionsMap: Map<String, QuestionnaireQuestion>
        get() {
            val q = _questionnaire.value ?: return emptyMap()
            val map = mutableMapOf<String, QuestionnaireQuestion>()
            // If two questions share a uuid, the later one in section order replaces the earlier.
            for (section in q.sections) {
                for (question in section.items) {
                    map[question.uuid] = question
                }
            }
            return map
        }

    /** Answers dictionary keyed by node_id */
    val answersByNodeId: Map<String, QuestionnaireAnswerValue>
        get() {
            // Questions lacking a nodeId or an answer are skipped. If two questions share a
            // nodeId, the later answer wins.
            val q = _questionnaire.value ?: return emptyMap()
            val map = mutableMapOf<String, QuestionnaireAnswerValue>()
            for (section in q.sections) {
                for (question in section.items) {
                    val nodeId = question.nodeId ?: continue
                    val answer = _answers.value[question.uuid] ?: continue
                    map[nodeId] = answer
                }
            }
            return map
        }

    /** Visible node IDs based on current answers and branching logic */
    val visibleNodeIds: Set<String>?
        get() {
            // Null means there is no questionnaire or no graph. reachableSections treats null as
            // "no graph filtering".
            val q = _questionnaire.value ?: return null
            val graph = q.graph ?: return null
            return ConditionEvaluator.getVisibleNodeIds(graph, answersByNodeId)
        }

    /** Visible questions for the current section */
    val visibleQuestions: List<QuestionnaireQuestion>
        get() {
            val section = currentSection ?: return emptyList()
            // Filters the current section's items a second time, per question, using the graph and
            // the node-keyed answers.
            return section.items.filter { question ->
                ConditionEvaluator.isQuestionVisible(
                    question = question,
                    graph = _questionnaire.value?.graph,
                    answers = answersByNodeId,
                    visibleNodeIds = visibleNodeIds,
                )
            }
        }

    // ─── Public Methods ──────────────────────────────────────────────────────

    /** Start the questionnaire flow */
    fun start() {
        val sessionStepData = DiditSdk.sessionStepData

        // Resets answers, index and errors as well as loading the data, so calling start() again
        // restarts the flow from the first section.
        _questionnaire.value = sessionStepData?.questionnaire
        _answers.value = emptyMap()
        _currentSectionIndex.value = 0
        _validationErrors.value = emptyList()
        _errorMessage.value = null
        // This also clears the scroll target, not just the inline error map.
        clearFieldErrors()

        val q = _questionnaire.value
        val sections = q?.sections
        if (SdkLogger.isEnabled()) {
            Log.i("DiditSDK", "[QuestionnaireCoordinator] start() - questionnaire: ${q?.questionnaireId}, sections: ${sections?.size ?: 0}, graph: ${q?.graph != null}")
        }

        // Debug: log full questionnaire structure
        if (sections != null) {
            for ((si, section) in sections.withIndex()) {
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[QuestionnaireCoordinator] section[$si]: title='${section.title}', items=${section.items.size}")
                }
                for ((ii, item) in section.items.withIndex()) {
                    if (SdkLogger.isEnabled()) {
                        Log.i("DiditSDK", "[QuestionnaireCoordinator]   item[$ii]: uuid=${item.uuid}, nodeId=${item.nodeId}, type=${item.type.value}, title='${item.title}'")
                    }
                }
            }
        }
        q?.graph?.let { graph ->
            if (SdkLogger.isEnabled()) {
                Log.i("DiditSDK", "[QuestionnaireCoordinator] graph: startNode=${graph.startNode}, nodes=${graph.nodes.size}")
            }
            for ((nodeId, node) in graph.nodes) {
                if (SdkLogger.isEnabled()) {
                    Log.i("DiditSDK", "[QuestionnaireCoordinator]   node[$nodeId]: type=${node.elementType.value}, next=${node.next}, branches=${node.branches?.size ?: 0}")
                }
            }
        }

        if (SdkLogger.isEnabled()) {
            // Computed only when logging is enabled. Each of these values runs the full graph
            // walk.
            Log.i("DiditSDK", "[QuestionnaireCoordinator] reachableSections: ${reachableSections.size}, visibleQuestions: ${visibleQuestions.size}")
        }
    }

    private val job = Job()
    /**
     * Runs on the main dispatcher, and submit suspends during the network call. Once cleanup()
     * cancels the job, coroutines launched in this scope are cancelled immediately.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Navigate to the next section, or submit if at the last section.
     * Validates the current section first; only advances or submits on success.
     */
    fun goNext(context: Context) {
        // On failure the index stays where it is, and the inline errors and scroll target are
        // already set by the validation.
        if (!validateCurrentSection(context)) return
        if (isLastSection) {
            coroutineScope.launch { submit(context) }
        } else {
            // The index is incremented first and clamped afterwards against a freshly computed
            // list. If the list is empty, maxOf(0, -1) gives index 0.
            _currentSectionIndex.value = _currentSectionIndex.value + 1
            _validationErrors.value = emptyList()
            _errorMessage.value = null
            clearFieldErrors()
            // Clamp to valid range
            val maxIndex = reachableSections.size - 1
            if (_currentSectionIndex.value > maxIndex) {
                _currentSectionIndex.value = maxOf(0, maxIndex)
            }
        }
    }

    /** Navigate to the previous section */
    fun goBack() {
        // Does nothing on the first section. Otherwise errors are cleared before the index moves,
        // so stale errors are not shown on the previous section.
        if (_currentSectionIndex.value <= 0) return
        _validationErrors.value = emptyList()
        _errorMessage.value = null
        clearFieldErrors()
        _currentSectionIndex.value = _currentSectionIndex.value - 1
    }

    /** Update an answer for a question. Clears any inline error for the field
     *  so the error indicator goes away as soon as the user fixes the input. */
    fun updateAnswer(uuid: String, value: QuestionnaireAnswerValue) {
        val updated = _answers.value.toMutableMap()
        updated[uuid] = value
        _answers.value = updated

        // Clear inline error for this field if it exists
        if (_fieldErrors.value.containsKey(uuid)) {
            val cleared = _fieldErrors.value.toMutableMap()
            cleared.remove(uuid)
            _fieldErrors.value = cleared
        }
        if (_scrollTargetFieldId.value == uuid) {
            _scrollTargetFieldId.value = null
        }

        // Remove corresponding validation error
        val question = questionsMap[uuid] ?: return
        // Matching is by title, so errors for any other question with the same title are removed
        // too. Error types other than these three are always kept.
        _validationErrors.value = _validationErrors.value.filter { error ->
            val matchesField = when (error) {
                is QuestionnaireValidationError.Required -> error.fieldName == question.title
                is QuestionnaireValidationError.MissingAdditionalText -> error.fieldName == question.title
                is QuestionnaireValidationError.InvalidFormat -> error.fieldName == question.title
                else -> false
            }
            !matchesField
        }
    }

    /** Dismiss the current error message */
    fun dismissError() {
        _errorMessage.value = null
    }

    /** Check if a question is currently required (static or conditional). */
    fun isQuestionRequired(question: QuestionnaireQuestion): Boolean {
        // requiredIf conditions are evaluated against answers keyed by node id, not by uuid.
        return ConditionEvaluator.isFieldRequired(
            staticRequired = question.isRequired,
            requiredIf = question.requiredIf,
            answers = answersByNodeId,
        )
    }

    /** Get the current answer for a question UUID */
    fun getAnswer(uuid: String): QuestionnaireAnswerValue? {
        return _answers.value[uuid]
    }

    /** Cleanup */
    fun cleanup() {
        // Cancels a submit that is in progress. A later goNext on the last section launches into
        // the cancelled scope and its submit does not run.
        job.cancel()
    }

    // ─── Private Methods ─────────────────────────────────────────────────────

    private suspend fun submit(context: Context) {
        val q = _questionnaire.value
        if (q == null) {
            _errorMessage.value = context.getString(R.string.error_unknown)
            return
        }

        // Validate all sections
        if (!validateAll(context)) {
            return
        }

        val sessionToken = ApiClient.getSessionToken()
        // Returning here leaves isSubmitting false, since it has not been set yet.
        if (sessionToken == null) {
            _errorMessage.value = context.getString(R.string.upload_error_no_session)
            return
        }

        _isSubmitting.value = true
        _errorMessage.value = null

        // Reported here with false before the request; the failure branch reports again with true
        // and the error message.
        EventService.questionnaireSubmitted(q.questionnaireId, false)

        val response = QuestionnaireApiClient.submitQuestionnaire(
            sessionToken = sessionToken,
            questionnaireId = q.questionnaireId,
            answers = _answers.value,
            questionsMap = questionsMap,
            context = context,
        )

        response.fold(
            onSuccess = { result ->
                // Determine which callback to use (onResponse takes precedence)
                if (onResponse != null) {
                    _isSubmitting.value = false
                    onResponse?.invoke(result)
                } else {
                    // Update session step data with result
                    val newQuestionnaire = result.questionnaire?.let { Questionnaire.from(it) }
                    if (newQuestionnaire != null) {
                        DiditSdk.sessionStepData?.withUpdatedQuestionnaire(newQuestionnaire)?.let {
                            DiditSdk.updateSessionStepData(it)
                        }
                    }
                    // Cleared before the callback so the UI state has settled before navigation
                    // happens.
                    _isSubmitting.value = false
                    onComplete?.invoke(result.nextStepEnum)
                }
            },
            onFailure = { error ->
                _isSubmitting.value = false
                if (StepRecovery.shouldRecoverAfterPostFailure(error)) {
                    // If the refreshed session has already moved past the questionnaire step, that
                    // step is reported and no error is shown. Otherwise the failure message is
                    // displayed and the failure event is sent.
                    val recovered = StepRecovery.refreshCurrentStepUntilSuccess("questionnaire_submit")
                    if (recovered.currentStep != SessionCurrentStep.QUESTIONNAIRE) {
                        onComplete?.invoke(recovered.currentStep)
                        return@fold
                    }
                }
                val msg = error.message ?: context.getString(R.string.error_unknown)
                _errorMessage.value = msg
                EventService.questionnaireSubmitted(q.questionnaireId, true, msg)
            },
        )
    }

    /** Validate the current section's visible required fields. Populates
     *  `fieldErrors` (one inline message per offending field) and
     *  `scrollTargetFieldId` (the first failing field). */
    private fun validateCurrentSection(context: Context): Boolean {
        // With no current section, validation passes, so goNext would advance or submit.
        val section = currentSection ?: return true
        val allAnswers = _answers.value
        val errors = QuestionnaireValidator.validateSectionFields(
            section = section,
            answers = allAnswers,
            graph = _questionnaire.value?.graph,
            visibleNodeIds = visibleNodeIds,
            context = context,
            answersByNodeId = answersByNodeId,
        )
        // The validator returns (field uuid, error) pairs; only the error part goes into the flat
        // list.
        _validationErrors.value = errors.map { it.second }
        // This is also called when there are no errors, which clears the previous inline messages
        // and the scroll target.
        applyFieldErrors(errors, context)
        if (errors.isNotEmpty()) {
            if (SdkLogger.isEnabled()) {
                Log.e("DiditSDK", "[QuestionnaireCoordinator] Validation failed: ${errors.size} errors")
            }
            return false
        }
        return true
    }

    /** Validate all sections. Switches `currentSectionIndex` to the first
     *  failing section so the UI shows the section with the missing input. */
    private fun validateAll(context: Context): Boolean {
        // With no questionnaire, validation passes, and submit has already rejected that case.
        val q = _questionnaire.value ?: return true
        val allErrors = mutableListOf<QuestionnaireValidationError>()

        // First-offender tracking: capture the first failing section's index
        // and its errors so we can show them inline.
        var firstOffendingIndex: Int? = null
        var firstOffendingErrors: List<Pair<String, QuestionnaireValidationError>> = emptyList()

        // Every reachable section is checked, including ones the user never opened. visibleNodeIds
        // and answersByNodeId are recomputed on each iteration.
        for ((idx, section) in reachableSections.withIndex()) {
            val sectionErrors = QuestionnaireValidator.validateSectionFields(
                section = section,
                answers = _answers.value,
                graph = q.graph,
                visibleNodeIds = visibleNodeIds,
                context = context,
                answersByNodeId = answersByNodeId,
            )
            if (sectionErrors.isNotEmpty()) {
                allErrors.addAll(sectionErrors.map { it.second })
                // Only the first failing section's errors are shown inline. Errors from later
                // sections appear only in validationErrors.
                if (firstOffendingIndex == null) {
                    firstOffendingIndex = idx
                    firstOffendingErrors = sectionErrors
                }
            }
        }

        _validationErrors.value = allErrors
        val offenderIdx = firstOffendingIndex
        if (offenderIdx != null) {
            // Navigate to the failing section + surface inline errors there.
            if (_currentSectionIndex.value != offenderIdx) {
                // For example, with errors in sections 0 and 2 while the user is on 2, the index
                // is moved to 0.
                _currentSectionIndex.value = offenderIdx
            }
            applyFieldErrors(firstOffendingErrors, context)
            return false
        }
        // Clears inline errors only when every section passes.
        clearFieldErrors()
        return true
    }

    private fun applyFieldErrors(
        errors: List<Pair<String, QuestionnaireValidationError>>,
        context: Context,
    ) {
        val map = mutableMapOf<String, String>()
        for ((uuid, error) in errors) {
            // Only the first message per field is kept. For example, [(a, Required), (a,
            // InvalidFormat), (b, Required)] gives {a: Required message, b: Required message},
            // with a as the scroll target.
            if (uuid in map) continue
            map[uuid] = error.getMessage(context)
        }
        _fieldErrors.value = map
        _errorMessage.value = null
        _scrollTargetFieldId.value = errors.firstOrNull()?.first
        // The nonce is bumped only when there is a target, so an empty error list does not
        // re-trigger a scroll.
        if (_scrollTargetFieldId.value != null) _validationNonce.value += 1
    }

    private fun clearFieldErrors() {
        // Leaves validationErrors and the nonce untouched. Callers that reset those do so
        // separately.
        _fieldErrors.value = emptyMap()
        _scrollTargetFieldId.value = null
    }
}
