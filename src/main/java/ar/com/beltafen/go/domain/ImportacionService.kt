package ar.com.beltafen.go.domain

import android.content.Context
import android.net.Uri
import androidx.room.withTransaction
import ar.com.beltafen.go.core.CodigoBarras
import ar.com.beltafen.go.core.Csv
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.Textos
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.Marca
import ar.com.beltafen.go.data.db.entity.Rubro
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Importa el catálogo maestro de artículos desde un CSV: analiza qué artículos son nuevos
 * y cuáles se van a actualizar, y cuántos rubros y marcas faltan cargar. Importar no toca
 * los precios ni el stock de los artículos que ya existen.
 *
 * Qué hace con cada fila del CSV:
 * - Artículo nuevo: se crea con los valores por defecto para todo lo que no trae el archivo.
 * - Ya existe (mismo código): se actualizan descripción, rubro, marca y código de barras.
 * - Códigos de barras que chocan con lo ya cargado se importan igual, sin el barras (no
 *   se invalida el archivo entero por una fila). Si el barras ya lo tomó otra fila del
 *   mismo archivo, se queda la primera y se avisa.
 * - Códigos repetidos en el archivo se toman una sola vez (la primera aparición).
 *
 * La importación real va en una sola transacción y escribe en tandas de [TANDA].
 *
 * Columnas reconocidas (UTF-8): `codigo_interno` (o `codigo`, `cod`, `codigo_articulo`),
 * `descripcion` (o `detalle`, `nombre`), `marca`, `rubro` (o `categoria`) y
 * `codigo_barra` (o `codigo_barras`, `ean`, `barras`).
 */
