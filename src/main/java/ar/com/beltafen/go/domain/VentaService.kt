/*
 * Validates a sale request, then writes it and all its side effects inside one Room transaction,
 * and can later void it with opposite entries. confirmar first runs validar on the request alone,
 * then, inside the transaction, rereads the client and articles, inserts the sale, its items and
 * payments, and hands stock and account movements to StockService and CuentaCorrienteService.
 * Their *EnTransaccion methods are only called from inside that open transaction. Any exception
 * thrown there rolls everything back and comes out as an error Resultado. anular works from the
 * stored items and payments, and the query methods pass straight through to the DAO.
 */
package ar.com.beltafen.go.domain

import androidx.room.withTransaction
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.ReglaDeNegocio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.CajaMovimiento
import ar.com.beltafen.go.data.db.entity.TipoMovimientoCc
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock
import ar.com.beltafen.go.data.db.entity.Venta
import ar.com.beltafen.go.data.db.entity.VentaItem
import ar.com.beltafen.go.data.db.entity.VentaPago
import ar.com.beltafen.go.data.repo.ConfigRepository
import kotlin.coroutines.cancellation.CancellationException

// =============================================================
// Venta
//
// Se confirma en UNA transaccion: descuenta stock, registra la venta
// con sus pagos, deja el rastro en la caja abierta y, si una parte fue
// en cuenta corriente, suma el cargo en la cuenta del cliente. Todo o
// nada.
//
// Cada pago cuyo medio afecta la caja entra a la caja abierta como un
// movimiento. El pago en cuenta corriente no suma a la caja aunque entre
// al total de la venta: solo se anota la deuda.
//
// Los documentos se registran como PROFORMA.
// =============================================================

