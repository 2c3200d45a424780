package ar.com.beltafen.go.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import ar.com.beltafen.go.data.db.entity.CcMovimiento
import ar.com.beltafen.go.data.db.entity.Recibo
import ar.com.beltafen.go.data.db.entity.ReciboPago

/**
 * Cuentas corrientes. La deuda del cliente es la SUMA de sus movimientos de
 * cuenta; el recibo guarda el cómo se cobró. Saldo de un cliente:
 * `SUM(debe - haber)` sobre movimientos ACTIVOS.
 */
@Dao
interface CuentaCorrienteDao {

    // --- Movimientos ---
    @Insert
    suspend fun insertarMovimiento(movimiento: CcMovimiento): Long

    /**
     * COALESCE gives 0, not null, for a client with no active movements. The sum is in cents: debe
     * 1500 and haber 500 give 1000, meaning the client owes 10.00.
     */
    @Query("SELECT COALESCE(SUM(debe_cent - haber_cent), 0) FROM cc_movimientos " +
        "WHERE cliente_id = :clienteId AND anulado = 0")
    suspend fun saldoCliente(clienteId: Long): Long

    /**
     * Unlike saldoCliente, this includes anulado movements. Newest first, paged with limite and
     * salto.
     */
    @Query("SELECT * FROM cc_movimientos WHERE cliente_id = :clienteId ORDER BY fecha_hora DESC " +
        "LIMIT :limite OFFSET :salto")
    suspend fun movimientos(clienteId: Long, limite: Int, salto: Int): List<CcMovimiento>

    // --- Cobros ---
    @Insert
    suspend fun insertarRecibo(recibo: Recibo): Long

    @Insert
    suspend fun insertarReciboPagos(pagos: List<ReciboPago>)

    /**
     * BETWEEN compares text here, so desde and hasta must use the same sortable format as
     * fecha_hora. A null clienteId returns receipts of all clients.
     */
    @Query("SELECT * FROM recibos WHERE fecha_hora BETWEEN COALESCE(:desde, fecha_hora) AND COALESCE(:hasta, fecha_hora) " +
        "AND (:clienteId IS NULL OR cliente_id = :clienteId) ORDER BY fecha_hora DESC LIMIT :limite")
    suspend fun recibos(desde: String?, hasta: String?, clienteId: Long?, limite: Int): List<Recibo>

    @Query("SELECT * FROM recibos WHERE id = :id")
    suspend fun reciboPorId(id: Long): Recibo?

    @Query("SELECT * FROM recibo_pagos WHERE recibo_id = :reciboId ORDER BY orden")
    suspend fun reciboPagos(reciboId: Long): List<ReciboPago>

    /**
     * Covers every client's confirmed receipts in the range and gives 0 when there are none.
     */
    @Query("SELECT COALESCE(SUM(total_cent), 0) FROM recibos WHERE fecha_hora BETWEEN :desde AND :hasta")
    suspend fun totalCobrado(desde: String, hasta: String): Long

    /** Chequeo de integridad: la suma cruda de la cuenta (incluyendo anulados). */
    @Query("SELECT COALESCE(SUM(debe_cent - haber_cent), 0) FROM cc_movimientos WHERE cliente_id = :clienteId")
    suspend fun saldoRecalculado(clienteId: Long): Long
}
