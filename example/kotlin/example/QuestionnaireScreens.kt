/*
 * The questionnaire step's screens for the example host. Workflow "questionnaire": the user answers the client
 * profile, a question of each kind (see answerTheClientProfile), and submits. Workflow "questionnaire-branching":
 * the user says they are employed, which shows the employer question, names the employer and submits.
 */
package example

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import me.didit.sdk.features.questionnaire.answerTheClientProfile

val questionnaireScreens = listOf(
    Screen("questionnaire", "ARE YOU EMPLOYED? *") {
        click("Yes")
        await("the employer question") { shows("Your answer") }
        compose.onNode(hasSetTextAction() and hasText("Your answer")).performTextInput("Acme")
        click("Submit")
    },
    Screen("questionnaire: client profile", "OCCUPATION *") { answerTheClientProfile() },
)
