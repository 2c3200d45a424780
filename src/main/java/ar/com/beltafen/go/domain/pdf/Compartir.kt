package ar.com.beltafen.go.domain.pdf

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import ar.com.beltafen.go.core.Textos
import java.io.File

/** Comparte el PDF generado usando el selector nativo de Android + FileProvider. */
object Compartir {

    fun compartirPdf(contexto: Context, archivo: File, texto: String): Boolean =
        compartirArchivo(contexto, archivo, texto, "application/pdf", "Compartir comprobante")

    fun compartirArchivo(
        contexto: Context,
        archivo: File,
        texto: String,
        tipo: String,
        titulo: String = "Compartir",
    ): Boolean {
        return try {
            val uri = uriDe(contexto, archivo)
            val envio = Intent(Intent.ACTION_SEND).apply {
                type = tipo
                putExtra(Intent.EXTRA_STREAM, uri)
                putExtra(Intent.EXTRA_TEXT, texto)
                // Without the read grant the receiving app cannot open the content URI that
                // FileProvider hands out.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the
            // application context.
            contexto.startActivity(
                Intent.createChooser(envio, titulo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            true
        } catch (e: Exception) {
            // Any failure, including a file outside the provider's paths or no app to handle the
            // chooser, reports false instead of throwing.
            false
        }
    }

    /**
     * Envía el PDF adjunto por WhatsApp al [telefono]. Dirige el intent a WhatsApp
     * y, si hay un número válido, agrega el jid del destinatario; si no se puede
     * abrir WhatsApp, cae al selector nativo y devuelve false.
     */
    fun enviarPorWhatsApp(contexto: Context, archivo: File, texto: String, telefono: String?): Boolean {
        // Resolved outside the try, so an invalid file throws to the caller instead of falling
        // back to the chooser.
        val uri = uriDe(contexto, archivo)
        val pkg = "com.whatsapp"
        val enviado = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, texto)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            setPackage(pkg)
            // Added only when the number normalizes; otherwise the user picks the recipient.
            numeroInternacional(telefono)?.let { putExtra("jid", "$it@s.whatsapp.net") }
        }
        return try {
            contexto.startActivity(enviado)
            true
        } catch (e: Exception) {
            // The chooser is still offered, but false tells the caller the targeted package was
            // not reached.
            compartirPdf(contexto, archivo, texto)
            false
        }
    }

    /** Abre WhatsApp con [texto] (sin adjunto), dirigido a [telefono] si es un número válido. */
    fun enviarTextoPorWhatsApp(contexto: Context, texto: String, telefono: String?): Boolean {
        // The text is URI-encoded so spaces, ampersands and newlines survive as a query parameter.
        val url = numeroInternacional(telefono)
            ?.let { "https://wa.me/$it?text=${Uri.encode(texto)}" }
            ?: "https://wa.me/?text=${Uri.encode(texto)}"
        return try {
            contexto.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Normaliza a formato internacional sin símbolos, con código de país 54 (Argentina)
     * cuando el número no lo trae. Quita el prefijo "00", el "0" inicial y el "15".
     * Devuelve null si el número tiene menos de 8 dígitos.
     */
    fun numeroInternacional(telefono: String?): String? {
        var d = Textos.soloDigitos(telefono)
        // The length check is on the raw digits, before any prefix is stripped.
        if (d.length < 8) return null
        if (d.startsWith("00")) d = d.drop(2)
        if (d.startsWith("54")) return d
        if (d.startsWith("0")) d = d.drop(1)
        // "15" is only dropped right after the leading "0": "015 1234-5678" gives "01512345678",
        // then "1512345678", then "5412345678".
        if (d.startsWith("15")) d = d.drop(2)
        return "54$d"
    }

    fun abrirPdf(contexto: Context, archivo: File): Boolean {
        return try {
            val uri = uriDe(contexto, archivo)
            contexto.startActivity(
                Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/pdf")
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The authority must match a FileProvider declared as packageName + ".archivos"; getUriForFile
     * throws IllegalArgumentException for files outside its configured paths.
     */
    private fun uriDe(contexto: Context, archivo: File): Uri =
        FileProvider.getUriForFile(contexto, "${contexto.packageName}.archivos", archivo)

    const val TIPO_CSV = "text/csv"
    const val TIPO_EXCEL = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
}
