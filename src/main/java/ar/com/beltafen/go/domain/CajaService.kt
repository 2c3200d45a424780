/*
 * Manages the cash-register session (caja): opening one, recording manual income and expense
 * movements against it, closing it with a count, and reading its totals. Each write runs inside a
 * Room transaction that first finds the single open caja through the DAO, so `abrir` must come
 * before `movimientoManual` or `cerrar` can succeed. Broken rules are thrown as ReglaDeNegocio
 * inside the transaction and turned into error results with their own message. Any other exception
 * becomes an error with a generic prefix. The view methods read the DAO's balance and per-type
 * totals without a transaction and pack them into EstadoCaja.
 */
package ar.com.beltafen.go.domain

import androidx.room.withTransaction
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.ReglaDeNegocio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Caja
import ar.com.beltafen.go.data.db.entity.CajaMovimiento
import kotlinx.coroutines.flow.Flow

/**
 * Apertura, movimientos y cierre de caja.
 */
class CajaService(private val db: BeltafenDatabase) {

    fun observarAbierta(): Flow<Caja?> = db.cajaDao().observarAbierta()

    suspend fun cajaAbierta(): Caja? = db.cajaDao().abierta()

    /** Abre una caja nueva con el saldo inicial indicado. */
    suspend fun abrir(saldoInicialCent: Long, observaciones: String?): Resultado<Long> = try {
        // Only negative balances are rejected here, before any database access, so an opening
        // balance of 0 is accepted.
        if (saldoInicialCent < 0) error("El saldo inicial no puede ser negativo.")
        else {
            // Room's withTransaction rolls back when the block throws, so the open-caja check, the
            // new number, the caja row and its APERTURA movement either all persist or none do.
            val id = db.withTransaction {
                val dao = db.cajaDao()
                // At most one caja may be open. The check sits inside the transaction so nothing
                // written in this block survives if it fails.
                if (dao.abierta() != null) {
                    throw ReglaDeNegocio("Ya hay una caja abierta. Cerrala antes de abrir otra.")
                }
                val ahora = Fechas.ahora()
                // The number is drawn through the same database inside the transaction, so a later
                // failure in this block also undoes any change the numerator makes.
                val numero = Numeradores(db.numeradorDao()).siguiente("CAJA")
                val cajaId = db.cajaDao().insertar(
                    Caja(
                        numero = numero,
                        fechaApertura = ahora,
                        diaApertura = Fechas.diaDe(ahora),
                        saldoInicialCent = saldoInicialCent,
                        estado = "ABIERTA",
                        observaciones = observaciones,
                    )
                )
                // Every caja starts with an APERTURA movement carrying the initial balance.
                // comprobanteNumero holds the caja number.
                db.cajaDao().insertarMovimiento(
                    CajaMovimiento(
                        cajaId = cajaId,
                        fecha = ahora,
                        dia = Fechas.diaDe(ahora),
                        tipo = "APERTURA",
                        concepto = "Apertura de caja",
                        importeCent = saldoInicialCent,
                        comprobanteTipo = "CAJA",
                        comprobanteNumero = numero,
                    )
                )
                // The last expression of the block is its result, so `id` receives the new caja's
                // row id.
                cajaId
            }
            ok(id)
        }
    } catch (negocio: ReglaDeNegocio) {
        // Business-rule messages are passed through unchanged. The fallback text is used only when
        // the exception has no message.
        error(negocio.message ?: "No se pudo abrir la caja.")
    } catch (e: Exception) {
        error("No se pudo abrir la caja: ${e.message}")
    }

