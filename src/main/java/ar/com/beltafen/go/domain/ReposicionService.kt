package ar.com.beltafen.go.domain

import androidx.room.withTransaction
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Formatos
import ar.com.beltafen.go.core.ReglaDeNegocio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.ReposicionFila
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.ModoStock
import ar.com.beltafen.go.data.db.entity.ReposicionItem
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock
import ar.com.beltafen.go.data.repo.ConfigRepository
import kotlinx.coroutines.flow.Flow

/**
 * Lista de reposición — el "carrito" de un ingreso.
 *
 * El dueño arma, artículo por artículo, cómo entró la mercadería: cuántas
 * unidades, a qué costo y a qué margen. Al cerrar el ingreso todo queda escrito
 * de una sola vez: los movimientos de stock y —si lo anotó— los precios nuevos
 * del catálogo.
 *
 * Esta capa solo ARMA la lista. Nada se aplica hasta [aplicar]; hasta entonces
 * Stock y Precios siguen exactamente igual.
 */
class ReposicionService(
    private val db: BeltafenDatabase,
    private val stock: StockService,
    private val articulos: ArticuloService,
    private val config: ConfigRepository,
) {

    fun observar(): Flow<List<ReposicionFila>> = db.reposicionDao().observarFilas()

    fun observarCantidad(): Flow<Int> = db.reposicionDao().observarCantidad()

    suspend fun filas(): List<ReposicionFila> = db.reposicionDao().filas()

    // --- Agregar artículos ---------------------------------------------------

    /**
     * Agrega por código de barras (escaneo) o por código de gestión.
     */
    suspend fun agregarPorTexto(texto: String): Resultado<ReposicionFila> {
        val codigo = texto.trim()
        // trim makes a scanner's trailing whitespace or newline match the stored code.
        if (codigo.isEmpty()) return error("Escribí o escaneá un código.")
        val articulo = articulos.porCodigoBarrasOCodigo(codigo)
            ?: return error("El código $codigo no está registrado. Cargalo desde Artículos.")
        return agregar(articulo.id)
    }

    /**
     * Agrega un artículo a la lista. Por defecto entra como SUMAR con una
     * unidad.
     *
     * Si el artículo ya estaba en la lista no duplica la línea: si la línea es
     * SUMAR, las cantidades se acumulan, como cuando se lee dos veces el mismo
     * código.
     */
    suspend fun agregar(articuloId: Long, cantidad: Double = 1.0): Resultado<ReposicionFila> =
        try {
            db.withTransaction {
                val articulo = db.articuloDao().porId(articuloId)
                    ?: throw ReglaDeNegocio("El artículo ya no existe.")
                val ahora = Fechas.ahora()
                val existente = db.reposicionDao().porArticulo(articuloId)
                if (existente == null) {
                    db.reposicionDao().insertar(
                        ReposicionItem(
                            articuloId = articulo.id,
                            modoStock = ModoStock.SUMAR.name,
                            cantidad = redondear(cantidad),
                            agregadoEn = ahora,
                            actualizadoEn = ahora,
                        )
                    )
                } else {
                    // Volver a escanearlo no debe pisar un conteo cargado: si la
                    // línea no está anotada como SUMAR, la lectura no cambia la
                    // cantidad.
                    val nuevaCantidad = if (existente.modo == ModoStock.SUMAR) {
                        // A SUMAR line with 2 plus one more scan becomes 3. A FIJAR or NINGUNO
                        // line keeps its quantity.
                        redondear(existente.cantidad + cantidad)
                    } else existente.cantidad
                    // agregadoEn is also reset, so a re-scanned line carries the time of the latest
                    // scan, not the first.
                    db.reposicionDao().actualizar(
                        existente.copy(cantidad = nuevaCantidad, agregadoEn = ahora, actualizadoEn = ahora)
                    )
                }
            }
            // This re-read happens outside the transaction. If the line is removed in between, the
            // call reports an error even though the write succeeded. At most one line per article
            // exists, because agregar never inserts a second one.
            val fila = db.reposicionDao().filas().firstOrNull { it.item.articuloId == articuloId }
                ?: return error("No se pudo leer el renglón recién cargado.")
            ok(fila)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo agregar el artículo.")
        } catch (e: Exception) {
            error("No se pudo agregar el artículo: ${e.message}")
        }

    // --- Anotar lo que trae el pallet ----------------------------------------

    /**
     * Suma (o resta) unidades a la cantidad anotada de una línea.
     */
    suspend fun cambiarCantidad(articuloId: Long, delta: Double): Resultado<Unit> =
        try {
            db.withTransaction {
                val item = db.reposicionDao().porArticulo(articuloId)
                    ?: throw ReglaDeNegocio("Ese artículo ya no está en la lista.")
                val nuevaCantidad = redondear(item.cantidad + delta)
                db.reposicionDao().actualizar(
                    item.copy(
                        // Una línea de conteo no baja de cero (no puede entrar
                        // "menos que ninguna").
                        cantidad = if (item.modo == ModoStock.FIJAR) {
                            // Only FIJAR is clamped: FIJAR 0.5 with delta -1 ends at 0. A SUMAR
                            // line may go below zero and is then applied as an EGRESO.
                            nuevaCantidad.coerceAtLeast(0.0)
                        } else nuevaCantidad,
                        actualizadoEn = Fechas.ahora(),
                    )
                )
            }
            ok(Unit)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo cambiar la cantidad.")
        } catch (e: Exception) {
            error("No se pudo cambiar la cantidad: ${e.message}")
        }

    /**
     * Anota el modo y la cantidad de stock en una línea de la lista.
     *
     * FIJAR admite 0, pero no números negativos.
     */
    suspend fun editarStock(articuloId: Long, modo: ModoStock, cantidad: Double): Resultado<Unit> {
        // Only FIJAR rejects negatives. A negative SUMAR is how a line subtracts units.
        if (modo == ModoStock.FIJAR && cantidad < 0) {
            return error("El stock no puede quedar en un número negativo.")
        }
        return try {
            db.withTransaction {
                val item = db.reposicionDao().porArticulo(articuloId)
                    ?: throw ReglaDeNegocio("Ese artículo ya no está en la lista.")
                db.reposicionDao().actualizar(
                    item.copy(
                        modoStock = modo.name,
                        cantidad = redondear(cantidad),
                        actualizadoEn = Fechas.ahora(),
                    )
                )
            }
            ok(Unit)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo anotar el stock.")
        } catch (e: Exception) {
            error("No se pudo anotar el stock: ${e.message}")
        }
    }

    /**
     * Anota costo, margen y precio nuevos. Si la terna coincide con la del
     * artículo no cuenta como cambio, y la línea se limpia en vez de engordar
     * una actualización inútil.
     */
    suspend fun editarPrecios(
        articuloId: Long,
        costoCent: Long,
        margen: Double,
        precioCent: Long,
    ): Resultado<Unit> {
        if (costoCent < 0 || precioCent < 0) {
            return error("Ni el costo ni el precio pueden ser negativos.")
        }
        return try {
            db.withTransaction {
                val item = db.reposicionDao().porArticulo(articuloId)
                    ?: throw ReglaDeNegocio("Ese artículo ya no está en la lista.")
                val articulo = db.articuloDao().porId(articuloId)
                    ?: throw ReglaDeNegocio("El artículo ya no existe.")
                // Cents are compared exactly. The margin is a Double, so a difference under 0.005
                // still counts as the same value.
                val sinCambios = costoCent == articulo.costoCent &&
                    precioCent == articulo.precioCent &&
                    kotlin.math.abs(margen - articulo.margen) < 0.005
                // When the values match the catalog, anything noted earlier on this line is
                // cleared as well.
                db.reposicionDao().actualizar(
                    if (sinCambios) {
                        // Volver a los precios del artículo.
                        item.copy(costoCent = null, margen = null, precioCent = null,
                            actualizadoEn = Fechas.ahora())
                    } else {
                        item.copy(
                            costoCent = costoCent,
                            margen = margen,
                            precioCent = precioCent,
                            actualizadoEn = Fechas.ahora(),
                        )
                    }
                )
            }
            ok(Unit)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudieron anotar los precios.")
        } catch (e: Exception) {
            error("No se pudieron anotar los precios: ${e.message}")
        }
    }

    /**
     * Anota un precio de venta directamente. El costo NO se toca: se conserva
     * el costo efectivo de la línea y el margen se recalcula contra ese costo.
     *
     * Si el precio nuevo es el mismo del artículo y la línea no tiene costo
     * anotado, no cuenta como cambio: la línea se limpia en vez de engordar una
     * actualización inútil.
     */
    suspend fun editarPrecioFinal(articuloId: Long, precioCent: Long): Resultado<Unit> {
        if (precioCent < 0) return error("El precio no puede ser negativo.")
        return try {
            db.withTransaction {
                val item = db.reposicionDao().porArticulo(articuloId)
                    ?: throw ReglaDeNegocio("Ese artículo ya no está en la lista.")
                val articulo = db.articuloDao().porId(articuloId)
                    ?: throw ReglaDeNegocio("El artículo ya no existe.")
                // Costo efectivo: el anotado en la línea o, si no hay, el del
                // catálogo.
                val costoEfectivo = item.costoCent ?: articulo.costoCent
                // A line with its own cost noted always keeps the new values, even if the price
                // equals the catalog price.
                val sinCambios = item.costoCent == null &&
                    precioCent == articulo.precioCent
                db.reposicionDao().actualizar(
                    if (sinCambios) {
                        item.copy(costoCent = null, margen = null, precioCent = null,
                            actualizadoEn = Fechas.ahora())
                    } else {
                        // El margen anotado se recalcula desde el costo
                        // efectivo y el precio nuevo.
                        val margenAnotado = Dinero.margenDesdeCostoYPrecio(costoEfectivo, precioCent)
                        // The cost is stored even when it came from the catalog. After this, the
                        // line keeps that cost, and a later change to the catalog cost does not
                        // affect it.
                        item.copy(
                            costoCent = costoEfectivo,
                            margen = margenAnotado,
                            precioCent = precioCent,
                            actualizadoEn = Fechas.ahora(),
                        )
                    }
                )
            }
            ok(Unit)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo anotar el precio.")
        } catch (e: Exception) {
            error("No se pudo anotar el precio: ${e.message}")
        }
    }

    /** Limpia el costo, el margen y el precio anotados de una línea (vuelven a los del artículo). */
    suspend fun olvidarPrecios(articuloId: Long): Resultado<Unit> =
        try {
            db.withTransaction {
                val item = db.reposicionDao().porArticulo(articuloId)
                    ?: throw ReglaDeNegocio("Ese artículo ya no está en la lista.")
                db.reposicionDao().actualizar(
                    item.copy(costoCent = null, margen = null, precioCent = null,
                        actualizadoEn = Fechas.ahora())
                )
            }
            ok(Unit)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo deshacer el cambio de precio.")
        } catch (e: Exception) {
            error("No se pudo deshacer el cambio de precio: ${e.message}")
        }

    /**
     * This call is not wrapped in a Resultado, so DAO errors reach the caller.
     */
    suspend fun quitar(articuloId: Long) {
        db.reposicionDao().borrarPorArticulo(articuloId)
    }

    suspend fun vaciar() {
        db.reposicionDao().vaciar()
    }

    // --- Cierre del ingreso ---------------------------------------------------

    /**
     * Cierra el ingreso: aplica todo en una transacción y deja la lista vacía.
     * Si algo falla a mitad no queda nada aplicado: se escribe todo o nada.
     */
    suspend fun aplicar(): Resultado<ResumenReposicion> {
        val filas = db.reposicionDao().filas()
        if (filas.isEmpty()) return error("La lista está vacía.")
        // Lines without changes are neither applied nor counted. The vaciar at the end of the
        // transaction still removes them together with the rest.
        val conCambios = filas.filter { it.item.tieneCambios }
        if (conCambios.isEmpty()) return error("Ningún artículo de la lista tiene algo para cambiar.")
        return try {
            // The negative-stock setting is read once, before the transaction, and applies to
            // every line.
            val permiteNegativo = config.comercio().permitirStockNegativo
            val resumen = db.withTransaction {
                // A single timestamp is used for every price and movement of the same closing.
                val ahora = Fechas.ahora()
                val conCambios = db.reposicionDao().filas().filter { it.item.tieneCambios }
                // Every movement of this closing goes to the main deposit.
                val deposito = stock.depositoPrincipal()
                var movimientos = 0
                var precios = 0
                conCambios.forEach { fila ->
                    // Releer dentro de la transacción: entre anotar la lista y
                    // aplicarla el catálogo puede haber cambiado.
                    val articulo = db.articuloDao().porId(fila.item.articuloId)
                        ?: throw ReglaDeNegocio("«${fila.descripcion}» ya no está en el catálogo.")

                    // Prices are written before stock. If aplicarStock throws for this line, the
                    // transaction also undoes these prices.
                    if (fila.item.tocaPrecios) {
                        db.articuloDao().fijarPrecios(
                            id = articulo.id,
                            costo = fila.costoResultanteCent,
                            margen = fila.margenResultante,
                            precio = fila.precioResultanteCent,
                            cuando = ahora,
                        )
                        precios++
                    }
                    if (fila.item.tocaStock) {
                        val aplico = aplicarStock(
                            articulo = articulo,
                            fila = fila,
                            depositoId = deposito,
                            permiteNegativo = permiteNegativo,
                            ahora = ahora,
                        )
                        // Only lines that actually moved stock are counted. The articulos field of
                        // the summary still counts every line with changes.
                        if (aplico) movimientos++
                    }
                }
                // Adentro de la transacción: si algo falla, la lista queda
                // como estaba.
                db.reposicionDao().vaciar()
                ResumenReposicion(
                    articulos = conCambios.size,
                    conStock = movimientos,
                    conPrecios = precios,
                )
            }
            ok(resumen)
        } catch (e: ReglaDeNegocio) {
            error(e.message ?: "No se pudo aplicar la lista.")
        } catch (e: Exception) {
            error("No se pudo aplicar la lista: ${e.message}")
        }
    }

    /**
     * Aplica el stock de una línea. SUMAR se registra como INGRESO (o EGRESO
     * si resta); FIJAR es un AJUSTE de conteo.
     * Una línea que terminó en la misma cantidad que ya había no genera
     * movimiento.
     */
    private suspend fun aplicarStock(
        articulo: Articulo,
        fila: ReposicionFila,
        depositoId: Long,
        permiteNegativo: Boolean,
        ahora: Long,
    ): Boolean {
        val objetivo = when (fila.item.modo) {
            ModoStock.NINGUNO -> return false
            // SUMAR adds to the stock re-read inside the transaction, so movements made after the
            // line was noted are kept. FIJAR replaces the stock with the counted value.
            ModoStock.SUMAR -> redondear(articulo.stock + fila.item.cantidad)
            ModoStock.FIJAR -> redondear(fila.item.cantidad)
        }
        val delta = redondear(objetivo - articulo.stock)
        // 0.0005 is half of the 0.001 rounding step, so after rounding only a delta of exactly
        // zero is skipped. Any real difference is at least 0.001 and produces a movement.
        if (kotlin.math.abs(delta) < 0.0005) return false
        // This check comes after the zero-delta check, so a line that leaves an already-negative
        // stock unchanged does not fail. When it does throw, the whole transaction in aplicar
        // rolls back, including prices already written for earlier lines.
        if (objetivo < 0 && !permiteNegativo) {
            throw ReglaDeNegocio(
                "«${fila.descripcion}» quedaría en ${Formatos.cantidad(objetivo)} y el comercio no permite stock negativo."
            )
        }

        // FIJAR is matched first, so a count never becomes INGRESO or EGRESO. The quantity sent is
        // abs(delta), so the sign travels only in the type. For example, SUMAR -2 over stock 5
        // becomes EGRESO of 2.
        val tipo = when {
            fila.item.modo == ModoStock.FIJAR && delta > 0 -> TipoMovimientoStock.AJUSTE_POSITIVO
            fila.item.modo == ModoStock.FIJAR -> TipoMovimientoStock.AJUSTE_NEGATIVO
            delta > 0 -> TipoMovimientoStock.INGRESO
            else -> TipoMovimientoStock.EGRESO
        }
        val motivo = if (fila.item.modo == ModoStock.FIJAR) "Reposición: conteo" else "Reposición"
        stock.aplicarEnTransaccion(
            articulo = articulo,
            tipo = tipo,
            cantidad = kotlin.math.abs(delta),
            depositoId = depositoId,
            observacion = motivo,
            ahora = ahora,
        )
        return true
    }

    /**
     * Rounds to three decimals so that sums of Doubles compare cleanly; for example 0.1 + 0.2 is
     * stored as 0.3 instead of 0.30000000000000004. Every stored quantity goes through here.
     */
    private fun redondear(valor: Double): Double =
        Math.round(valor * 1000) / 1000.0
}
