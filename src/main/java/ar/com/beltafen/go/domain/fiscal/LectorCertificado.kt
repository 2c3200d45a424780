package ar.com.beltafen.go.domain.fiscal

import android.util.Base64

import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok

import java.io.ByteArrayInputStream
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Collections

import javax.crypto.Cipher
import javax.crypto.EncryptedPrivateKeyInfo
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Acepta el certificado fiscal en cualquiera de sus dos presentaciones:
 * - el PKCS#12 (.p12 / .pfx): certificado y clave juntos;
 *
 * - el PEM suelto: el certificado .crt/.pem y la clave privada .key/.pem por separado.
 */
object LectorCertificado {

    // ─── PKCS#12 ────────────────────────────────────────────────────────────────

    /**
     * Extrae certificado + clave privada de un PKCS#12 con su contraseña.
     */
    fun desdePkcs12(contenido: ByteArray, contrasena: String): Resultado<CredencialFiscal> =
        try {
            val almacen = KeyStore.getInstance("PKCS12")
            almacen.load(ByteArrayInputStream(contenido), contrasena.toCharArray())

            // Se toma el primer alias que tenga una clave privada.
            val alias = Collections.list(almacen.aliases()).firstOrNull { almacen.isKeyEntry(it) }
                ?: return error("El archivo no tiene ninguna clave privada adentro.")

            // The entry's key is read with the same password as the store, so a file whose key has
            // a different password fails here and ends in the generic message.
            val clave = almacen.getKey(alias, contrasena.toCharArray()) as? PrivateKey
                ?: return error("No se pudo leer la clave privada del archivo.")
            val certificado = almacen.getCertificate(alias) as? X509Certificate
                ?: return error("El archivo no tiene el certificado.")

            verificarPar(certificado, clave)
        } catch (e: Exception) {
            // Contraseña errónea y archivo corrupto dan el mismo mensaje.
            error("No se pudo abrir el archivo. Revisá la contraseña y que sea un certificado .p12 o .pfx.")
        }

    // ─── Reconocimiento de archivo ──────────────────────────────────────────────

    fun reconocer(contenido: ByteArray): TipoArchivoCertificado {
        val texto = runCatching { contenido.toString(Charsets.UTF_8) }.getOrDefault("")
        if (texto.contains("BEGIN CERTIFICATE")) {
            // This also matches the RSA and ENCRYPTED key labels, since both contain "PRIVATE
            // KEY".
            return if (texto.contains("PRIVATE KEY")) {
                TipoArchivoCertificado.CERTIFICADO_CON_CLAVE
            } else {
                TipoArchivoCertificado.CERTIFICADO
            }
        }
        // DER: se distingue parseando como certificado.
        val esCertificado = runCatching {
            val fabrica = CertificateFactory.getInstance("X.509")
            fabrica.generateCertificate(ByteArrayInputStream(contenido))
        }.isSuccess
        // This check must run before the 0x30 test below, because a DER certificate also starts
        // with 0x30 and would otherwise be reported as PKCS#12.
        if (esCertificado) return TipoArchivoCertificado.CERTIFICADO
        // Secuencia ASN.1 DER arrancando en 0x30: es un contenedor PKCS#12.
        if (contenido.isNotEmpty() && contenido[0] == 0x30.toByte()) {
            return TipoArchivoCertificado.PKCS12
        }
        return TipoArchivoCertificado.DESCONOCIDO
    }

    /** Dice si el archivo trae una clave privada cifrada, que pide contraseña. */
    fun claveProtegida(contenido: ByteArray): Boolean =
        runCatching { contenido.toString(Charsets.UTF_8) }.getOrDefault("").contains("ENCRYPTED PRIVATE KEY")

    // ─── PEM: certificado y clave por separado ──────────────────────────────────

    /**
     * Combina el certificado y la clave privada. La clave tiene que venir en PEM
     * (cifrada o no).
     */
    fun desdeCertificadoYClave(
        certificado: ByteArray,
        clave: ByteArray,
        contrasena: String?,
    ): Resultado<CredencialFiscal> =
        try {
            val fabrica = CertificateFactory.getInstance("X.509")
            // Only the first certificate in the input is read. A cast failure on the next line
            // reaches the same catch.
            val certificados = fabrica.generateCertificate(ByteArrayInputStream(certificado))
            val cert = certificados as X509Certificate

            // An Error from reading the key is returned as it is; only thrown exceptions fall to
            // the certificate message below.
            val privada = when (val r = leerClavePem(clave.toString(Charsets.UTF_8), contrasena)) {
                is Resultado.Ok -> r.valor
                is Resultado.Error -> return r
            }
            verificarPar(cert, privada)
        } catch (e: Exception) {
            error("Ese archivo no es un certificado. Tiene que ser el .crt que bajaste de ARCA.")
        }

    // ─── Clave privada en PEM ───────────────────────────────────────────────────

