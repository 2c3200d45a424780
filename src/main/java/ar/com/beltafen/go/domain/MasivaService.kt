package ar.com.beltafen.go.domain

import androidx.room.withTransaction
import ar.com.beltafen.go.core.Dinero
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.Textos
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Articulo

/**
 * Actualizador masivo de precios.
 *
 * El cálculo es una función pura ([calcular]) que tanto la vista previa como [aplicar] usan.
 *
 * Al cambiar el costo, el precio se recalcula con el margen vigente. Al cambiar el precio, se
 * recalcula el margen con el costo vigente. Al cambiar el margen, se recalcula el precio con el
 * costo vigente.
 */
class MasivaService(private val db: BeltafenDatabase) {

    /** Muestra el efecto sobre los primeros [ejemplos] artículos, más el total afectado. */
    suspend fun previsualizar(
        filtro: FiltroMasivo,
        operacion: OperacionMasiva,
        ejemplos: Int = 8,
    ): Resultado<VistaPreviaMasiva> {
        validar(operacion)?.let { return error(it) }
        val ids = idsAfectados(filtro)
        if (ids.isEmpty()) return error("El filtro no alcanza a ningún artículo.")

        // Only the first ejemplos articles are loaded; the total still counts every id.
        val muestra = db.articuloDao().porIds(ids.take(ejemplos))
        val filas = muestra.map { original ->
            val calculado = calcular(original, operacion)
            VistaPreviaArticulo(
                descripcion = original.descripcion,
                costoAnteriorCent = original.costoCent,
                costoNuevoCent = calculado.costoCent,
                margenAnterior = original.margen,
                margenNuevo = calculado.margen,
                precioAnteriorCent = original.precioCent,
                precioNuevoCent = calculado.precioCent,
            )
        }
        return ok(VistaPreviaMasiva(afectados = ids.size, ejemplos = filas))
    }

    /**
     * Aplica la operación. Todo dentro de una transacción: o se actualizan todos o ninguno.
     * Devuelve cuántos artículos cambiaron realmente.
     */
    suspend fun aplicar(filtro: FiltroMasivo, operacion: OperacionMasiva): Resultado<Int> {
        validar(operacion)?.let { return error(it) }
        val ids = idsAfectados(filtro)
        if (ids.isEmpty()) return error("El filtro no alcanza a ningún artículo.")

        return try {
            // An exception inside the block rolls back every batch already written, and the catch
            // below turns it into an error.
            val cambiados = db.withTransaction {
                // Every row changed in this run gets the same timestamp.
                val ahora = Fechas.ahora()
                var n = 0
                // Procesa los ids por lotes de 400.
                ids.chunked(400).forEach { lote ->
                    for (original in db.articuloDao().porIds(lote)) {
                        val calc = calcular(original, operacion)
                        // Unchanged rows are skipped, so the count holds only real changes and
                        // their rows keep their old timestamp.
                        if (calc.costoCent == original.costoCent &&
                            calc.precioCent == original.precioCent &&
                            calc.margen == original.margen
                        ) continue
                        db.articuloDao().fijarPrecios(
                            original.id, calc.costoCent, calc.margen, calc.precioCent, ahora,
                        )
                        n++
                    }
                }
                n
            }
            ok(cambiados)
        } catch (e: Exception) {
            error("No se pudo aplicar la modificación: ${e.message}")
        }
    }

    /**
     * A non-null idsManuales overrides every other filter field; an empty list leads to the
     * no-articles error.
     */
    private suspend fun idsAfectados(filtro: FiltroMasivo): List<Long> =
        filtro.idsManuales ?: db.articuloDao().idsFiltrados(
            clave = Textos.normalizar(filtro.texto),
            rubroId = filtro.rubroId,
            marcaId = filtro.marcaId,
            soloActivos = if (filtro.soloActivos) 1 else 0,
        )

