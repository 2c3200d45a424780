package ar.com.beltafen.go.ui.nav

/** Destinos de la app. */
object Rutas {
    const val CONFIG = "config"
    const val APARIENCIA = "config/apariencia"
    const val RESPALDO = "config/respaldo"
    const val IMPORTAR = "config/importar"
    const val RESET_CATALOGO = "config/vaciar-catalogo"
    const val MASIVA = "masiva"
    const val FACTURACION = "config/facturacion"
    const val MEDIOS_PAGO = "config/medios"
    const val GUIA = "guia"
    const val LICENCIA = "licencia"

    /** Pantalla completa del menú. */
    const val MENU = "menu"

    /** Panel de control. */
    const val PANEL = "panel"

    const val VENTAS = "ventas"
    const val VENTA = "venta"

    /** Comprobante de una venta; lleva el id de la venta. */
    const val COMPROBANTE = "comprobante/{ventaId}"
    /**
     * Must build the same path as COMPROBANTE with the id in place of {ventaId}; for example,
     * comprobante(42) gives "comprobante/42".
     */
    fun comprobante(ventaId: Long) = "comprobante/$ventaId"
    const val ARTICULOS = "articulos"
    const val MARCAS = "marcas"
    const val RUBROS = "rubros"
    const val REPOSICION = "reposicion"
    const val ARTICULO = "articulo/{id}"
    const val CLIENTES = "clientes"
    const val CLIENTE = "cliente/{id}"
    const val CUENTAS = "cuentas"
    const val CUENTA = "cuenta/{clienteId}"
    const val RECIBO = "recibo/{clienteId}"
    const val CAJA = "caja"
    const val STOCK = "stock"
    const val MOVIMIENTOS_STOCK = "stock/movimientos"
    const val REPORTES = "reportes"
    const val EXPORTAR = "reportes/exportar"

    /**
     * Each builder repeats the prefix of its pattern constant above. Changing one without the
     * other makes the built path stop matching the pattern.
     */
    fun articulo(id: Long) = "articulo/$id"
    fun cliente(id: Long) = "cliente/$id"
    fun cuenta(clienteId: Long) = "cuenta/$clienteId"
    fun recibo(clienteId: Long) = "recibo/$clienteId"

    // ---- Facturación / fiscal ----
    /** Lista de comprobantes fiscales emitidos. */
    const val COMPROBANTES_FISCALES = "facturacion/comprobantes"

    /** Emitir el comprobante fiscal de una venta; lleva el id de la venta. */
    const val FACTURAR_VENTA = "facturacion/emitir/{ventaId}"

    /** Ver un comprobante fiscal ya emitido. */
    const val COMPROBANTE_FISCAL = "facturacion/comprobante/{id}"

    /** Libro IVA. */
    const val LIBRO_IVA = "facturacion/libro-iva"

    /**
     * Same pairing rule applies here. facturarVenta and comprobanteFiscal must keep the prefixes
     * of FACTURAR_VENTA and COMPROBANTE_FISCAL.
     */
    fun facturarVenta(ventaId: Long) = "facturacion/emitir/$ventaId"

    fun comprobanteFiscal(id: Long) = "facturacion/comprobante/$id"
}