    private fun leerClavePem(pem: String, contrasena: String?): Resultado<PrivateKey> {
        // Only RSA keys are built, so a PKCS#8 key of another type fails with the
        // unreadable-format message.
        val factory = KeyFactory.getInstance("RSA")

        // Clave cifrada (PKCS#8): se descifra con la contraseña.
        val cifrada = bloquePem(pem, "ENCRYPTED PRIVATE KEY")
        if (cifrada != null) {
            // An empty password is treated the same as a missing one.
            if (contrasena.isNullOrEmpty()) {
                return error("La clave está protegida: escribí la contraseña.")
            }
            return try {
                // The PBE algorithm comes from the file itself. If the platform cannot provide it,
                // the exception is caught below.
                val info = EncryptedPrivateKeyInfo(cifrada)
                val secreta = SecretKeyFactory.getInstance(info.algName)
                    .generateSecret(PBEKeySpec(contrasena.toCharArray()))
                val cifrador = Cipher.getInstance(info.algName)
                cifrador.init(Cipher.DECRYPT_MODE, secreta, info.algParameters)
                ok(factory.generatePrivate(info.getKeySpec(cifrador)))
            } catch (e: Exception) {
                error("No se pudo descifrar la clave. Revisá la contraseña, o convertila a .p12 con OpenSSL.")
            }
        }

        // Clave sin cifrar en PKCS#8: `BEGIN PRIVATE KEY`.
        bloquePem(pem, "PRIVATE KEY")?.let { der ->
            return runCatching { ok(factory.generatePrivate(PKCS8EncodedKeySpec(der))) }
                .getOrElse { error("La clave privada no tiene un formato que se pueda leer.") }
        }

        // Formato PKCS#1 (`BEGIN RSA PRIVATE KEY`): hay que envolverlo en PKCS#8.
        bloquePem(pem, "RSA PRIVATE KEY")?.let { pkcs1 ->
            return runCatching {
                val pkcs8 = envolverPkcs1(pkcs1)
                ok(factory.generatePrivate(PKCS8EncodedKeySpec(pkcs8)))
            }.getOrElse { error("La clave privada no tiene un formato que se pueda leer.") }
        }

        return error("No se encontró la clave privada. Tiene que empezar con BEGIN PRIVATE KEY.")
    }

    /**
     * Envuelve una clave en formato PKCS#1 dentro de un PrivateKeyInfo (PKCS#8):
     * PrivateKeyInfo ::= SEQUENCE { version, privateKeyAlgorithm, privateKey }.
     */
    private fun envolverPkcs1(pkcs1: ByteArray): ByteArray = Der.secuencia(
        Der.entero(0L),
        Der.algoritmo("1.2.840.113549.1.1.1"),
        Der.octetos(pkcs1),
    )

    /** Decodifica el cuerpo base64 de un bloque PEM con la etiqueta dada; null si falta o no es base64. */
    internal fun bloquePem(texto: String, etiqueta: String): ByteArray? {
        // The labels include the dashes, so "PRIVATE KEY" never matches the ENCRYPTED or RSA
        // blocks. The lazy match takes only the first block with that label.
        val cuerpo = Regex(
            "-----BEGIN $etiqueta-----(.*?)-----END $etiqueta-----",
            RegexOption.DOT_MATCHES_ALL,
        ).find(texto)?.groupValues?.get(1) ?: return null
        // Line breaks inside the body are removed before decoding. Invalid base64 throws, and that
        // becomes null.
        return runCatching { Base64.decode(cuerpo.replace(Regex("\\s"), ""), Base64.DEFAULT) }.getOrNull()
    }

    // ─── Verificación ───────────────────────────────────────────────────────────

    /**
     * Firma un texto con la clave y lo verifica con la pública del certificado,
     * para saber que las dos forman un par.
     */
    private fun verificarPar(
        certificado: X509Certificate,
        clave: PrivateKey,
    ): Resultado<CredencialFiscal> {
        // Any fixed bytes would work here, because only the pairing is tested.
        val texto = "BELTAFEN GO".toByteArray(Charsets.UTF_8)
        val firma = runCatching {
            val firmador = Signature.getInstance("SHA256withRSA")
            firmador.initSign(clave)
            firmador.update(texto)
            firmador.sign()
        }.getOrElse { return error("La clave privada no sirve para firmar. Tiene que ser una clave RSA.") }

        // An exception during verification counts as a mismatch, not as a separate error.
        val verificado = runCatching {
            val verificador = Signature.getInstance("SHA256withRSA")
            verificador.initVerify(certificado.publicKey)
            verificador.update(texto)
            verificador.verify(firma)
        }.getOrDefault(false)

        if (!verificado) {
            return error("La clave privada no corresponde a este certificado.")
        }
        return ok(CredencialFiscal(certificado, clave))
    }
}
