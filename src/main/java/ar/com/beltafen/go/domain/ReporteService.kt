/*
 * Gathers read-only report queries, mostly over a desde–hasta range, by handing each request
 * straight to the matching DAO of the database. It keeps no state of its own beyond the database,
 * so calls are independent and may run in any order.
 */
package ar.com.beltafen.go.domain

import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.ArticuloVendido
import ar.com.beltafen.go.data.db.ResumenDia
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.TotalPorMedio
import ar.com.beltafen.go.data.db.VentaPorCliente
import ar.com.beltafen.go.data.db.VentaPorDia
import ar.com.beltafen.go.data.db.VentaPorRubro
import ar.com.beltafen.go.data.db.entity.Cliente

/**
 * Los reportes del informe. Solo lectura.
 */
class ReporteService(private val db: BeltafenDatabase) {

    suspend fun resumenVentas(desde: String, hasta: String): ResumenDia =
        db.ventaDao().resumen(desde, hasta)

    suspend fun ventasPorDia(desde: String, hasta: String): List<VentaPorDia> =
        db.reporteDao().ventasPorDia(desde, hasta)

    /**
     * limite caps how many rows the DAO returns; 20 unless the caller asks otherwise.
     */
    suspend fun masVendidos(desde: String, hasta: String, limite: Int = 20): List<ArticuloVendido> =
        db.reporteDao().masVendidos(desde, hasta, limite)

    /** Ventas del período filtradas por texto (recortado antes de buscar). */
    suspend fun ventasPorArticulo(
        desde: String,
        hasta: String,
        texto: String,
        limite: Int = 50,
    ): List<ArticuloVendido> =
        db.reporteDao().ventasPorArticulo(desde, hasta, texto.trim(), limite)

    suspend fun ventasPorRubro(desde: String, hasta: String): List<VentaPorRubro> =
        db.reporteDao().ventasPorRubro(desde, hasta)

    suspend fun ventasPorCliente(desde: String, hasta: String, limite: Int = 30): List<VentaPorCliente> =
        db.reporteDao().ventasPorCliente(desde, hasta, limite)

    /**
     * Totals come from the cash DAO, not the report DAO, grouped by payment method.
     */
    suspend fun ventasPorMedioPago(desde: String, hasta: String): List<TotalPorMedio> =
        db.cajaDao().ventasPorMedio(desde, hasta)

    suspend fun cobrado(desde: String, hasta: String): Long =
        db.cuentaCorrienteDao().totalCobrado(desde, hasta)

    suspend fun clientesConDeuda(): List<Cliente> =
        db.clienteDao().conSaldo()

    /**
     * Same DAO query as egresosDeStock; only the movement type string differs, and it must match
     * what the stock DAO stores.
     */
    suspend fun ingresosDeStock(desde: String, hasta: String): Double =
        db.stockDao().totalPorTipo("INGRESO", desde, hasta)

    suspend fun egresosDeStock(desde: String, hasta: String): Double =
        db.stockDao().totalPorTipo("EGRESO", desde, hasta)

    /**
     * limite caps the rows returned, 100 by default; which articles count as low stock is decided
     * in the DAO.
     */
    suspend fun stockBajo(limite: Int = 100): List<ArticuloConRubro> =
        db.articuloDao().stockBajo(limite)

    suspend fun sinStock(limite: Int = 100): List<ArticuloConRubro> =
        db.articuloDao().sinStock(limite)
}
