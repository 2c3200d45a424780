package ar.com.beltafen.go.domain

import ar.com.beltafen.go.core.ReglaDeNegocio
import ar.com.beltafen.go.data.db.dao.NumeradorDao
import ar.com.beltafen.go.data.db.entity.Numerador

/**
 * Reparte números correlativos por clave.
 *
 * El número se consume al pedirlo.
 */
class Numeradores(private val dao: NumeradorDao) {

    /** Toma el siguiente número de la clave y lo avanza. */
    suspend fun siguiente(clave: String): String {
        // Ensures a row exists so the read below finds one for a new key.
        dao.crearSiFalta(Numerador(clave))
        val num = dao.porClave(clave)
            ?: throw ReglaDeNegocio("No se pudo leer el numerador de $clave.")
        dao.fijarProximo(clave, num.proximo + 1)
        // Returns the value read, not the stored one: proximo 7 at point "2" gives "0002-00000007"
        // and leaves 8.
        return formato(num.puntoVenta, num.proximo)
    }

    /** Mira el número que tocaría sin consumirlo. */
    suspend fun proximoSinConsumir(clave: String): String {
        // A missing key is not created; the preview falls back to 0001-00000001.
        val num = dao.porClave(clave)
            ?: return formato("0001", 1)
        return formato(num.puntoVenta, num.proximo)
    }

    companion object {
        /** 4 dígitos de punto de venta + guion + 8 del correlativo. */
        fun formato(puntoVenta: String, numero: Long): String =
            puntoVenta.padStart(4, '0') + "-" + numero.toString().padStart(8, '0')
    }
}
