package ar.com.beltafen.go.domain

import androidx.room.withTransaction
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.ReglaDeNegocio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.MovimientoStockListado
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.StockMovimiento
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock
import ar.com.beltafen.go.data.db.entity.Transferencia
import ar.com.beltafen.go.data.db.entity.TransferenciaItem
import ar.com.beltafen.go.data.repo.ConfigRepository
import kotlin.math.abs

/**
 * Movimientos de stock. **Todo cambio de stock deja un [StockMovimiento]** con el saldo antes y después.
 *
 * Dos formas de cambiar el stock:
 *  * [aplicarEnTransaccion] → para quien ya está dentro de una transacción.
 *    **No** abre su propia transacción: asume que quien la llama ya la abrió.
 *  * los métodos públicos de acá (movimiento manual, ajuste, transferencia) → abren su propia
 *    transacción de Room.
 */
class StockService(
    private val db: BeltafenDatabase,
    private val config: ConfigRepository,
) {
    /**
     * Aplica un movimiento sobre un artículo **ya leído** y deja traza. Actualiza el `stock` del
     * artículo y registra el [StockMovimiento] con el saldo antes/después.
     *
     * `cantidad` va siempre en positivo; el signo lo pone [tipo] ([TipoMovimientoStock.resta]).
     * No valida que alcance el stock — quien la llama decide si eso es un error.
     *
     * @return el stock resultante.
     */
    suspend fun aplicarEnTransaccion(
        articulo: Articulo,
        tipo: TipoMovimientoStock,
        cantidad: Double,
        depositoId: Long,
        comprobanteTipo: String? = null,
        comprobanteNumero: String? = null,
        referenciaId: Long? = null,
        observacion: String? = null,
        ahora: Long = Fechas.ahora(),
    ): Double {
        // This throws instead of returning an error so the caller's transaction rolls back.
        if (cantidad <= 0) throw ReglaDeNegocio("La cantidad tiene que ser mayor que cero.")

        val delta = if (tipo.resta) -cantidad else cantidad
        // The "before" balance comes from the object passed in, not from a fresh read. The caller
        // must pass the current stock, or both the saved stock and the trace will be off.
        val anterior = articulo.stock
        // Rounded to three decimals so float drift doesn't pile up. Example: 0.1 + 0.2 =
        // 0.30000000000000004 is stored as 0.3.
        val posterior = redondear(anterior + delta)

        // The stock update and its trace row must land together. They rely on the caller's
        // transaction to be undone as a pair.
        db.articuloDao().fijarStock(articulo.id, posterior, ahora)
        db.stockDao().insertarMovimiento(
            StockMovimiento(
                articuloId = articulo.id, depositoId = depositoId, fecha = ahora,
                dia = Fechas.diaDe(ahora), tipo = tipo.name, cantidad = redondear(delta),
                stockAnterior = anterior, stockPosterior = posterior,
                comprobanteTipo = comprobanteTipo, comprobanteNumero = comprobanteNumero,
                referenciaId = referenciaId, observacion = observacion,
            ),
        )
        return posterior
    }

    // ─── Movimientos manuales ──────────────────────────────────────────────────────

    /**
     * Un ingreso o una salida manual. Abre su propia transacción.
     * Valida que una salida no deje el stock en negativo (salvo que eso esté permitido en la config).
     */
    suspend fun movimientoManual(
        articuloId: Long,
        tipo: TipoMovimientoStock,
        cantidad: Double,
        observacion: String?,
    ): Resultado<Double> {
        if (cantidad <= 0) return error("Ingresá una cantidad mayor que cero.")
        return try {
            // Read before the transaction; the article and its stock are read inside it.
            val permiteNegativo = config.comercio().permitirStockNegativo
            val nuevoStock = db.withTransaction {
                val articulo = db.articuloDao().porId(articuloId)
                    ?: throw ReglaDeNegocio("El artículo ya no existe.")
                // The exact result is compared, so taking out all of it (5 − 5 = 0) passes.
                if (tipo.resta && !permiteNegativo && articulo.stock - cantidad < 0) {
                    throw ReglaDeNegocio(
                        "No alcanza el stock: hay ${Formatos.cantidad(articulo.stock)} y querés sacar ${Formatos.cantidad(cantidad)}.",
                    )
                }
                aplicarEnTransaccion(
                    articulo = articulo, tipo = tipo, cantidad = cantidad,
                    depositoId = depositoPrincipal(), observacion = observacion,
                )
            }
            ok(nuevoStock)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo registrar el movimiento.")
        } catch (e: Exception) {
            error("No se pudo registrar el movimiento: ${e.message}")
        }
    }

    // ─── Ajuste por inventario físico ───────────────────────────────────────────────

    /** Lleva el stock de un artículo al número que se contó físicamente. Registra el ajuste por la diferencia. */
    suspend fun ajustarAConteo(
        articuloId: Long,
        stockContado: Double,
        observacion: String?,
    ): Resultado<Double> {
        // Zero is a valid count; only negatives are rejected.
        if (stockContado < 0) return error("El stock contado no puede ser negativo.")
        return try {
            val nuevoStock = db.withTransaction {
                val articulo = db.articuloDao().porId(articuloId)
                    ?: throw ReglaDeNegocio("El artículo ya no existe.")
                val diferencia = redondear(stockContado - articulo.stock)
                // After rounding, the difference is a multiple of 0.001, so this only matches
                // zero. Example: stock 2.0004 counted as 2.0 gives -0.0004, which rounds to 0.0,
                // so there is nothing to adjust.
                if (abs(diferencia) < 0.0005) {
                    throw ReglaDeNegocio("El stock ya es ese: no hay nada para ajustar.")
                }
                val tipo = if (diferencia > 0) TipoMovimientoStock.AJUSTE_POSITIVO else TipoMovimientoStock.AJUSTE_NEGATIVO
                aplicarEnTransaccion(
                    articulo = articulo, tipo = tipo, cantidad = abs(diferencia),
                    depositoId = depositoPrincipal(), observacion = observacion ?: "Ajuste por conteo",
                )
            }
            ok(nuevoStock)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo ajustar el stock.")
        } catch (e: Exception) {
            error("No se pudo ajustar el stock: ${e.message}")
        }
    }

    // ─── Transferencia entre depósitos ──────────────────────────────────────────────

    /**
     * Mueve artículos de un depósito a otro. Deja dos movimientos por línea (salida del origen,
     * entrada en el destino) y agrupa todo bajo un [Transferencia]. El stock total del comercio no cambia.
     *
     * @param lineas pares (artículo, cantidad).
     */
    suspend fun transferir(
        depositoOrigenId: Long,
        depositoDestinoId: Long,
        lineas: List<Pair<Long, Double>>,
        observaciones: String?,
    ): Resultado<Long> {
        if (depositoOrigenId == depositoDestinoId) {
            return error("El depósito de origen y el de destino tienen que ser distintos.")
        }
        if (lineas.isEmpty()) return error("Agregá al menos un artículo.")
        return try {
            val transferenciaId = db.withTransaction {
                // Only active depots are loaded, so an inactive one is reported as not existing.
                val depositos = db.depositoDao().activos().associateBy { it.id }
                val origen = depositos[depositoOrigenId] ?: throw ReglaDeNegocio("El depósito de origen no existe.")
                val destino = depositos[depositoDestinoId] ?: throw ReglaDeNegocio("El depósito de destino no existe.")

                val ahora = Fechas.ahora()
                // Taken inside the transaction, so any change made through the DAO is undone if a
                // later line throws.
                val numero = Numeradores(db.numeradorDao()).siguiente("TRANSFERENCIA")
                val id = db.stockDao().insertarTransferencia(
                    Transferencia(
                        numero = numero, fecha = ahora, dia = Fechas.diaDe(ahora),
                        depositoOrigenId = depositoOrigenId, depositoDestinoId = depositoDestinoId,
                        origenNombre = origen.nombre, destinoNombre = destino.nombre,
                        cantidadItems = lineas.size, observaciones = observaciones,
                    ),
                )

                val itemsGuardados = mutableListOf<TransferenciaItem>()
                // Each line moves stock out and back in on the same article record, so the total
                // returns to where it started. The entry uses a copy carrying the stock left by
                // the exit, because `articulo` still holds the value read before that update.
                // Without the copy the entry would start from the old value and leave the stock
                // inflated. Example: stock 10, quantity 3: exit 10 → 7, entry 7 → 10. A repeated
                // article is read again, so it sees the stock written by its earlier line.
                lineas.forEach { (articuloId, cantidad) ->
                    // Se vuelve a leer el artículo para tomar su stock total vigente.
                    val articulo = db.articuloDao().porId(articuloId)
                        ?: throw ReglaDeNegocio("Un artículo de la transferencia ya no existe.")
                    // Checked after the header is inserted, but the throw rolls back the whole
                    // transaction, header included. It comes before the moves so the message can
                    // name the article.
                    if (cantidad <= 0) throw ReglaDeNegocio("La cantidad de ${articulo.descripcion} tiene que ser mayor que cero.")
                    // Salida del depósito de origen.
                    val posicionTrasSalida = aplicarEnTransaccion(
                        articulo = articulo, tipo = TipoMovimientoStock.TRANSFERENCIA_SALIDA, cantidad = cantidad,
                        depositoId = depositoOrigenId,
                        comprobanteTipo = "TRANSFERENCIA", comprobanteNumero = numero, referenciaId = id,
                        observacion = "A ${destino.nombre}", ahora = ahora,
                    )
                    // Entrada en el depósito de destino (el stock total no cambia).
                    aplicarEnTransaccion(
                        articulo = articulo.copy(stock = posicionTrasSalida),
                        tipo = TipoMovimientoStock.TRANSFERENCIA_ENTRADA, cantidad = cantidad,
                        depositoId = depositoDestinoId,
                        comprobanteTipo = "TRANSFERENCIA", comprobanteNumero = numero, referenciaId = id,
                        observacion = "De ${origen.nombre}", ahora = ahora,
                    )
                    itemsGuardados.add(
                        TransferenciaItem(
                            transferenciaId = id, articuloId = articulo.id,
                            codigo = articulo.codigo, descripcion = articulo.descripcion, cantidad = cantidad,
                        ),
                    )
                }
                // Items are inserted in one batch only after every line has moved its stock.
                db.stockDao().insertarTransferenciaItems(itemsGuardados)
                id
            }
            ok(transferenciaId)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo registrar la transferencia.")
        } catch (e: Exception) {
            error("No se pudo registrar la transferencia: ${e.message}")
        }
    }

    // ─── Consultas ──────────────────────────────────────────────────────────────────

    suspend fun movimientos(
        articuloId: Long?, tipo: String?, desde: String?, hasta: String?,
        limite: Int = 100, salto: Int = 0,
    ): List<MovimientoStockListado> =
        db.stockDao().movimientos(articuloId, tipo, desde, hasta, limite, salto)

    /** El depósito a usar para movimientos "por defecto" (ingresos/salidas sin elegir depósito). */
    suspend fun depositoPrincipal(): Long =
        db.depositoDao().principal()?.id
            ?: db.depositoDao().activos().firstOrNull()?.id
            ?: throw ReglaDeNegocio("No hay ningún depósito configurado.")

    /**
     * Example: 1.23456 → 1.235.
     */
    private fun redondear(valor: Double): Double = Math.round(valor * 1000.0) / 1000.0
}
