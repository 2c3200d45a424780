/*
 * Handles creating and editing articles, rubros and marcas in the Room database, and looking
 * articles up. Query methods hand the article DAO a normalized key from Textos.normalizar and, for
 * barcode lookups, the list from CodigoBarras.variantes. guardar first validates its input. It
 * then works inside one Room transaction: it checks the quota when one is supplied, rejects a
 * repeated code or barcode, and writes the row. Any stock amount is recorded as a StockService
 * movement. A ReglaDeNegocio thrown inside is turned into a Resultado error. Rubros and marcas
 * share a simpler pattern: a name already in use is refused, and so is deleting one while articles
 * still point to it.
 */
package ar.com.beltafen.go.domain

import androidx.room.withTransaction
import ar.com.beltafen.go.core.CodigoBarras
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.ReglaDeNegocio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.Textos
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.ArticuloConRubro
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.Marca
import ar.com.beltafen.go.data.db.entity.Rubro
import ar.com.beltafen.go.data.db.entity.TipoMovimientoStock
import ar.com.beltafen.go.data.repo.ConfigRepository
import kotlin.math.abs

/**
 * Alta y edición de artículos, rubros y marcas:
 *
 *  • el código y el código de barras no se repiten,
 *  • la búsqueda usa el texto normalizado y las variantes del código de barras,
 *  • el stock inicial y sus correcciones se registran como movimientos.
 */
