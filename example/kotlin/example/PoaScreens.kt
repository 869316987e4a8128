/*
 * The proof-of-address step's screens for the example host: the user keeps the country and document type offered
 * (workflow "poa": Spain, utility bill) and uploads an electricity bill as a PDF from the document picker (made in
 * code: no files here), or, in a sandbox session ("poa-sandbox"), uses the sample bill.
 */
package example

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import me.didit.sdk.features.poa.PickedFiles
import me.didit.sdk.features.poa.pdf

val poaScreens = listOf(
    Screen("proof of address: country and type", "Choose a document that shows your name and current address.") { click("Continue") },
    Screen("proof of address: upload", "Upload your proof of address") {
        if (shows("Sample utility bill")) {
            click("Sample utility bill")
        } else {
            click("Upload document")
            click("Choose a file")
            val issued = LocalDate.now().minusWeeks(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
            val bill = pdf(listOf("Compañía Eléctrica del Sur", "Factura de electricidad", "Ana García, Calle Mayor 12, 28013 Madrid, España",
                "Fecha de emisión: $issued", "Importe total: 54,30 EUR"))
            PickedFiles.pick(this, PickedFiles.content("factura.pdf", bill))
            click("Confirm")
        }
    },
)
