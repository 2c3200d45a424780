package ar.com.beltafen.go.domain

import androidx.room.withTransaction
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.ReglaDeNegocio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.CajaMovimiento
import ar.com.beltafen.go.data.db.entity.CcMovimiento
import ar.com.beltafen.go.data.db.entity.Cliente
import ar.com.beltafen.go.data.db.entity.Recibo
import ar.com.beltafen.go.data.db.entity.ReciboPago
import ar.com.beltafen.go.data.db.entity.TipoMovimientoCc

/**
 * Cuentas corrientes.
 *
 * El saldo del cliente (`cliente.saldoCent`) se recalcula acá, en la misma transacción que
 * la inserción del movimiento.
 */
class CuentaCorrienteService(private val db: BeltafenDatabase) {

    /**
     * Escribe un movimiento en `cc_movimiento` y fija el saldo nuevo del cliente. Espera estar
     * DENTRO de una transacción Room (`registrarRecibo` y `ajustar` la abren con
     * `withTransaction`), así el movimiento y el saldo nuevo se confirman o se deshacen juntos.
     */
    suspend fun registrarEnTransaccion(
        cliente: Cliente,
        tipo: TipoMovimientoCc,
        concepto: String,
        debeCent: Long = 0,
        haberCent: Long = 0,
        comprobanteTipo: String? = null,
        comprobanteNumero: String? = null,
        referenciaId: Long? = null,
        ahora: Long = Fechas.ahora(),
    ): Long {
        // The balance is taken from the `cliente` passed in, so the caller must have read it
        // inside the same transaction. Otherwise a concurrent change would be overwritten.
        // Example: saldo 10000, debe 0, haber 2500 gives 7500.
        val saldoNuevo = cliente.saldoCent + debeCent - haberCent
        db.cuentaCorrienteDao().insertarMovimiento(
            CcMovimiento(
                clienteId = cliente.id,
                fecha = ahora,
                dia = Fechas.diaDe(ahora),
                tipo = tipo.name,
                comprobanteTipo = comprobanteTipo,
                comprobanteNumero = comprobanteNumero,
                concepto = concepto,
                debeCent = debeCent,
                haberCent = haberCent,
                saldoCent = saldoNuevo,
                referenciaId = referenciaId,
                creadoEn = ahora,
            ),
        )
        // The stored balance is set to the same value recorded on the movement, so the movement's
        // running balance and the client's balance always match.
        db.clienteDao().fijarSaldo(cliente.id, saldoNuevo, ahora)
        return saldoNuevo
    }