    /** Carga un ingreso o egreso manual sobre la caja abierta. */
    suspend fun movimientoManual(
        esIngreso: Boolean,
        importeCent: Long,
        concepto: String,
        medioPagoId: Long,
        observaciones: String?,
    ): Resultado<Long> = try {
        // Unlike the opening balance, zero is rejected here. The amount is checked before the
        // concept, so a call with 0 and a blank concept reports only the amount.
        if (importeCent <= 0) error("El importe tiene que ser mayor que cero.")
        else if (concepto.isBlank()) error("Escribí un concepto.")
        else {
            val id = db.withTransaction {
                val caja = db.cajaDao().abierta() ?: throw ReglaDeNegocio(
                    "No hay una caja abierta. Abrí la caja para registrar movimientos."
                )
                // The payment method's name is copied onto the movement along with its id.
                val medio = db.medioPagoDao().porId(medioPagoId) ?: throw ReglaDeNegocio(
                    "El medio de pago no existe."
                )
                val ahora = Fechas.ahora()
                db.cajaDao().insertarMovimiento(
                    CajaMovimiento(
                        cajaId = caja.id,
                        fecha = ahora,
                        dia = Fechas.diaDe(ahora),
                        tipo = if (esIngreso) "INGRESO" else "EGRESO",
                        concepto = concepto.trim(),
                        medioPagoId = medio.id,
                        medioNombre = medio.nombre,
                        importeCent = if (esIngreso) importeCent else -importeCent,
                        observaciones = observaciones,
                    )
                )
            }
            // `id` is the value returned by insertarMovimiento for the new movement.
            ok(id)
        }
    } catch (negocio: ReglaDeNegocio) {
        error(negocio.message ?: "No se pudo registrar el movimiento.")
    } catch (e: Exception) {
        error("No se pudo registrar el movimiento: ${e.message}")
    }

    /** Cierra la caja abierta arqueando con el saldo en efectivo contado. */
    suspend fun cerrar(saldoContadoCent: Long, observaciones: String?): Resultado<Caja> = try {
        val cerrada = db.withTransaction {
            val caja = db.cajaDao().abierta() ?: throw ReglaDeNegocio("No hay ninguna caja abierta.")
            // The DAO's cash balance is stored as the theoretical balance next to the counted one.
            // No difference between them is computed here.
            val saldoSistema = db.cajaDao().saldoEfectivo(caja.id)
            val ahora = Fechas.ahora()
            // copy keeps the id, number and opening fields. A null `observaciones` keeps the
            // existing notes instead of clearing them.
            val cerrada = caja.copy(
                fechaCierre = ahora,
                saldoContadoCent = saldoContadoCent,
                saldoTeoricoCent = saldoSistema,
                estado = "CERRADA",
                observaciones = observaciones ?: caja.observaciones,
            )
            db.cajaDao().actualizar(cerrada)
            // The in-memory copy is returned as written; the row is not read back after the
            // update.
            cerrada
        }
        ok(cerrada)
    } catch (negocio: ReglaDeNegocio) {
        error(negocio.message ?: "No se pudo cerrar la caja.")
    } catch (e: Exception) {
        error("No se pudo cerrar la caja: ${e.message}")
    }

    // ── Vistas ─────────────────────────────────────────────────────────────

    suspend fun estado(): EstadoCaja {
        // Without an open caja, only a null caja is passed and no totals are queried.
        val caja = db.cajaDao().abierta() ?: return EstadoCaja(null)
        // Each total is a separate DAO query keyed by the movement type string. APERTURA has no
        // total of its own here.
        return EstadoCaja(
            caja = caja,
            saldoEfectivoCent = db.cajaDao().saldoEfectivo(caja.id),
            ventasCent = db.cajaDao().totalPorTipo(caja.id, "VENTA"),
            cobranzasCent = db.cajaDao().totalPorTipo(caja.id, "COBRANZA"),
            ingresosCent = db.cajaDao().totalPorTipo(caja.id, "INGRESO"),
            egresosCent = db.cajaDao().totalPorTipo(caja.id, "EGRESO"),
            porMedio = db.cajaDao().totalesPorMedio(caja.id),
        )
    }

    suspend fun movimientos(cajaId: Long): List<CajaMovimiento> = db.cajaDao().movimientos(cajaId)

    /**
     * Returns at most `limite` cajas, 30 by default.
     */
    suspend fun ultimasCajas(limite: Int = 30): List<Caja> = db.cajaDao().ultimas(limite)

    suspend fun estadoDe(cajaId: Long): EstadoCaja {
        // Looks the caja up by id whatever its state, so closed cajas get the same totals that
        // `estado` gives for the open one.
        val caja = db.cajaDao().porId(cajaId) ?: return EstadoCaja(null)
        return EstadoCaja(
            caja = caja,
            saldoEfectivoCent = db.cajaDao().saldoEfectivo(caja.id),
            ventasCent = db.cajaDao().totalPorTipo(caja.id, "VENTA"),
            cobranzasCent = db.cajaDao().totalPorTipo(caja.id, "COBRANZA"),
            ingresosCent = db.cajaDao().totalPorTipo(caja.id, "INGRESO"),
            egresosCent = db.cajaDao().totalPorTipo(caja.id, "EGRESO"),
            porMedio = db.cajaDao().totalesPorMedio(caja.id),
        )
    }
}