class ImportacionService(
    private val contexto: Context,
    private val db: BeltafenDatabase,
    private val cupos: CuposDemo? = null,
) {
    /** Analiza el CSV sin escribir nada: para mostrar el resumen antes de confirmar. */
    suspend fun analizar(origen: Uri): Resultado<ResumenImportacion> = withContext(Dispatchers.IO) {
        // Null means the file could not be opened or read. An empty list means no row had both a
        // code and a description.
        val filas = leer(origen) ?: return@withContext error("No se pudo leer el archivo. Fijate que sea el CSV del catálogo.")
        if (filas.isEmpty()) return@withContext error("El archivo no tiene ninguna fila con datos.")
        try {
            val resumen = resolver(filas, escribir = false)
            ok(resumen)
        } catch (e: Exception) {
            error(e.message ?: "No se pudo analizar el catálogo.")
        }
    }

    /** Importa el CSV. Devuelve el resumen de lo aplicado (o error). */
    suspend fun importar(origen: Uri): Resultado<ResumenImportacion> = withContext(Dispatchers.IO) {
        val filas = leer(origen) ?: return@withContext error("No se pudo leer el archivo. Fijate que sea el CSV del catálogo.")
        if (filas.isEmpty()) return@withContext error("El archivo no tiene ninguna fila con datos.")
        try {
            // Everything resolver writes runs in one transaction, including new rubros and marcas
            // and the final exigirUso. Any exception rolls the whole import back.
            val resumen = db.withTransaction { resolver(filas, escribir = true) }
            ok(resumen)
        } catch (e: Exception) {
            error("No se pudo importar: ${e.message}")
        }
    }

    /** Lee el CSV maestro a filas normalizadas, salteando las que no traigan código o descripción. */
    private fun leer(origen: Uri): List<FilaCatalogo>? = runCatching {
        val stream = contexto.contentResolver.openInputStream(origen) ?: return@runCatching null
        BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { r ->
            val filas = Csv.leerConEncabezado(r)
            filas.mapNotNull { fila ->
                val codigo = primero(fila, "codigo_interno", "codigo", "cod", "codigo_articulo") ?: return@mapNotNull null
                val descripcion = primero(fila, "descripcion", "detalle", "nombre") ?: return@mapNotNull null
                if (codigo.isBlank() || descripcion.isBlank()) return@mapNotNull null
                // An empty value after trimming is stored as null.
                val marca = Textos.decodificarEntidades(primero(fila, "marca")).trim().ifEmpty { null }
                val rubro = Textos.decodificarEntidades(primero(fila, "rubro", "categoria")).trim().ifEmpty { null }
                FilaCatalogo(
                    codigo = codigo.trim(),
                    claveCodigo = Textos.normalizar(codigo),
                    descripcion = Textos.decodificarEntidades(descripcion).trim(),
                    marca = marca,
                    claveMarca = Textos.normalizar(marca),
                    rubro = rubro,
                    claveRubro = Textos.normalizar(rubro),
                    codigoBarras = primero(fila, "codigo_barra", "codigo_barras", "ean", "barras")
                        ?.let(CodigoBarras::normalizar)?.takeIf { it.isNotEmpty() },
                )
            }
        }
    }.getOrNull()

    /**
     * This returns the first non-blank value among the given columns, untrimmed, or null if none
     * has one.
     */
    private fun primero(fila: Map<String, String>, vararg nombres: String): String? {
        for (n in nombres) {
            val v = fila[n]
            if (!v.isNullOrBlank()) return v
        }
        return null
    }

    /** Resolución común a análisis y a la importación real. */
    internal suspend fun resolver(filas: List<FilaCatalogo>, escribir: Boolean): ResumenImportacion {
        // One timestamp is shared by every row created or updated in this call.
        val ahora = Fechas.ahora()
        val advertencias = mutableListOf<String>()

        // Artículos ya cargados, por código normalizado.
        val claves = db.articuloDao().claves()
        // If two stored codes normalize to the same key, associateBy keeps the last one.
        val porCodigo = claves.associateBy { Textos.normalizar(it.codigo) }

        // Cupo demo: cuántos códigos del archivo todavía no existen en la base, contados
        // antes de escribir. Sin cupos no se exige nada.
        val faltantes = filas.asSequence().map { it.claveCodigo }.distinct().count { it !in porCodigo }
        // It runs before any insert, so an exception here leaves nothing written.
        if (cupos != null) {
            cupos.exigirArticulos(faltantes, claves.size)
        }

        // Rubros y marcas ya cargados, por nombre normalizado; los que falten se crean.
        val rubrosPorClave = db.rubroDao().todos().associateBy { Textos.normalizar(it.nombre) }.toMutableMap()
        val marcasPorClave = db.marcaDao().todas().associateBy { Textos.normalizar(it.nombre) }.toMutableMap()

        var rubrosNuevos = 0
        var marcasNuevas = 0

        // Rubros y marcas del archivo en el orden en que aparecen; de cada clave vale el primer nombre.
        val rubrosDelArchivo = filas.mapNotNull { f -> if (f.rubro != null && f.claveRubro.isNotEmpty()) f.claveRubro to f.rubro else null }.distinctBy { it.first }
        val marcasDelArchivo = filas.mapNotNull { f -> if (f.marca != null && f.claveMarca.isNotEmpty()) f.claveMarca to f.marca else null }.distinctBy { it.first }

        for ((clave, nombre) in rubrosDelArchivo) {
            if (clave in rubrosPorClave) continue
            rubrosNuevos++
            if (escribir) {
                val nuevo = Rubro(nombre = nombre, busqueda = clave, creadoEn = ahora, actualizadoEn = ahora)
                // An id of 0 or less means no row was inserted, so the stored rubro is looked up
                // by its name. If neither gives one, the key stays unmapped and its articles get a
                // null rubroId.
                val id = db.rubroDao().insertarSiFalta(nuevo)
                // Si no se insertó nada, se toma el que ya está con ese nombre.
                (if (id > 0) nuevo.copy(id = id) else db.rubroDao().porNombre(nombre))?.let { rubrosPorClave[clave] = it }
            }
        }
        for ((clave, nombre) in marcasDelArchivo) {
            if (clave in marcasPorClave) continue
            marcasNuevas++
            if (escribir) {
                val nueva = Marca(nombre = nombre, busqueda = clave, creadoEn = ahora, actualizadoEn = ahora)
                // Same fallback as for rubros, but through insertar instead of insertarSiFalta.
                val id = db.marcaDao().insertar(nueva)
                (if (id > 0) nueva.copy(id = id) else db.marcaDao().porNombre(nombre))?.let { marcasPorClave[clave] = it }
            }
        }

        // Dueño de cada código de barras: se carga con los barras ya en la base y se
        // actualiza al ir resolviendo el archivo (así una fila que pide un barras que otra
        // fila del mismo archivo ya tomó se lo pierde también).
        val barrasDePropiedad = claves
            .mapNotNull { it.codigoBarras?.takeIf { b -> b.isNotBlank() }?.let { b -> b to it.id } }
            .toMap().toMutableMap()
        // Full articles are loaded only when writing, in chunks of 500 ids per query. Repeated ids
        // collapse in associateBy.
        val articulosExistentes = if (!escribir) emptyMap() else
            filas.mapNotNull { f -> porCodigo[f.claveCodigo]?.id }
                .chunked(500).flatMap { db.articuloDao().porIds(it) }.associateBy { it.id }

        var nuevos = 0
        var actualizados = 0
        var sinBarras = 0
        var barrasDuplicados = 0
        var codigosRepetidos = 0
        val nuevosTanda = mutableListOf<Articulo>()
        val actualizadosTanda = mutableListOf<Articulo>()
        val codigosVistos = LinkedHashSet<String>()

        for (fila in filas) {
            // Código repetido dentro del archivo: se toma el primero.
            if (!codigosVistos.add(fila.claveCodigo)) {
                codigosRepetidos++
                if (advertencias.size < 12) {
                    advertencias.add("El código ${fila.codigo} viene repetido en el archivo; se tomó el primero.")
                }
                continue
            }
            val existente = porCodigo[fila.claveCodigo]
            val rubroId = rubrosPorClave[fila.claveRubro]?.id
            val marcaId = marcasPorClave[fila.claveMarca]?.id

            // El barras se guarda en su forma preferida. Un choque con OTRO artículo pierde el
            // barras en vez de invalidar la fila.
            val barras = fila.codigoBarras?.let(CodigoBarras::formaPreferida)?.let { candidato ->
                val duenio = barrasDePropiedad[candidato]
                // An article keeps a barcode it already owns. A new row has no id here, so any
                // owner at all makes it drop the barcode.
                if (duenio != null && duenio != existente?.id) {
                    barrasDuplicados++
                    if (advertencias.size < 12) {
                        advertencias.add("El código de barras $candidato ya es de otro artículo; «${fila.descripcion}» entró sin código de barras.")
                    }
                    null
                } else candidato
            }
            // This counts rows with no barcode in the file and also rows that lost theirs in a
            // clash, so sinCodigoBarras includes barrasDuplicados.
            if (barras == null) sinBarras++

            // La clave de búsqueda se recalcula con los datos de la fila.
            val claveBusqueda = Textos.claveBusqueda(fila.codigo, barras, fila.descripcion, fila.marca, fila.rubro)

            if (existente == null) {
                nuevos++
                if (escribir) {
                    nuevosTanda += Articulo(
                        codigo = fila.codigo,
                        codigoBarras = barras,
                        descripcion = fila.descripcion,
                        rubroId = rubroId,
                        marcaId = marcaId,
                        busqueda = claveBusqueda,
                        descripcionBusqueda = Textos.normalizar(fila.descripcion),
                        creadoEn = ahora,
                        actualizadoEn = ahora,
                    )
                }
                // A new article has no id yet, so -1 marks the barcode as taken. A later row
                // asking for it compares -1 with its own id and loses it. Example: new code A with
                // barcode X, then stored article 7 with X: A keeps X, and article 7 is counted as
                // a duplicate and left without X.
                if (barras != null) barrasDePropiedad[barras] = -1 // reservado para un artículo todavía sin id
            } else {
                actualizados++
                if (escribir) {
                    // If the stored article is not returned, the row still counts as updated but
                    // nothing is written for it.
                    articulosExistentes[existente.id]?.let { actual ->
                        actualizadosTanda += actual.copy(
                            codigoBarras = barras ?: actual.codigoBarras,
                            descripcion = fila.descripcion,
                            rubroId = rubroId ?: actual.rubroId,
                            marcaId = marcaId ?: actual.marcaId,
                            busqueda = claveBusqueda,
                            descripcionBusqueda = Textos.normalizar(fila.descripcion),
                            actualizadoEn = ahora,
                        )
                    }
                }
                if (barras != null) barrasDePropiedad[barras] = existente.id
            }

            // The batch is copied before clear() so the DAO gets its own list, not the buffer
            // being emptied.
            if (escribir && nuevosTanda.size >= TANDA) { db.articuloDao().insertarTodos(nuevosTanda.toList()); nuevosTanda.clear() }
            if (escribir && actualizadosTanda.size >= TANDA) { db.articuloDao().actualizarTodos(actualizadosTanda.toList()); actualizadosTanda.clear() }
        }
        if (escribir) {
            // These lists are not reused after this, so they go to the DAO without copying.
            if (nuevosTanda.isNotEmpty()) db.articuloDao().insertarTodos(nuevosTanda)
            if (actualizadosTanda.isNotEmpty()) db.articuloDao().actualizarTodos(actualizadosTanda)
        }

        // Cupo demo: al escribir se exige el cupo de uso.
        if (escribir) cupos?.exigirUso()

        return ResumenImportacion(
            filasLeidas = filas.size, nuevos = nuevos, actualizados = actualizados,
            rubrosNuevos = rubrosNuevos, marcasNuevas = marcasNuevas,
            sinCodigoBarras = sinBarras, barrasEnConflicto = barrasDuplicados,
            descartadas = codigosRepetidos, avisos = advertencias,
        )
    }

    private companion object {
        /** Tamaño de las tandas de escritura. */
        const val TANDA = 400
    }
}
