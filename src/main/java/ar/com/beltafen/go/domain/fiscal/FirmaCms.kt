package ar.com.beltafen.go.domain.fiscal

import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.X509Certificate

/**
 * Firma CMS/PKCS#7 attached, mínima, sólo de firma (sin cifrado). Es DER armado a mano sobre
 * `Signature` + `MessageDigest`.
 *
 * Estructura (contentInfo):
 *
 * ```
 * SEQ {
 *   oid(signedData)                                    1.2.840.113549.1.7.2
 *   [0] SEQ {                                          SignedData
 *     INT(1)                                           version
 *     SET { SEQ { oid(sha256), NULL } }                digestAlgorithms
 *     SEQ {                                            encapContentInfo
 *       oid(data)                                      …1.7.1
 *       [0] OCTETSTRING(contenido)
 *     }
 *     [0] { certificado }                              certificates
 *     SET {                                            signerInfos
 *       SEQ {                                          SignerInfo
 *         INT(1)                                       version
 *         SEQ { emisor, INT(serie) }                   issuerAndSerialNumber
 *         SEQ { oid(sha256), NULL }                    digestAlgorithm
 *         [0] { atributos }                            signedAttrs
 *         SEQ { oid(rsa), NULL }                       signatureAlgorithm
 *         OCTETSTRING(firma)                           signature = sign(DER(attrs como SET))
 *       }
 *     }
 *   }
 * }
 * ```
 *
 * La trampa del CMS sobre attrs firmados: se firman con la etiqueta de SET (0x31) pero se
 * transmiten como `[0] IMPLICIT`; el verificador reconstruye el SET, así que para la firma se
 * arman con `conjunto(...)`, y después se reetiquetan a contexto.
 */
object FirmaCms {

    /**
     * momentoMillis becomes the signingTime attribute. With a fixed value, the same message,
     * certificate and key produce the same bytes. The whole message is embedded, so the output
     * grows with it.
     */
    fun firmar(
        mensaje: ByteArray,
        certificado: X509Certificate,
        clave: PrivateKey,
        momentoMillis: Long = System.currentTimeMillis(),
    ): ByteArray {
        // The messageDigest attribute must be the SHA-256 of exactly the bytes placed in the
        // encapsulated content, so both use the same array.
        val digest = MessageDigest.getInstance("SHA-256").digest(mensaje)

        // 1) Atributos firmados, en DER (dentro de SignerInfo se transmiten reetiquetados a [0]) —
        //    pero la firma se calcula sobre su forma de SET.
        val atributos = listOf(
            atributo(Der.Oids.ATRIBUTO_TIPO_CONTENIDO, Der.oid(Der.Oids.DATOS)),
            atributo(Der.Oids.ATRIBUTO_MOMENTO_FIRMA, Der.tiempoUtc(momentoMillis)),
            atributo(Der.Oids.ATRIBUTO_RESUMEN, Der.octetos(digest)),
        )

        // 2) Firma: DER de LOS MISMOS atributos como un SET genuino, ordenados por su codificación.
        val aFirmar = derDeAtributos(atributos)
        // The signature covers aFirmar in its SET form (tag 0x31). Verifiers rebuild that SET from
        // the [0] attributes, so signing the re-tagged bytes would fail verification.
        val firma = Signature.getInstance("SHA256withRSA").run {
            // The key must be an RSA private key matching the certificate's public key, because
            // the algorithm is fixed to SHA256withRSA.
            initSign(clave)
            update(aFirmar)
            sign()
        }

        // 3) SignerInfo.
        val signerInfo = Der.secuencia(
            Der.entero(1),
            Der.secuencia(certificado.issuerX500Principal.encoded, Der.entero(certificado.serialNumber)),
            Der.algoritmo(Der.Oids.SHA256),
            Der.reetiquetar(aFirmar, 0xA0), // [0] IMPLICIT: el verificador reconstruye el SET
            Der.algoritmo(Der.Oids.RSA),
            Der.octetos(firma),
        )

        // 4) SignedData.
        val signedData = Der.secuencia(
            Der.entero(1),
            Der.conjunto(Der.algoritmo(Der.Oids.SHA256)),
            Der.secuencia(
                Der.oid(Der.Oids.DATOS),
                Der.contexto(0, Der.octetos(mensaje)),
            ),
            Der.contexto(0, certificado.encoded),
            Der.conjunto(signerInfo),
        )

        // The outer ContentInfo wraps SignedData in explicit [0]. The result is raw DER bytes.
        return Der.secuencia(
            Der.oid(Der.Oids.DATOS_FIRMADOS),
            Der.contexto(0, signedData),
        )
    }

    /** Un atributo firmado como SEQ { oid, SET { valor } } en DER. */
    private fun atributo(oid: String, valor: ByteArray): ByteArray =
        Der.secuencia(Der.oid(oid), Der.conjunto(valor))

    /** Une atributos ya codificados en un SET válido: el DER manda que los elementos de un conjunto
     *  vayan ordenados por sus bytes codificados. */
    private fun derDeAtributos(atributos: List<ByteArray>): ByteArray =
        Der.conjunto(*atributos.sortedWith(ORDEN_DER).toTypedArray())

    // Orden canónico de conjuntos: bytes sin signo, len como desempate.
    private val ORDEN_DER = Comparator<ByteArray> { a, b ->
        val comunes = minOf(a.size, b.size)
        (0 until comunes)
            .firstNotNullOfOrNull { i ->
                ((a[i].toInt() and 0xFF) - (b[i].toInt() and 0xFF))
                    .takeIf { it != 0 }
            }
            ?: (a.size - b.size)
    }
}
