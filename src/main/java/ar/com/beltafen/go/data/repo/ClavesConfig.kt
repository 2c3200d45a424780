/*
 * Collects string key constants, one for each field of ComercioConfig, grouped by business data,
 * currency, point of sale, stock, appearance and home layout.
 */
package ar.com.beltafen.go.data.repo

object ClavesConfig {
    const val COMERCIO_NOMBRE = "comercio_nombre"
    const val COMERCIO_RAZON = "comercio_razon_social"
    const val COMERCIO_DIRECCION = "comercio_direccion"
    const val COMERCIO_TELEFONO = "comercio_telefono"
    const val COMERCIO_CUIT = "comercio_cuit"
    const val COMERCIO_LOGO = "comercio_logo"

    const val MONEDA_SIMBOLO = "moneda_simbolo"
    const val MONEDA_CODIGO = "moneda_codigo"

    const val PUNTO_VENTA = "punto_venta"
    const val PIE_COMPROBANTE = "pie_comprobante"

    const val STOCK_MINIMO_DEFECTO = "stock_minimo_defecto"
    const val PERMITIR_STOCK_NEGATIVO = "permitir_stock_negativo"

    /**
     * These two keys pair with the tema and paleta fields, whose defaults match Apariencia's modo
     * and paleta.
     */
    const val TEMA = "tema"
    const val PALETA = "paleta"

    const val DISENO_INICIO = "diseno_inicio"

    const val MOSTRAR_STOCK_EN_VENTA = "mostrar_stock_en_venta"
}
