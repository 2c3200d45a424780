/*
 * Keeps one certificate and private key per ARCA environment as a PKCS12 file in the app's private
 * files folder, locked with a random password that is held in AlmacenSeguro. guardar writes the
 * file and then stores its password under a key built from the environment name. leer needs both
 * the file and the password, and returns null if either is missing or the file cannot be loaded.
 * borrar removes both.
 */
package ar.com.beltafen.go.domain.fiscal

import android.content.Context
import android.util.Base64
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.licencia.AlmacenSeguro
import java.io.File
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.X509Certificate

/**
 * Guarda por ambiente el par certificado + clave privada como un archivo
 * PKCS12, protegido con una contraseña al azar que se guarda en el almacén
 * seguro.
 */
class AlmacenCertificados(contexto: Context) {

    private val app = contexto.applicationContext
    private val secretos = AlmacenSeguro(app, ARCHIVO_PREFS, ALIAS_CLAVE)

    private fun archivo(ambiente: AmbienteArca): File {
        // mkdirs runs on every call so that guardar can write on first use; its result is ignored
        // because the folder may already exist.
        val carpeta = File(app.filesDir, CARPETA).apply { mkdirs() }
        return File(carpeta, "cert-${ambiente.name}.p12")
    }

    fun hay(ambiente: AmbienteArca): Boolean = archivo(ambiente).exists()

    /**
     * Each save makes a new password and overwrites that environment's file. The secret is saved
     * only after store returns, and any exception becomes an error Resultado.
     */
    fun guardar(ambiente: AmbienteArca, credencial: CredencialFiscal): Resultado<Unit> {
        return try {
            val contrasena = contrasenaNueva()
            val almacen = KeyStore.getInstance("PKCS12")
            // Loading null creates an empty keystore; the same password protects both the key
            // entry and the whole file.
            almacen.load(null, contrasena.toCharArray())
            almacen.setKeyEntry(
                ALIAS_ENTRADA,
                credencial.clave,
                contrasena.toCharArray(),
                arrayOf(credencial.certificado),
            )
            archivo(ambiente).outputStream().use { almacen.store(it, contrasena.toCharArray()) }
            secretos.guardar(claveContrasena(ambiente), contrasena)
            ok(Unit)
        } catch (e: Exception) {
            error("No se pudo guardar el certificado: ${e.message ?: "error desconocido"}")
        }
    }

    /** El par guardado, o null si no hay o no se puede leer. */
    fun leer(ambiente: AmbienteArca): CredencialFiscal? {
        val archivo = archivo(ambiente)
        if (!archivo.exists()) return null
        // Without its password the file cannot be opened, so a missing secret is treated like a
        // missing file.
        val contrasena = secretos.leer(claveContrasena(ambiente)) ?: return null
        // A wrong password, a corrupt file or a failed cast all turn into null here.
        return runCatching {
            val almacen = KeyStore.getInstance("PKCS12")
            archivo.inputStream().use { almacen.load(it, contrasena.toCharArray()) }
            val clave = almacen.getKey(ALIAS_ENTRADA, contrasena.toCharArray()) as PrivateKey
            val certificado = almacen.getCertificate(ALIAS_ENTRADA) as X509Certificate
            CredencialFiscal(certificado, clave)
        }.getOrNull()
    }

    fun datos(ambiente: AmbienteArca): DatosCertificado? = leer(ambiente)?.datos

    fun borrar(ambiente: AmbienteArca) {
        // Delete failures are swallowed so that the password is still erased.
        runCatching { archivo(ambiente).delete() }
        secretos.borrar(claveContrasena(ambiente))
    }

    val cifrado: Boolean get() = secretos.cifrado

    private fun contrasenaNueva(): String {
        // 32 random bytes encoded as Base64 without line breaks give a 44-character string.
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * For example, PRODUCCION gives "cert_PRODUCCION", next to the file "cert-PRODUCCION.p12".
     */
    private fun claveContrasena(ambiente: AmbienteArca) = "cert_${ambiente.name}"

    private companion object {
        const val CARPETA = "fiscal"
        const val ARCHIVO_PREFS = "beltafen_go_fiscal"
        const val ALIAS_CLAVE = "beltafen_go_fiscal_v1"
        const val ALIAS_ENTRADA = "arca"
    }
}
