// Ayuda de prueba (no es parte de la app): inventa en esta máquina un certificado y su clave RSA
// como los de ARCA (sujeto con "SERIALNUMBER=CUIT ..."), con el keytool del JDK. Deja el .p12 y
// también el certificado y la clave en PEM, para las dos formas de carga de la app.
package ar.com.beltafen.go.stubs

import java.io.File
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Base64

class CertificadoPrueba(val p12: File, val contrasena: String, val certificadoPem: File, val clavePem: File) {

    companion object {
        fun crear(carpeta: File, cuit: String, contrasena: String = "prueba123"): CertificadoPrueba {
            carpeta.mkdirs()
            val p12 = File(carpeta, "arca-$cuit.p12").apply { delete() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val proceso = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "arca", "-keyalg", "RSA", "-keysize", "2048",
                "-sigalg", "SHA256withRSA", "-validity", "30",
                "-dname", "CN=beltafen-prueba, O=Prueba, SERIALNUMBER=CUIT $cuit, C=AR",
                "-storetype", "PKCS12", "-keystore", p12.path,
                "-storepass", contrasena, "-keypass", contrasena,
            ).redirectErrorStream(true).start()
            val salida = proceso.inputStream.readBytes().toString(Charsets.UTF_8)
            check(proceso.waitFor() == 0) { "keytool falló: $salida" }

            val almacen = KeyStore.getInstance("PKCS12")
            p12.inputStream().use { almacen.load(it, contrasena.toCharArray()) }
            val certificado = almacen.getCertificate("arca")
            val clave = almacen.getKey("arca", contrasena.toCharArray()) as PrivateKey
            val certificadoPem = File(carpeta, "arca-$cuit.crt").apply { writeText(pem("CERTIFICATE", certificado.encoded)) }
            val clavePem = File(carpeta, "arca-$cuit.key").apply { writeText(pem("PRIVATE KEY", clave.encoded)) }
            return CertificadoPrueba(p12, contrasena, certificadoPem, clavePem)
        }

        private fun pem(etiqueta: String, der: ByteArray) =
            "-----BEGIN $etiqueta-----\n" +
                Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(der) +
                "\n-----END $etiqueta-----\n"
    }
}