    /**
     * Registra un recibo de cobranza. Un recibo baja el saldo (haber) y, para los medios que
     * afectan caja, entra en la caja abierta, si hay una. [pagos] es el reparto del importe
     * entre medios (al menos uno); la suma define el total del recibo.
     *
     * Un recibo NO puede registrarse "a cuenta corriente": si algún pago es [LineaPago.esCuentaCorriente],
     * la función devuelve error.
     */
    suspend fun registrarRecibo(
        clienteId: Long,
        pagos: List<LineaPago>,
        observaciones: String?,
    ): Resultado<Long> {
        // With an empty list the sum is 0, so the check below rejects it either way.
        val importe = pagos.sumOf { it.importeCent }
        if (pagos.isEmpty() || importe <= 0) return error("Cargá el importe que estás cobrando.")
        // The total alone is not enough, since a negative line could offset a positive one and
        // still leave a positive total.
        if (pagos.any { it.importeCent <= 0 }) return error("Todos los importes del recibo tienen que ser mayores que cero.")
        // Rejected before the transaction opens, so no number is taken and nothing is written.
        if (pagos.any { it.esCuentaCorriente }) {
            return error("Un recibo no se puede cobrar en cuenta corriente.")
        }
        return try {
            ok(
                db.withTransaction {
                    // The client is read again inside the transaction so the balance used is
                    // current.
                    val c = db.clienteDao().porId(clienteId)
                        ?: throw ReglaDeNegocio("El cliente ya no existe.")
                    if (c.esConsumidorFinal) {
                        throw ReglaDeNegocio("CONSUMIDOR FINAL no lleva cuenta corriente.")
                    }
                    val ahora = Fechas.ahora()
                    val dia = Fechas.diaDe(ahora)
                    val numero = Numeradores(db.numeradorDao()).siguiente("RECIBO")
                    // With no open caja, the recibo keeps a null `cajaId` and no caja
                    // movements are written.
                    val caja = db.cajaDao().abierta()
                    val saldoAntes = c.saldoCent

                    // `saldoPosteriorCent` must equal what `registrarEnTransaccion` computes with
                    // `haberCent = importe`. Example: 10000 - 2500 = 7500.
                    val reciboId = db.cuentaCorrienteDao().insertarRecibo(
                        Recibo(
                            numero = numero,
                            fecha = ahora,
                            dia = dia,
                            clienteId = c.id,
                            clienteNombre = c.nombre,
                            importeCent = importe,
                            saldoAnteriorCent = saldoAntes,
                            saldoPosteriorCent = saldoAntes - importe,
                            cajaId = caja?.id,
                            observaciones = observaciones,
                            creadoEn = ahora,
                        ),
                    )
                    db.cuentaCorrienteDao().insertarReciboPagos(
                        pagos.map { p ->
                            ReciboPago(
                                reciboId = reciboId,
                                medioPagoId = p.medioPagoId,
                                medioNombre = p.medioNombre,
                                importeCent = p.importeCent,
                                referencia = p.referencia,
                            )
                        },
                    )
                    // The returned balance is not used; the function returns the recibo id.
                    registrarEnTransaccion(
                        cliente = c,
                        tipo = TipoMovimientoCc.RECIBO,
                        concepto = "Recibo de cobranza",
                        haberCent = importe,
                        comprobanteTipo = "RECIBO",
                        comprobanteNumero = numero,
                        referenciaId = reciboId,
                        ahora = ahora,
                    )
                    // Solo los medios que afectan caja generan movimiento en la caja abierta.
                    if (caja != null) {
                        // A missing payment method throws here, which undoes the recibo, its
                        // payments and the account movement already written in this transaction.
                        // This check only runs when a caja is open.
                        val movs = pagos.mapNotNull { p ->
                            val medio = db.medioPagoDao().porId(p.medioPagoId)
                                ?: throw ReglaDeNegocio("El medio de pago ${p.medioNombre} no existe.")
                            // A method that does not affect caja is still stored as a
                            // `ReciboPago`; it is only left out of the caja.
                            if (!medio.afectaCaja) return@mapNotNull null
                            CajaMovimiento(
                                cajaId = caja.id,
                                fecha = ahora,
                                dia = dia,
                                tipo = "COBRANZA",
                                concepto = "Cobranza ${c.nombre}",
                                medioPagoId = medio.id,
                                medioNombre = medio.nombre,
                                importeCent = p.importeCent,
                                comprobanteTipo = "RECIBO",
                                comprobanteNumero = numero,
                                referenciaId = reciboId,
                            )
                        }
                        // When every method skips caja, no insert call is made.
                        if (movs.isNotEmpty()) db.cajaDao().insertarMovimientos(movs)
                    }
                    reciboId
                },
            )
        } catch (e: ReglaDeNegocio) {
            // Business-rule messages reach the user unchanged. Any other exception gets a generic
            // prefix in the next catch.
            error(e.message ?: "No se pudo registrar el recibo.")
        } catch (e: Exception) {
            error("No se pudo registrar el recibo: ${e.message}")
        }
    }

    /**
     * Nota de débito (suma al saldo) o crédito manual (resta). Requiere motivo.
     */
    suspend fun ajustar(
        clienteId: Long,
        esDebito: Boolean,
        importeCent: Long,
        concepto: String,
    ): Resultado<Long> {
        if (importeCent <= 0) return error("El importe tiene que ser mayor que cero.")
        if (concepto.isBlank()) return error("Escribí el motivo del ajuste.")
        return try {
            ok(
                db.withTransaction {
                    val c = db.clienteDao().porId(clienteId)
                        ?: throw ReglaDeNegocio("El cliente ya no existe.")
                    // No number is assigned to an adjustment; `comprobanteNumero` stays null and
                    // `ahora` takes its default.
                    registrarEnTransaccion(
                        cliente = c,
                        tipo = if (esDebito) TipoMovimientoCc.AJUSTE_DEBITO else TipoMovimientoCc.AJUSTE_CREDITO,
                        concepto = concepto.trim(),
                        debeCent = if (esDebito) importeCent else 0,
                        haberCent = if (!esDebito) importeCent else 0,
                        comprobanteTipo = "AJUSTE",
                    )
                },
            )
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo registrar el ajuste.")
        } catch (e: Exception) {
            error("No se pudo registrar el ajuste: ${e.message}")
        }
    }

    /**
     * `limite` and `salto` page through the statement. Together they act as page size and offset.
     */
    suspend fun extracto(clienteId: Long, limite: Int = 100, salto: Int = 0): List<CcMovimiento> =
        db.cuentaCorrienteDao().movimientos(clienteId, limite, salto)

    /** Clientes con saldo. */
    suspend fun clientesConSaldo(): List<Cliente> = db.clienteDao().conSaldo()

    suspend fun recibo(id: Long): Recibo? = db.cuentaCorrienteDao().reciboPorId(id)

    suspend fun pagosDelRecibo(id: Long): List<ReciboPago> = db.cuentaCorrienteDao().reciboPagos(id)

    suspend fun recibos(desde: String?, hasta: String?, clienteId: Long? = null, limite: Int = 100): List<Recibo> =
        db.cuentaCorrienteDao().recibos(desde, hasta, clienteId, limite)
}
