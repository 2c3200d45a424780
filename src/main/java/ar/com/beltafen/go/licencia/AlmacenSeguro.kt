/*
 * Stores short strings in private SharedPreferences. Each value gets one of two tags: "c1:"
 * followed by Base64 of the IV and the AES-GCM ciphertext, or "p1:" followed by the plain text.
 * The Keystore key is looked up or created lazily, once per instance. If that fails, every write
 * falls back to plain text. Reads reverse the tagging, and an encrypted value that cannot be
 * decrypted reads as null.
 */
package ar.com.beltafen.go.licencia

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Guarda datos livianos de licencia en SharedPreferences cifradas mediante una
 * clave AES-GCM protegida por Android Keystore. Si no hay clave disponible,
 * guarda el valor en texto plano con prefijo.
 */
class AlmacenSeguro(
    contexto: Context,
    archivo: String = ARCHIVO,
    private val aliasClave: String = ALIAS_CACHE,
) {

    private val prefs = contexto.applicationContext.getSharedPreferences(archivo, Context.MODE_PRIVATE)
    /**
     * Any failure while getting the key is stored as null, and this instance stays in plain mode
     * for its whole lifetime.
     */
    private val clave by lazy { runCatching { obtenerOCrearClave() }.getOrNull() }

    val cifrado: Boolean get() = clave != null

    fun leer(nombre: String): String? {
        val guardado = prefs.getString(nombre, null) ?: return null
        // A value without the "c1:" prefix is treated as plain. The "p1:" prefix is stripped, and
        // a value with neither prefix is returned unchanged.
        if (!guardado.startsWith(PREFIJO_CIFRADO)) return guardado.removePrefix(PREFIJO_PLANO)
        // An encrypted value with no usable key reads as null, not as garbage.
        val secreta = clave ?: return null
        return runCatching {
            val crudo = Base64.decode(guardado.removePrefix(PREFIJO_CIFRADO), Base64.NO_WRAP)
            // The data must hold the 12-byte IV plus at least one byte.
            require(crudo.size > LARGO_IV)
            val iv = crudo.copyOfRange(0, LARGO_IV)
            val cifra = crudo.copyOfRange(LARGO_IV, crudo.size)
            val cipher = Cipher.getInstance(TRANSFORMACION)
            // The 128-bit authentication tag is checked in doFinal, so altered data throws there
            // and becomes null.
            cipher.init(Cipher.DECRYPT_MODE, secreta, GCMParameterSpec(128, iv))
            String(cipher.doFinal(cifra), Charsets.UTF_8)
        }.getOrNull()
    }

    fun guardar(nombre: String, valor: String) {
        prefs.edit().putString(nombre, codificar(valor)).apply()
    }

    fun contiene(nombre: String): Boolean = prefs.contains(nombre)

    /** Guarda de forma sincrónica; lanza si no se pudo confirmar la escritura. */
    fun guardarConfirmado(nombre: String, valor: String) {
        // commit blocks and returns false on failure, which check turns into an
        // IllegalStateException. guardar, by contrast, uses apply and reports nothing.
        check(prefs.edit().putString(nombre, codificar(valor)).commit()) {
            "No se pudo guardar el período de demostración."
        }
    }

    private fun codificar(valor: String): String {
        val secreta = clave ?: return PREFIJO_PLANO + valor
        return runCatching {
            val cipher = Cipher.getInstance(TRANSFORMACION)
            // No IV is passed in, so the cipher generates one, and it is stored ahead of the
            // ciphertext for leer to split off.
            cipher.init(Cipher.ENCRYPT_MODE, secreta)
            val cifra = cipher.doFinal(valor.toByteArray(Charsets.UTF_8))
            PREFIJO_CIFRADO + Base64.encodeToString(cipher.iv + cifra, Base64.NO_WRAP)
        }.getOrElse { PREFIJO_PLANO + valor }
    }

    fun borrar(nombre: String) {
        prefs.edit().remove(nombre).apply()
    }

    private fun obtenerOCrearClave(): SecretKey {
        val store = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (store.getEntry(aliasClave, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }

        val generador = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        val especificacion = KeyGenParameterSpec.Builder(
            aliasClave,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()
        // The key is a 256-bit AES key for encryption and decryption, limited to GCM mode with no
        // padding.
        generador.init(especificacion)
        return generador.generateKey()
    }

    companion object {
        private const val ARCHIVO = "beltafen_go_licencia"
        private const val ALIAS_CACHE = "beltafen_go_cache_v1"
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val TRANSFORMACION = "AES/GCM/NoPadding"
        private const val LARGO_IV = 12
        private const val PREFIJO_CIFRADO = "c1:"
        private const val PREFIJO_PLANO = "p1:"
    }
}