class ArticuloService(
    private val db: BeltafenDatabase,
    private val stock: StockService,
    private val config: ConfigRepository,
    private val cupos: CuposDemo? = null
) {

    // ------------------------------------------------------------------------------------
    // Consultas
    // ------------------------------------------------------------------------------------

    suspend fun buscar(
        texto: String,
        rubroId: Long?,
        marcaId: Long? = null,
        soloActivos: Boolean,
        limite: Int = 50,
        desde: Int = 0
    ): List<ArticuloConRubro> = db.articuloDao().buscar(
        texto = texto.trim(),
        clave = Textos.normalizar(texto),
        rubroId = rubroId,
        marcaId = marcaId,
        soloActivos = if (soloActivos) 1 else 0,
        limite = limite,
        desde = desde
    )

    /**
     * Uses the same filters as buscar but sends only the normalized key, with no raw text, limit
     * or offset.
     */
    suspend fun contar(
        texto: String,
        rubroId: Long?,
        marcaId: Long? = null,
        soloActivos: Boolean
    ): Int = db.articuloDao().contar(
        clave = Textos.normalizar(texto),
        rubroId = rubroId,
        marcaId = marcaId,
        soloActivos = if (soloActivos) 1 else 0
    )

    suspend fun porId(id: Long) = db.articuloDao().porId(id)

    /**
     * Búsqueda para la venta: compara contra las variantes del código de barras (o el texto
     * tal cual si no las hay) y contra el texto normalizado.
     */
    suspend fun buscarParaVenta(texto: String, limite: Int = 25): List<Articulo> {
        val t = texto.trim()
        // Blank input returns an empty list without querying.
        if (t.isEmpty()) return emptyList()
        // If CodigoBarras.variantes returns nothing, the trimmed text itself becomes the only
        // barcode candidate, so the DAO never gets an empty list.
        return db.articuloDao().buscarParaVenta(
            texto = t,
            barras = CodigoBarras.variantes(t).ifEmpty { listOf(t) },
            clave = Textos.normalizar(t),
            limite = limite
        )
    }

    /** Busca por código de barras probando todas sus variantes. */
    suspend fun porCodigoBarras(codigo: String): Articulo? {
        val variantes = CodigoBarras.variantes(codigo)
        // With no variants there is nothing to match, so null is returned without a query.
        if (variantes.isEmpty()) return null
        return db.articuloDao().porCodigosBarras(variantes)
    }

    /** Busca primero por código de barras y, si no aparece, por código interno. */
    suspend fun porCodigoBarrasOCodigo(texto: String): Articulo? {
        val t = texto.trim()
        if (t.isEmpty()) return null
        // A barcode match wins. If the text is one article's barcode and another article's code,
        // the barcode article is returned.
        porCodigoBarras(t)?.let { return it }
        return db.articuloDao().porCodigo(t)
    }

    /** Sugiere el próximo código numérico libre. */
    suspend fun proximoCodigo(): String {
        // With no numeric code yet, the DAO null becomes 0, so the first suggestion is "1". A
        // maximum of 41 gives "42". This is only a suggestion; guardar still rejects a repeated
        // code.
        val maximo = db.articuloDao().maximoCodigoNumerico() ?: 0L
        return (maximo + 1).toString()
    }

    // ------------------------------------------------------------------------------------
    // Alta y edición
    // ------------------------------------------------------------------------------------

    /**
     * Guarda un artículo nuevo o un cambio en la ficha.
     *
     * El cambio de `stock` desde la ficha **no** toca la columna directamente: lo hace cargando
     * un movimiento de ajuste.
     */
    suspend fun guardar(datos: DatosArticulo): Resultado<Long> {
        // Validation runs before the transaction, so invalid input never reaches the database.
        validar(datos)?.let { return error(it) }

        // Any exception inside withTransaction rolls back the whole block. A failing stock
        // movement therefore also undoes the insert or update.
        return try {
            val id = db.withTransaction {
                // El cupo se controla dentro de la transacción.
                cupos?.exigirArticulos(if (datos.id == 0L) 1 else 0)
                val ahora = Fechas.ahora()
                val codigo = datos.codigo.trim()
                // If Textos.limpio yields null, the barcode stays null and the barcode duplicate
                // check is skipped. Otherwise the value is stored in the form
                // CodigoBarras.formaPreferida returns.
                val codigoBarras = Textos.limpio(datos.codigoBarras)?.let(CodigoBarras::formaPreferida)

                // Duplicados de código y de código de barras.
                db.articuloDao().porCodigo(codigo)?.let { ya ->
                    if (ya.id != datos.id) {
                        // Comparing ids lets an edit keep its own code. On insert datos.id is 0,
                        // so any row with a nonzero id and this code is a conflict.
                        throw ReglaDeNegocio("Ya hay un artículo con el código $codigo.")
                    }
                }
                if (codigoBarras != null) {
                    // Searches with every variant of the stored form, so an article saved under
                    // another variant of the same barcode also counts as a duplicate.
                    db.articuloDao().porCodigosBarras(CodigoBarras.variantes(codigoBarras))?.let { ya ->
                        if (ya.id != datos.id) {
                            throw ReglaDeNegocio(
                                "El código de barras $codigoBarras ya es de «${ya.descripcion}»."
                            )
                        }
                    }
                }

                // The brand is read only to add its name to the search key. A null marcaId or a
                // missing brand gives a null name.
                val marca = datos.marcaId?.let { db.marcaDao().porId(it) }

                val claveBusqueda = Textos.claveBusqueda(
                    codigo, codigoBarras, datos.descripcion, marca?.nombre
                )

                // An id of 0 means a new article; any other id edits an existing row.
                if (datos.id == 0L) {
                    // Alta.
                    val articulo = Articulo(
                        codigo = codigo,
                        codigoBarras = codigoBarras,
                        descripcion = datos.descripcion.trim(),
                        rubroId = datos.rubroId,
                        marcaId = datos.marcaId,
                        costoCent = datos.costoCent,
                        margen = datos.margen,
                        precioCent = datos.precioCent,
                        stock = 0.0,                 // el stock nace en el movimiento de alta
                        stockMinimo = datos.stockMinimo,
                        unidad = datos.unidad,
                        ivaTipo = datos.iva.name,
                        activo = datos.activo,
                        busqueda = claveBusqueda,
                        descripcionBusqueda = Textos.normalizar(datos.descripcion),
                        creadoEn = ahora,
                        actualizadoEn = ahora
                    )
                    // The row is inserted with stock 0.0; its real stock comes only from the
                    // movement below.
                    val nuevoId = db.articuloDao().insertar(articulo)

                    // El stock inicial queda registrado como cualquier otro movimiento.
                    if (datos.stock > 0) {
                        // The locally built Articulo does not carry nuevoId, so the stored row is
                        // read back before it is given to StockService.
                        val creado = db.articuloDao().porId(nuevoId)
                            ?: throw ReglaDeNegocio("No se pudo leer el artículo recién creado.")
                        // A zero or negative initial stock records no movement and leaves the
                        // column at 0.0.
                        val deposito = stock.depositoPrincipal()
                        stock.aplicarEnTransaccion(
                            articulo = creado,
                            tipo = TipoMovimientoStock.ALTA,
                            cantidad = datos.stock,
                            depositoId = deposito,
                            observacion = "Stock inicial",
                            ahora = ahora
                        )
                    }
                    // nuevoId becomes the result of the transaction.
                    nuevoId
                } else {
                    // Edición.
                    val actual = db.articuloDao().porId(datos.id)
                        ?: throw ReglaDeNegocio("El artículo ya no existe.")

                    // copy keeps the current stock and creadoEn unchanged. Stock changes only
                    // through the adjustment below.
                    val editado = actual.copy(
                        codigo = codigo,
                        codigoBarras = codigoBarras,
                        descripcion = datos.descripcion.trim(),
                        rubroId = datos.rubroId,
                        marcaId = datos.marcaId,
                        costoCent = datos.costoCent,
                        margen = datos.margen,
                        precioCent = datos.precioCent,
                        stockMinimo = datos.stockMinimo,
                        unidad = datos.unidad,
                        ivaTipo = datos.iva.name,
                        activo = datos.activo,
                        busqueda = claveBusqueda,
                        descripcionBusqueda = Textos.normalizar(datos.descripcion),
                        actualizadoEn = ahora
                    )
                    db.articuloDao().actualizar(editado)

                    // Si el stock cambió, la diferencia queda registrada como ajuste.
                    val diferencia = redondear(datos.stock - actual.stock)
                    // The difference is rounded to thousandths, so any nonzero rounded value is at
                    // least 0.001 and passes. For example, a form value of 10 against stored 7.5
                    // gives +2.5, recorded as AJUSTE_POSITIVO of 2.5. A form value of 5 gives an
                    // AJUSTE_NEGATIVO of 2.5.
                    if (abs(diferencia) >= 0.0005) {
                        val tipo = if (diferencia > 0) {
                            TipoMovimientoStock.AJUSTE_POSITIVO
                        } else {
                            TipoMovimientoStock.AJUSTE_NEGATIVO
                        }
                        val deposito = stock.depositoPrincipal()
                        // The row passed is the one read before this edit, and the quantity is
                        // always positive; the movement type carries the sign.
                        stock.aplicarEnTransaccion(
                            articulo = actual,
                            tipo = tipo,
                            cantidad = abs(diferencia),
                            depositoId = deposito,
                            observacion = "Corrección desde la ficha del artículo",
                            ahora = ahora
                        )
                    }
                    // On edit, the result is the existing id.
                    actual.id
                }
            }
            // The id is returned only after the transaction has committed.
            ok(id)
        } catch (e: ReglaDeNegocio) {
            // Rule violations surface with their own message; any other exception gets a generic
            // prefix.
            error(e.message ?: "No se pudo guardar el artículo.")
        } catch (e: Exception) {
            error("No se pudo guardar el artículo: ${e.message}")
        }
    }

    /** Stock mínimo por defecto configurado para el comercio. */
    suspend fun stockMinimoPorDefecto(): Double = config.comercio().stockMinimoDefecto

    // ------------------------------------------------------------------------------------
    // Stock
    // ------------------------------------------------------------------------------------

    suspend fun stockBajo(limite: Int = 50) = db.articuloDao().stockBajo(limite)

    /**
     * limite is passed unchanged to the DAO, as in stockBajo.
     */
    suspend fun sinStock(limite: Int = 50) = db.articuloDao().sinStock(limite)

    // ------------------------------------------------------------------------------------
    // Rubros
    // ------------------------------------------------------------------------------------

    suspend fun guardarRubro(id: Long, nombre: String, activo: Boolean): Resultado<Long> {
        val limpio = nombre.trim()
        // Blank names are rejected before any database access.
        if (limpio.isEmpty()) return error("Escribí el nombre del rubro.")
        return try {
            val dao = db.rubroDao()
            // This return leaves guardarRubro itself. A match with the same id means the rubro is
            // keeping its own name. The check and the write are separate calls, not one
            // transaction.
            dao.porNombre(limpio)?.let { if (it.id != id) return error("Ya existe el rubro «$limpio».") }
            val ahora = Fechas.ahora()
            if (id == 0L) {
                // busqueda stores the normalized name alongside the trimmed display name.
                ok(dao.insertar(Rubro(nombre = limpio, busqueda = Textos.normalizar(limpio), activo = activo, creadoEn = ahora, actualizadoEn = ahora)))
            } else {
                // A rubro deleted in the meantime produces an error instead of a new insert.
                val actual = dao.porId(id) ?: return error("El rubro ya no existe.")
                dao.actualizar(actual.copy(nombre = limpio, busqueda = Textos.normalizar(limpio), activo = activo, actualizadoEn = ahora))
                ok(id)
            }
        } catch (e: Exception) {
            error("No se pudo guardar el rubro: ${e.message}")
        }
    }

    suspend fun borrarRubro(id: Long): Resultado<Unit> {
        // The article count is read first, so a rubro in use is never deleted. For example, 3
        // articles produce "hay 3 artículos en este rubro".
        val usados = db.rubroDao().articulosDelRubro(id)
        if (usados > 0) return error("No se puede borrar: hay $usados artículos en este rubro.")
        return try {
            db.rubroDao().borrar(id)
            ok(Unit)
        } catch (e: Exception) {
            error("No se pudo borrar el rubro: ${e.message}")
        }
    }

    // ------------------------------------------------------------------------------------
    // Marcas
    // ------------------------------------------------------------------------------------

    suspend fun guardarMarca(id: Long, nombre: String, activo: Boolean): Resultado<Long> {
        val limpio = nombre.trim()
        if (limpio.isEmpty()) return error("Escribí el nombre de la marca.")
        return try {
            val dao = db.marcaDao()
            // Same rule as rubros: a name held by a different id is refused, and the return exits
            // guardarMarca.
            dao.porNombre(limpio)?.let { if (it.id != id) return error("Ya existe la marca «$limpio».") }
            val ahora = Fechas.ahora()
            if (id == 0L) {
                ok(dao.insertar(Marca(nombre = limpio, busqueda = Textos.normalizar(limpio), activo = activo, creadoEn = ahora, actualizadoEn = ahora)))
            } else {
                // A missing marca returns an error rather than being recreated.
                val actual = dao.porId(id) ?: return error("La marca ya no existe.")
                dao.actualizar(actual.copy(nombre = limpio, busqueda = Textos.normalizar(limpio), activo = activo, actualizadoEn = ahora))
                ok(id)
            }
        } catch (e: Exception) {
            error("No se pudo guardar la marca: ${e.message}")
        }
    }

    suspend fun borrarMarca(id: Long): Resultado<Unit> {
        // Refuses deletion while any article still references this marca, reporting how many.
        val usados = db.marcaDao().articulosDeLaMarca(id)
        if (usados > 0) return error("No se puede borrar: hay $usados artículos de esta marca.")
        return try {
            db.marcaDao().borrar(id)
            ok(Unit)
        } catch (e: Exception) {
            error("No se pudo borrar la marca: ${e.message}")
        }
    }

    // ------------------------------------------------------------------------------------
    // Validación y utilidades
    // ------------------------------------------------------------------------------------

    private fun validar(datos: DatosArticulo): String? {
        // Checks run in order and the first failure's message is returned. Stock itself is not
        // checked here, so a lower form value simply becomes a negative adjustment.
        if (datos.codigo.isBlank()) return "El código no puede quedar vacío."
        if (datos.descripcion.isBlank()) return "Escribí la descripción del artículo."
        if (datos.costoCent < 0) return "El costo no puede ser negativo."
        if (datos.precioCent < 0) return "El precio no puede ser negativo."
        // Accepted margins go from -99.99 up to 100000 inclusive.
        if (datos.margen < -99.99) return "El margen no puede ser menor a -99,99 %."
        if (datos.margen > 100_000.0) return "Ese margen es demasiado grande, revisalo."
        if (datos.stockMinimo < 0) return "El stock mínimo no puede ser negativo."
        return null
    }

    /**
     * Math.round rounds halves up after scaling. For example, 7.3 - 7.2 is 0.09999… as a double,
     * which becomes 100 and then 0.1. Likewise 2.4996 becomes 2500 and then 2.5.
     */
    private fun redondear(valor: Double): Double =
        Math.round(valor * 1000.0) / 1000.0
}
