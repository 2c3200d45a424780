package ar.com.beltafen.go.licencia

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.UUID

/**
 * Identidad criptográfica estable de la app (DeviceId = SHA-256 de la clave pública).
 *
 * Prioridad al crear la clave: StrongBox → TEE/Keystore del hardware → software
 * (con el par de claves guardado en el almacén seguro). Cualquier fallo cae al
 * nivel siguiente y queda anotado en [ultimoError].
 *
 * Además define el installation_id (UUID sin guiones) y su código legible.
 */
class Identidad(
    private val contexto: Context,
    private val almacen: AlmacenSeguro,
) {
    /**
     * Both stay null until preparar succeeds. disponible needs both keys, while firmar only needs
     * privada.
     */
    private var privada: PrivateKey? = null
    private var publica: PublicKey? = null

    /** Nivel de protección real de la clave (informativo). */
    var origen: OrigenClave = OrigenClave.DESCONOCIDO
        private set

    /** Último error al cargar o crear la clave, para diagnóstico. */
    var ultimoError: String = ""
        private set

    val disponible: Boolean get() = privada != null && publica != null

    /** SHA-256 hex (64) de la clave pública X.509 — identidad única del equipo. */
    val deviceId: String
        get() {
            val pub = publica ?: return ""
            // SHA-256 gives 32 bytes, so hex yields 64 lowercase characters. The result is empty
            // when no key is loaded.
            val digest = MessageDigest.getInstance("SHA-256").digest(pub.encoded)
            return hex(digest)
        }

    val clavePublicaB64: String
        get() = publica?.let { Base64.encodeToString(it.encoded, Base64.NO_WRAP) } ?: ""

    /** installation_id: UUID en hex mayúscula sin guiones, creado una sola vez y guardado. */
    val installationId: String
        get() {
            val existente = almacen.leer(CLAVE_INSTALLATION_ID)
            if (!existente.isNullOrBlank()) return existente
            // The id is created on first read and stored. A missing or blank stored value is
            // replaced by a new 32-character uppercase hex id.
            val uuid = UUID.randomUUID().toString().replace("-", "").uppercase()
            val id = uuid
            almacen.guardar(CLAVE_INSTALLATION_ID, id)
            return id
        }

    /** Código corto para validación manual: TG-XXXX-XXXX-XXXX. */
    val codigoInstalacion: String
        get() = codigoDesde(deviceId)

    /** Android_ID informativo (NO es identidad confiable tras reset de fábrica). */
    val androidId: String
        get() = try {
            // The lookup may return null or throw; both cases give an empty string.
            Settings.Secure.getString(contexto.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (t: Throwable) {
            ""
        }

    /**
     * This order keeps the identity stable: an existing Keystore entry is reused before any new
     * key is made, and software is the last resort. Calling again after success does nothing.
     */
    fun preparar() {
        if (disponible) return
        if (cargarDeKeystore()) return
        if (crearEnKeystore()) return
        cargarOCrearPorSoftware()
    }

    /** Firma el texto (UTF-8) con SHA256withECDSA. Null si no hay clave o si falla la firma. */
    fun firmar(texto: String): String? {
        val priv = privada ?: return null
        return try {
            val sig = Signature.getInstance("SHA256withECDSA")
            sig.initSign(priv)
            sig.update(texto.toByteArray(Charsets.UTF_8))
            // Returns the DER-encoded ECDSA signature in Base64 without line breaks.
            Base64.encodeToString(sig.sign(), Base64.NO_WRAP)
        } catch (t: Throwable) {
            null
        }
    }

    private fun cargarDeKeystore(): Boolean = runCatching {
        val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // A missing alias returns false without touching ultimoError; only exceptions are
        // recorded.
        val entry = ks.getEntry(ALIAS_KEYSTORE, null) as? KeyStore.PrivateKeyEntry ?: return false
        privada = entry.privateKey
        publica = entry.certificate.publicKey
        origen = detectarOrigen(entry.privateKey)
        true
    }.getOrElse {
        ultimoError = it.message ?: ""
        false
    }

    private fun crearEnKeystore(): Boolean {
        // Intento 1: StrongBox (API 28+), si el hardware lo admite.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Without StrongBox hardware, generation throws and is caught, and creation falls
            // through to the normal Keystore. ultimoError keeps that message until a later success
            // clears it.
            if (generarEnKeystore(strongBox = true)) return true
        }
        // Intento 2: Keystore normal (TEE/secure element).
        return generarEnKeystore(strongBox = false)
    }

    private fun generarEnKeystore(strongBox: Boolean): Boolean = runCatching {
        val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore")
        val purposes = KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
        val b = KeyGenParameterSpec.Builder(ALIAS_KEYSTORE, purposes)
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256)
        if (strongBox && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            b.setIsStrongBoxBacked(true)
        }
        kpg.initialize(b.build())
        val par = kpg.generateKeyPair()
        privada = par.private
        publica = par.public
        // When StrongBox was requested and generation succeeded, the level is set without querying
        // KeyInfo.
        origen = if (strongBox) OrigenClave.STRONGBOX else detectarOrigen(par.private)
        ultimoError = ""
        true
    }.getOrElse {
        ultimoError = it.message ?: ""
        false
    }

    private fun detectarOrigen(clave: PrivateKey): OrigenClave = runCatching {
        val kf = KeyFactory.getInstance(clave.algorithm, "AndroidKeyStore")
        val info = kf.getKeySpec(clave, KeyInfo::class.java)
        // Before API 31, KeyInfo cannot tell StrongBox from TEE, so both report HARDWARE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            when (info.securityLevel) {
                KeyProperties.SECURITY_LEVEL_STRONGBOX -> OrigenClave.STRONGBOX
                KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT -> OrigenClave.HARDWARE
                KeyProperties.SECURITY_LEVEL_SOFTWARE -> OrigenClave.SOFTWARE
                else -> OrigenClave.DESCONOCIDO
            }
        } else {
            @Suppress("DEPRECATION")
            if (info.isInsideSecureHardware) OrigenClave.HARDWARE else OrigenClave.SOFTWARE
        }
    }.getOrDefault(OrigenClave.DESCONOCIDO)

    /** Respaldo por software: par de claves guardado en el almacén seguro. */
    private fun cargarOCrearPorSoftware() {
        val privB64 = almacen.leer(CLAVE_SW_PRIVADA)
        val pubB64 = almacen.leer(CLAVE_SW_PUBLICA)
        // The stored pair is used only when both halves are stored. If either fails to decode, the
        // code falls through and generates and saves a new pair, which changes deviceId.
        if (!privB64.isNullOrBlank() && !pubB64.isNullOrBlank()) {
            runCatching {
                val kf = KeyFactory.getInstance("EC")
                privada = kf.generatePrivate(PKCS8EncodedKeySpec(Base64.decode(privB64, Base64.NO_WRAP)))
                publica = kf.generatePublic(X509EncodedKeySpec(Base64.decode(pubB64, Base64.NO_WRAP)))
                origen = OrigenClave.SOFTWARE
                // Returns from cargarOCrearPorSoftware itself, skipping generation.
                return
            }
        }
        runCatching {
            val kpg = KeyPairGenerator.getInstance("EC")
            kpg.initialize(ECGenParameterSpec("secp256r1"))
            val par = kpg.generateKeyPair()
            // Both halves are saved before the fields are set, so the same pair reloads on the
            // next start. If saving throws, no key is loaded.
            almacen.guardar(CLAVE_SW_PRIVADA, Base64.encodeToString(par.private.encoded, Base64.NO_WRAP))
            almacen.guardar(CLAVE_SW_PUBLICA, Base64.encodeToString(par.public.encoded, Base64.NO_WRAP))
            privada = par.private
            publica = par.public
            origen = OrigenClave.SOFTWARE
            ultimoError = ""
        }.onFailure {
            ultimoError = it.message ?: ""
        }
    }

    companion object {
        private const val ALIAS_KEYSTORE = "beltafen_go_device_v1"
        private const val CLAVE_SW_PRIVADA = "sw_private"
        private const val CLAVE_SW_PUBLICA = "sw_public"
        private const val CLAVE_INSTALLATION_ID = "installation_id"

        /** Código legible a partir de un DeviceId. */
        fun codigoDesde(deviceId: String): String {
            // Needs 12 hex characters, so an empty deviceId (no key) gives an empty code. Example:
            // "a1b2c3d4e5f6…" gives "TG-A1B2-C3D4-E5F6".
            if (deviceId.length < 12) return ""
            val h = deviceId.substring(0, 12).uppercase()
            return "TG-${h.substring(0, 4)}-${h.substring(4, 8)}-${h.substring(8, 12)}"
        }

        fun hex(bytes: ByteArray): String {
            val sb = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                // The mask maps negative bytes to 0..255 so indexing works; 0xAF (-81) gives "af".
                val v = b.toInt() and 0xFF
                sb.append("0123456789abcdef"[v ushr 4])
                sb.append("0123456789abcdef"[v and 0x0F])
            }
            return sb.toString()
        }
    }
}
