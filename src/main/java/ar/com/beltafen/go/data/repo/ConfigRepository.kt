/*
 * Converts between flat key/value configuration rows from ConfigDao and a typed ComercioConfig,
 * and derives appearance preferences from the same rows. Reads turn the rows into a map from clave
 * to valor, so a repeated key keeps its last value. Each field then falls back to a default when
 * its key is absent. The flow versions rebuild the model on every emission of the DAO's flow.
 */
package ar.com.beltafen.go.data.repo

import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.data.db.dao.ConfigDao
import ar.com.beltafen.go.data.db.entity.Configuracion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Configuración del comercio y preferencias de apariencia (clave/valor).
 */
class ConfigRepository(private val dao: ConfigDao) {

    /** Configuración del comercio reactiva, ya parseada al modelo tipado. */
    fun observarComercio(): Flow<ComercioConfig> =
        dao.observarTodo().map { armar(it.associate { c -> c.clave to c.valor }) }

    /** Configuración del comercio (one-shot), ya parseada. */
    suspend fun comercio(): ComercioConfig = armar(dao.todo().associate { it.clave to it.valor })

    /** Guarda la configuración tipada bajo las claves canónicas. */
    suspend fun guardar(c: ComercioConfig) {
        // Writes fourteen rows in one guardarTodo call. tema and paleta are not among them,
        // although armar reads both. stockMinimoDefecto is stored with Double.toString, so 5.0 is
        // saved as "5.0" and read back through Dinero.parsearDecimal.
        dao.guardarTodo(
            listOf(
                Configuracion("comercio_nombre", c.nombre),
                Configuracion("comercio_razon_social", c.razonSocial),
                Configuracion("comercio_direccion", c.direccion),
                Configuracion("comercio_telefono", c.telefono),
                Configuracion("comercio_cuit", c.cuit),
                Configuracion("comercio_logo", c.logoRuta),
                Configuracion("moneda_simbolo", c.monedaSimbolo),
                Configuracion("moneda_codigo", c.monedaCodigo),
                Configuracion("punto_venta", c.puntoVenta),
                Configuracion("stock_minimo_defecto", c.stockMinimoDefecto.toString()),
                Configuracion("permitir_stock_negativo", c.permitirStockNegativo.aTexto()),
                Configuracion("diseno_inicio", c.disenoInicio),
                Configuracion("pie_comprobante", c.pieComprobante),
                Configuracion("mostrar_stock_en_venta", c.mostrarStockEnVenta.aTexto()),
            ),
        )
    }

    /**
     * Writes one row under any key, including keys that armar never reads. Within this class it is
     * the only method that can write tema or paleta.
     */
    suspend fun guardarValor(clave: String, valor: String) {
        dao.guardar(Configuracion(clave, valor))
    }

    /**
     * Unlike armar, it applies no default and returns the DAO's result as it is.
     */
    suspend fun valor(clave: String): String? = dao.valor(clave)

    /** Preferencias de apariencia, reactivas. */
    fun observarApariencia(): Flow<Apariencia> =
        dao.observarTodo().map { lista ->
            val m = lista.associate { it.clave to it.valor }
            // These defaults are the same as armar's, so a missing key gives "sistema" and
            // "beltafen" in both Apariencia and ComercioConfig.
            Apariencia(modo = m["tema"] ?: "sistema", paleta = m["paleta"] ?: "beltafen")
        }

    /** Arma el modelo tipado; el stock mínimo se parsea con Dinero.parsearDecimal. */
    private fun armar(m: Map<String, String>): ComercioConfig = ComercioConfig(
        nombre = m["comercio_nombre"] ?: "Mi comercio",
        razonSocial = m["comercio_razon_social"] ?: "",
        direccion = m["comercio_direccion"] ?: "",
        telefono = m["comercio_telefono"] ?: "",
        cuit = m["comercio_cuit"] ?: "",
        logoRuta = m["comercio_logo"] ?: "",
        monedaSimbolo = m["moneda_simbolo"] ?: "$",
        monedaCodigo = m["moneda_codigo"] ?: "ARS",
        puntoVenta = m["punto_venta"] ?: "0001",
        stockMinimoDefecto = m["stock_minimo_defecto"]
            ?.let { Dinero.parsearDecimal(it)?.toDouble() } ?: 0.0,
        permitirStockNegativo = (m["permitir_stock_negativo"] ?: "1") == "1",
        tema = m["tema"] ?: "sistema",
        paleta = m["paleta"] ?: "beltafen",
        disenoInicio = m["diseno_inicio"] ?: "equilibrado",
        pieComprobante = m["pie_comprobante"] ?: "",
        mostrarStockEnVenta = (m["mostrar_stock_en_venta"] ?: "1") == "1",
    )
}

/**
 * armar treats only exactly "1" as true. Any other stored text reads as false, while a missing key
 * reads as true.
 */
private fun Boolean.aTexto() = if (this) "1" else "0"