    /**
     * Función PURA. No toca la base ni muta nada: devuelve una copia con los nuevos valores.
     * La usan tanto la vista previa como [aplicar].
     */
    fun calcular(original: Articulo, op: OperacionMasiva): Articulo {
        // Only AUMENTAR and DISMINUIR treat op.valor as a percentage; every other mode passes
        // op.valor to Dinero.deDouble as the amount.
        fun pct(base: Long) = when (op.modo) {
            ModoMasivo.AUMENTAR -> Dinero.aplicarPorcentaje(base, op.valor)
            ModoMasivo.DISMINUIR -> Dinero.aplicarPorcentaje(base, -op.valor)
            else -> Dinero.deDouble(op.valor)
        }
        return when (op.campo) {
            CampoMasivo.COSTO -> {
                // Keeps the cost non-negative whatever the mode and value.
                val nuevoCosto = pct(original.costoCent).coerceAtLeast(0)
                val precio = Dinero.precioDesdeCostoYMargen(nuevoCosto, original.margen)
                val precioRedondeado = Dinero.redondearA(precio, op.redondeo)
                original.copy(
                    costoCent = nuevoCosto,
                    precioCent = precioRedondeado,
                    // El margen se recalcula contra el precio ya redondeado.
                    margen = Dinero.margenDesdeCostoYPrecio(nuevoCosto, precioRedondeado),
                )
            }
            CampoMasivo.PRECIO -> {
                // The clamp to zero happens before rounding, so rounding works on a non-negative
                // price.
                val nuevoPrecio = Dinero.redondearA(pct(original.precioCent).coerceAtLeast(0), op.redondeo)
                original.copy(
                    precioCent = nuevoPrecio,
                    margen = Dinero.margenDesdeCostoYPrecio(original.costoCent, nuevoPrecio),
                )
            }
            CampoMasivo.MARGEN -> {
                val nuevoMargen = when (op.modo) {
                    // A relative change, unlike the point modes: margin 30 with valor 10 gives 33
                    // here, while SUMAR_PUNTOS gives 40.
                    ModoMasivo.AUMENTAR -> original.margen * (1 + op.valor / 100.0)
                    ModoMasivo.DISMINUIR -> original.margen * (1 - op.valor / 100.0)
                    ModoMasivo.SUMAR_PUNTOS -> original.margen + op.valor
                    ModoMasivo.RESTAR_PUNTOS -> original.margen - op.valor
                    ModoMasivo.ESTABLECER -> op.valor
                }.coerceAtLeast(-99.99)
                val precio = Dinero.redondearA(
                    Dinero.precioDesdeCostoYMargen(original.costoCent, nuevoMargen),
                    op.redondeo,
                )
                original.copy(
                    // Sin costo no hay margen real que recalcular: se guarda el pedido, redondeado.
                    margen = Dinero.margenDesdeCostoYPrecio(original.costoCent, precio)
                        .takeIf { original.costoCent > 0 } ?: redondear2(nuevoMargen),
                    precioCent = precio,
                )
            }
        }
    }

    private fun validar(op: OperacionMasiva): String? {
        // NaN fails every comparison below, so without this check it would pass all of them.
        if (op.valor.isNaN()) return "Escribí un número válido."
        if (op.campo == CampoMasivo.MARGEN && op.modo == ModoMasivo.ESTABLECER && op.valor < -99.99) {
            return "El margen no puede ser menor a -99,99 %."
        }
        if (op.modo == ModoMasivo.ESTABLECER && op.campo != CampoMasivo.MARGEN && op.valor < 0) {
            return "El valor no puede ser negativo."
        }
        if (op.modo == ModoMasivo.AUMENTAR || op.modo == ModoMasivo.DISMINUIR) {
            if (op.valor <= 0) return "El porcentaje tiene que ser mayor que cero."
            // MARGEN may drop by 100 % or more, because the result is floored at -99.99 in
            // calcular.
            if (op.modo == ModoMasivo.DISMINUIR && op.valor >= 100.0 && op.campo != CampoMasivo.MARGEN) {
                return "No se puede descontar 100 % o más."
            }
        }
        return null
    }

    /**
     * Rounds to two decimals, e.g. 12.3456 becomes 12.35.
     */
    private fun redondear2(valor: Double): Double =
        Math.round(valor * 100.0) / 100.0
}
