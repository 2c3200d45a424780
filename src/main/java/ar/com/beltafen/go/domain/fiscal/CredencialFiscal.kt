package ar.com.beltafen.go.domain.fiscal

import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/**
 * Credencial fiscal cargada: certificado, clave privada y un resumen legible.
 */
class CredencialFiscal(val certificado: X509Certificate, val clave: PrivateKey) {
    /**
     * Computed on first access only, so the certificate is read once per instance.
     */
    val datos: DatosCertificado by lazy {
        DatosCertificado(
            sujeto = nombreVisible(certificado.subjectX500Principal),
            emisor = nombreVisible(certificado.issuerX500Principal),
            desdeMillis = certificado.notBefore.time,
            hastaMillis = certificado.notAfter.time,
            cuit = cuitDe(certificado.subjectX500Principal),
            numeroSerie = certificado.serialNumber.toString(16).uppercase(),
        )
    }

    companion object {
        /** "CN=..." del nombre completo, para mostrar; si no hay CN, el nombre completo. */
        private fun nombreVisible(principal: X500Principal): String {
            // Only the first CN= match is used. A blank CN falls back to the full name.
            val nombre = principal.getName(X500Principal.RFC1779)
            return Regex("CN=([^,]+)").find(nombre)?.groupValues?.get(1)?.trim()?.takeIf { it.isNotBlank() } ?: nombre
        }

        /**
         * CUIT del titular del certificado. Se busca en el nombre en formato RFC2253 (con el OID
         * `2.5.4.5` nombrado como `SERIALNUMBER`); además se decodifican los valores en `#HEX` y,
         * como último recurso, se toma cualquier número de 11 dígitos suelto. Devuelve null si no hay CUIT.
         */
        internal fun cuitDe(principal: X500Principal): String? {
            // Mapping the OID gives serialNumber a keyword in the output, so a textual "CUIT
            // 20123456786" can match step 1 directly.
            val nombre = principal.getName(X500Principal.RFC2253, mapOf("2.5.4.5" to "SERIALNUMBER"))
            // 1) Forma con palabra clave.
            Regex("CUIT\\s*(\\d{11})").find(nombre)?.let { return it.groupValues[1] }
            // 2) Valores codificados en hex #…: los decodificamos.
            val decodificado = Regex("#([0-9a-fA-F]+)").findAll(nombre).joinToString(" ") { m ->
                runCatching {
                    val hex = m.groupValues[1]
                    // Each pair of hex digits becomes one byte, and an odd trailing digit is
                    // dropped. ISO-8859-1 maps every byte to a character, e.g. "3230" gives "20".
                    String(ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }, Charsets.ISO_8859_1)
                }.getOrDefault("")
            }
            // The same pattern runs again, now over the decoded values joined by spaces.
            Regex("CUIT\\s*(\\d{11})").find(decodificado)?.let { return it.groupValues[1] }
            // 3) Como último recurso, cualquier número de 11 dígitos suelto (no parte de uno más largo).
            Regex("(?<!\\d)(\\d{11})(?!\\d)").find(nombre)?.let { return it.groupValues[1] }
            // A CUIT found here is not checked against its verifier digit.
            return null
        }
    }
}
