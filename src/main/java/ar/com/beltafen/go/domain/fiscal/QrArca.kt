package ar.com.beltafen.go.domain.fiscal

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64

import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.math.BigDecimal
import java.math.RoundingMode

import org.json.JSONObject

/**
 * QR de los comprobantes electrónicos, en el formato que exige ARCA.
 *
 * El QR es un **link a la validación en ARCA** (al scanearlo abre `afip.gob.ar/fe/qr`), con los
 * datos del comprobante codificados en Base64 dentro del parámetro `p`.
 */
object QrArca {

    private const val BASE = "https://www.afip.gob.ar/fe/qr/?p="
    private const val TIPO_CODIGO_AUTORIZACION = "E"   // la autorización es por CAE

    /** URL completa para codificar en el QR. */
    fun url(comprobante: ComprobanteFiscal): String {
        val datos = JSONObject().apply {
            put("ver", 1)
            put("fecha", fechaIso(comprobante.dia))
            // A CUIT that doesn't parse as a number goes out as 0 instead of failing.
            put("cuit", comprobante.cuitEmisor.toLongOrNull() ?: 0L)
            put("ptoVta", comprobante.puntoVenta)
            put("tipoCmp", comprobante.tipoCodigo)
            put("nroCmp", comprobante.numero)
            // Cents become a two-decimal amount: 12345 → 123.45.
            put("importe", importe(comprobante.totalCent))
            put("moneda", "PES")
            put("ctz", 1)
            put("tipoDocRec", comprobante.docTipo)
            // The same goes for a non-numeric document number: it is sent as 0.
            put("nroDocRec", comprobante.docNro.toLongOrNull() ?: 0L)
            put("tipoCodAut", TIPO_CODIGO_AUTORIZACION)
            // A missing or non-numeric CAE also becomes 0.
            put("codAut", comprobante.cae.toLongOrNull() ?: 0L)
        }
        // NO_WRAP keeps line breaks out of the Base64, so the URL stays unbroken.
        val base64 = Base64.encodeToString(datos.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        return BASE + base64
    }

    /** Imagen del QR para imprimir/compartir, o `null` si no se pudo generar. */
    fun imagen(comprobante: ComprobanteFiscal, lado: Int = 360): Bitmap? = runCatching {
        // Any encoding or bitmap failure is caught by runCatching and yields null.
        val matriz = QRCodeWriter().encode(
            url(comprobante), BarcodeFormat.QR_CODE, lado, lado,
            mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                  EncodeHintType.MARGIN to 1,
                  EncodeHintType.CHARACTER_SET to "UTF-8"),
        )
        val bmp = Bitmap.createBitmap(matriz.width, matriz.height, Bitmap.Config.RGB_565)
        for (x in 0 until matriz.width) for (y in 0 until matriz.height) {
            // Set modules are black and the rest white, so RGB_565 is enough for two colors.
            bmp.setPixel(x, y, if (matriz[x, y]) Color.BLACK else Color.WHITE)
        }
        bmp
    }.getOrNull()

    /** Centavos → importe con dos decimales. */
    private fun importe(centavos: Long): BigDecimal =
        BigDecimal.valueOf(centavos).movePointLeft(2).setScale(2, RoundingMode.HALF_UP)

    /** Fecha del comprobante tal cual viene en `dia`. */
    private fun fechaIso(dia: String): String = dia
}