class VentaService(
    private val db: BeltafenDatabase,
    private val stock: StockService,
    private val cuentaCorriente: CuentaCorrienteService,
    private val config: ConfigRepository,
    private val cupos: CuposDemo? = null,
) {

    /**
     * COMPROBANTE is the document type stamped on every stock, cash and account movement, both
     * when confirming and when voiding.
     */
    companion object {
        /** Tipo de comprobante con el que se registran las ventas. */
        const val COMPROBANTE = "PROFORMA"
    }

    /**
     * Confirma la venta. Devuelve un Resultado con el motivo de rechazo
     * si algo no cuadra, y no se escribe NADA en ese caso.
     */
    suspend fun confirmar(solicitud: SolicitudVenta): Resultado<VentaConfirmada> {
        // Cheap checks on the request alone run before any database work, so a rejected request
        // never opens a transaction.
        validar(solicitud)?.let { return error(it) }

        // Each error is turned into a Resultado rather than thrown, so callers only see ok or
        // error.
        return try {
            // withTransaction rolls back every write in the block if anything inside throws, which
            // is what makes each ReglaDeNegocio below cancel the whole sale.
            val confirmada = db.withTransaction {
                // The time is read once, so the sale, its stock, cash and account rows all carry
                // the same fecha and dia.
                val ahora = Fechas.ahora()
                val hoy = Fechas.diaDe(ahora)

                // Cupo del demo: se registra la venta del dia.
                cupos?.registrarVenta(hoy)

                // The store settings are needed only for permitirStockNegativo in the stock check
                // below.
                val comercio = config.comercio()

                // The client is reread because it may have been deleted after the screen loaded
                // it.
                val cliente = db.clienteDao().porId(solicitud.clienteId)
                    ?: throw ReglaDeNegocio("El cliente ya no existe.")

                // CONSUMIDOR FINAL no lleva cuenta corriente.
                val fiaCorriente = solicitud.pagos.any { it.esCuentaCorriente }
                // The request's esCuentaCorriente flag decides this, and a single such payment is
                // enough to reject a consumidor final.
                if (fiaCorriente && cliente.esConsumidorFinal) {
                    throw ReglaDeNegocio(
                        "CONSUMIDOR FINAL no lleva cuenta corriente. " +
                        "Elegí un cliente o cambiá el medio de pago."
                    )
                }

                // --- Renglones: los articulos se vuelven a leer de la base,
                // no se confia en lo que mando la pantalla.
                val porId = db.articuloDao().porIds(solicitud.lineas.map { it.articuloId })
                    .associateBy { it.id }

                // Amounts are in cents as Long, so the sums below stay exact.
                var total = 0L
                var costoTotal = 0L
                val items = mutableListOf<VentaItem>()

                // The index gives nroRenglon, starting at 1 for the first line.
                for ((i, linea) in solicitud.lineas.withIndex()) {
                    val art = porId[linea.articuloId]
                        ?: throw ReglaDeNegocio("El artículo ${linea.descripcion} ya no existe.")

                    // This repeats the check in validar, but with the article's current
                    // description in the message.
                    if (linea.cantidad <= 0.0) {
                        throw ReglaDeNegocio("La cantidad de ${art.descripcion} tiene que ser mayor que cero.")
                    }

                    // Stock insuficiente bloquea la venta completa, salvo
                    // que la configuracion permita stock negativo.
                    val pedida = solicitud.lineas
                        .filter { it.articuloId == linea.articuloId }
                        .sumOf { it.cantidad }
                    // pedida adds every line with the same article, so duplicate lines are checked
                    // together: with stock 5 and two lines of 3, pedida is 6 and the sale is
                    // rejected even though each line alone fits.
                    if (!comercio.permitirStockNegativo && art.stock - pedida < 0.0) {
                        throw ReglaDeNegocio(
                            "No hay stock de ${art.descripcion}: " +
                            "quedan ${Formatos.cantidad(art.stock)}."
                        )
                    }

                    // The line amount and unit prices come from the request, while codigo,
                    // descripcion and ivaTipo are taken from the reread article.
                    val importe = linea.importeCent
                    total += importe
                    // Dinero.porCantidad turns the unit cost and quantity into the line's cost,
                    // which feeds costoCent on the sale.
                    costoTotal += Dinero.porCantidad(linea.costoUnitCent, linea.cantidad)

                    // ventaId is 0 here because the sale row does not exist yet; it is filled in
                    // after the insert.
                    items += VentaItem(
                        ventaId = 0,
                        nroRenglon = i + 1,
                        articuloId = art.id,
                        codigo = art.codigo,
                        descripcion = art.descripcion,
                        cantidad = linea.cantidad,
                        precioUnitCent = linea.precioUnitCent,
                        costoUnitCent = linea.costoUnitCent,
                        importeCent = importe,
                        ivaTipo = art.ivaTipo,
                    )
                }

                // Los pagos reparten EXACTAMENTE el total.
                if (total != solicitud.totalPagosCent) {
                    // validar compared the payments with the request's totalCent, while this
                    // compares them with the sum of the line amounts just computed.
                    throw ReglaDeNegocio(
                        "Los pagos suman ${Formatos.moneda(solicitud.totalPagosCent)} " +
                        "y el total es ${Formatos.moneda(total)}."
                    )
                }

                // --- Documento. El numero sale del numerador de ventas.
                val numero = Numeradores(db.numeradorDao()).siguiente("VENTA")

                // La caja abierta es la caja del dia. Si no hay una
                // abierta, no se registran movimientos de caja.
                val caja = db.cajaDao().abierta()

                // cajaId stays null when no cash register is open, and that sale then gets no cash
                // movements.
                val venta = Venta(
                    numero = numero,
                    fecha = ahora,
                    dia = hoy,
                    clienteId = cliente.id,
                    clienteNombre = cliente.nombre,
                    totalCent = total,
                    costoCent = costoTotal,
                    cantidadItems = items.size,
                    cajaId = caja?.id,
                    estado = "CONFIRMADA",
                    observaciones = solicitud.observaciones,
                    creadoEn = ahora,
                )

                // The id returned by insertar is the key that items, payments and every movement
                // below point to.
                val ventaId = db.ventaDao().insertar(venta)
                db.ventaDao().insertarItems(items.map { it.copy(ventaId = ventaId) })
                db.ventaDao().insertarPagos(solicitud.pagos.map {
                    VentaPago(
                        ventaId = ventaId,
                        medioPagoId = it.medioPagoId,
                        medioNombre = it.medioNombre,
                        importeCent = it.importeCent,
                        referencia = it.referencia,
                    )
                })

                // --- Stock. Cada linea deja su movimiento.
                val deposito = stock.depositoPrincipal()
                // One stock movement per line, not per article, so two lines of the same article
                // give two movements.
                for (linea in solicitud.lineas) {
                    // getValue cannot fail here because the first loop already threw for any id
                    // missing from porId.
                    val art = porId.getValue(linea.articuloId)
                    stock.aplicarEnTransaccion(
                        articulo = art,
                        tipo = TipoMovimientoStock.VENTA,
                        cantidad = linea.cantidad,
                        depositoId = deposito,
                        comprobanteTipo = COMPROBANTE,
                        comprobanteNumero = numero,
                        referenciaId = ventaId,
                        observacion = cliente.nombre,
                        ahora = ahora,
                    )
                }

                // --- Caja. Cada pago entra por el medio de pago con el
                // que se cobro, solo si ese medio afecta la caja.
                if (caja != null) {
                    // Movements are collected first and written in a single insert.
                    val movimientos = mutableListOf<CajaMovimiento>()
                    for (pago in solicitud.pagos) {
                        // An unknown payment medium throws and rolls back the whole sale, but this
                        // lookup only happens when a register is open.
                        val medio = db.medioPagoDao().porId(pago.medioPagoId)
                            ?: throw ReglaDeNegocio("El medio de pago ${pago.medioNombre} no existe.")
                        // Media that do not affect the register, such as the account one per the
                        // header, add nothing here even though they count toward the total.
                        if (!medio.afectaCaja) continue

                        movimientos += CajaMovimiento(
                            cajaId = caja.id,
                            fecha = ahora,
                            dia = hoy,
                            tipo = "VENTA",
                            concepto = "Venta $numero",
                            medioPagoId = medio.id,
                            medioNombre = medio.nombre,
                            importeCent = pago.importeCent,
                            comprobanteTipo = COMPROBANTE,
                            comprobanteNumero = numero,
                            referenciaId = ventaId,
                        )
                    }
                    // An all-non-cash sale leaves the list empty and skips the insert.
                    if (movimientos.isNotEmpty()) {
                        db.cajaDao().insertarMovimientos(movimientos)
                    }
                }

                // --- Cuenta corriente. Solo la parte fiada genera deuda.
                val fiado = solicitud.pagos
                    .filter { it.esCuentaCorriente }
                    .sumOf { it.importeCent }

                // fiado is the sum of the flagged payments only: a 1000 sale paid 400 cash and 600
                // on account adds a debit of 600.
                if (fiado > 0) {
                    cuentaCorriente.registrarEnTransaccion(
                        cliente = cliente,
                        tipo = TipoMovimientoCc.VENTA,
                        concepto = "Venta en cuenta corriente",
                        debeCent = fiado,
                        comprobanteTipo = COMPROBANTE,
                        comprobanteNumero = numero,
                        referenciaId = ventaId,
                        ahora = ahora,
                    )
                }

                // This runs last, inside the transaction, so if it throws, the sale and every
                // movement above are undone.
                cupos?.exigirUso()

                // The block's value becomes confirmada once the transaction commits.
                VentaConfirmada(ventaId, numero, total)
            }
            ok(confirmada)
        } catch (e: ReglaDeNegocio) {
            // Business rule messages reach the user as they are, with a fixed text when the
            // message is null.
            error(e.message ?: "No se pudo confirmar la venta.")
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of the catch below turning
            // it into an error result.
            throw e
        } catch (e: Exception) {
            // Any other failure, such as a database error, is reported with its message attached.
            error("No se pudo confirmar la venta: ${e.message}")
        }
    }

    /**
     * Anula una venta. Revierte stock, caja y cuenta corriente.
     *
     * No borra nada: la venta se marca como anulada.
     */
    suspend fun anular(ventaId: Long, motivo: String?): Resultado<Unit> = try {
        // Voiding is also all or nothing: every reversal and the state change commit together.
        db.withTransaction {
            val venta = db.ventaDao().porId(ventaId)
                ?: throw ReglaDeNegocio("La venta ya no existe.")
            // Rejecting an already voided sale keeps its stock, cash and account from being
            // reversed twice.
            if (venta.estado == "ANULADA") throw ReglaDeNegocio("Esta venta ya estaba anulada.")

            val ahora = Fechas.ahora()
            val hoy = Fechas.diaDe(ahora)
            val deposito = stock.depositoPrincipal()

            val items = db.ventaDao().items(ventaId)
            for (item in items) {
                // An article deleted since the sale is skipped and gets no return movement.
                val art = db.articuloDao().porId(item.articuloId) ?: continue
                stock.aplicarEnTransaccion(
                    articulo = art,
                    tipo = TipoMovimientoStock.ANULACION_VENTA,
                    cantidad = item.cantidad,
                    depositoId = deposito,
                    comprobanteTipo = COMPROBANTE,
                    comprobanteNumero = venta.numero,
                    referenciaId = ventaId,
                    observacion = motivo ?: "Anulación",
                    ahora = ahora,
                )
            }

            // Contraasientos en la caja abierta por cada pago que afecta la caja.
            val caja = db.cajaDao().abierta()
            // Reversals go to the register open now, not to the sale's cajaId, and with no open
            // register no cash reversal is written.
            val pagos = db.ventaDao().pagos(ventaId)
            if (caja != null) {
                val movs = mutableListOf<CajaMovimiento>()
                for (pago in pagos) {
                    // Unlike confirmar, a payment medium that no longer exists is skipped instead
                    // of failing.
                    val medio = db.medioPagoDao().porId(pago.medioPagoId) ?: continue
                    if (!medio.afectaCaja) continue
                    // importeCent is negated, so a 500 cash payment becomes a -500 entry.
                    movs += CajaMovimiento(
                        cajaId = caja.id,
                        fecha = ahora,
                        dia = hoy,
                        tipo = "ANULACION",
                        concepto = "Anulación venta ${venta.numero}",
                        medioPagoId = medio.id,
                        medioNombre = medio.nombre,
                        importeCent = -pago.importeCent,
                        comprobanteTipo = COMPROBANTE,
                        comprobanteNumero = venta.numero,
                        referenciaId = ventaId,
                        observaciones = motivo,
                    )
                }
                // Nothing is inserted when every payment is non-cash.
                if (movs.isNotEmpty()) db.cajaDao().insertarMovimientos(movs)
            }

            // Reversa solo la deuda generada por medios marcados como
            // cuenta corriente.
            val fiado = pagos.filter { pago ->
                db.medioPagoDao().porId(pago.medioPagoId)?.esCuentaCorriente == true
            }.sumOf { it.importeCent }
            // The stored payments carry no account flag, so each one's medium is read again. A
            // medium that is gone counts as not on account.
            if (fiado > 0) {
                val cliente = db.clienteDao().porId(venta.clienteId)
                // If the client was deleted, the debt is not credited back, but the sale is still
                // voided.
                if (cliente != null) {
                    cuentaCorriente.registrarEnTransaccion(
                        cliente = cliente,
                        tipo = TipoMovimientoCc.AJUSTE_CREDITO,
                        concepto = "Anulación de la venta ${venta.numero}",
                        haberCent = fiado,
                        comprobanteTipo = COMPROBANTE,
                        comprobanteNumero = venta.numero,
                        referenciaId = ventaId,
                        ahora = ahora,
                    )
                }
            }

            // The sale row is kept and only marked, after all reversals, inside the same
            // transaction.
            db.ventaDao().marcarAnulada(ventaId, ahora)
        }
        ok(Unit)
    } catch (e: ReglaDeNegocio) {
        // There is no separate cancellation catch here, so cancellation falls into the generic
        // branch below.
        error(e.message ?: "No se pudo anular la venta.")
    } catch (e: Exception) {
        error("No se pudo anular la venta: ${e.message}")
    }

    // ---- consultas ----

    suspend fun listar(desde: String?, hasta: String?, clienteId: Long? = null,
                       limite: Int = 50, salto: Int = 0) =
        db.ventaDao().listar(desde ?: "0000-01-01", hasta ?: "9999-12-31", clienteId, limite, salto)

    /**
     * These are plain reads outside any transaction; the null checks elsewhere rely on porId
     * giving null for a missing id.
     */
    suspend fun venta(id: Long) = db.ventaDao().porId(id)
    suspend fun items(id: Long) = db.ventaDao().items(id)
    suspend fun pagos(id: Long) = db.ventaDao().pagos(id)

    // ----------------------------------------------------------------

    private fun validar(solicitud: SolicitudVenta): String? = when {
        // Rules are checked in order and the first failure's message is returned; null means the
        // request passed.
        solicitud.lineas.isEmpty() -> "Agregá al menos un artículo."
        solicitud.lineas.any { it.cantidad <= 0 } -> "Hay un renglón con cantidad cero."
        // totalCent is the request's own figure; confirmar later recomputes the total from the
        // lines.
        solicitud.totalCent <= 0 -> "El total de la venta tiene que ser mayor que cero."
        solicitud.pagos.isEmpty() -> "Elegí cómo te pagan."
        // Zero or negative payments are rejected, so each payment contributes a positive amount.
        solicitud.pagos.any { it.importeCent <= 0 } -> "Hay un pago con importe cero."
        // Lines totaling 1000 paid with 600 and 300 fail here, since 900 differs from 1000.
        solicitud.totalPagosCent != solicitud.totalCent ->
            "Los pagos suman ${Formatos.moneda(solicitud.totalPagosCent)} " +
            "y el total es ${Formatos.moneda(solicitud.totalCent)}."
        else -> null
    }
}
