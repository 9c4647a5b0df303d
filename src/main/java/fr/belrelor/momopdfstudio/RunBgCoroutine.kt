/*
 * Runs a suspending job, then reports the outcome on the main thread: success hides the progress
 * bar, writes a localized status and shows a toast, while an exception hides the bar and shows its
 * message in the status line and a dialog.
 */
package fr.belrelor.momopdfstudio

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exécute le traitement, puis met à jour l'UI sur le thread principal
 * (succès ou erreur).
 */
internal suspend fun MainActivity.runBgCoroutine(label: String, block: suspend () -> Unit) {
    try {
        block()

        // Views must be touched on the main thread, so updates switch to Dispatchers.Main whatever
        // dispatcher ran the block.
        withContext(Dispatchers.Main) {
            // Reset UI
            binding.progressBar.visibility = View.GONE
            setStatus(label + if (isFrench) " : Terminé ! Original conservé." else ": Done! Original preserved.")
            toast(if (isFrench) "Opération réussie !" else "Operation succeeded!")
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            binding.progressBar.visibility = View.GONE
            setStatus("Erreur : ${e.localizedMessage}")
            AlertDialog.Builder(this@runBgCoroutine)
                .setTitle(if (isFrench) "Erreur" else "Error")
                .setMessage(e.localizedMessage ?: "Erreur inconnue")
                .setPositiveButton("OK", null)
                .show()
        }
    }
}
