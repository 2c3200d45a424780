package ar.com.beltafen.go.domain

import androidx.room.withTransaction
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase

/**
 * Mantenimiento del catálogo: ver si hay algo para limpiar y vaciar la lista completa.
 *
 * Todo dentro de una transacción: si un paso falla, se vuelve atrás todo y nada queda
 * a medias.
 */
class MantenimientoService(private val db: BeltafenDatabase) {

    /**
     * These are separate queries outside a transaction, so a concurrent change can make the counts
     * disagree.
     */
    suspend fun resumen(): ResumenCatalogo {
        val dao = db.mantenimientoDao()
        return ResumenCatalogo(
            articulos = dao.cantidadArticulos(),
            rubros = dao.cantidadRubros(),
            marcas = dao.cantidadMarcas(),
            rubrosSinUso = dao.rubrosSinUso(),
            marcasSinUso = dao.marcasSinUso(),
            movimientosStock = dao.movimientosDeArticulosVivos(),
        )
    }

    /**
     * Vacía lo elegido y devuelve una foto de lo que había antes (para contárselo).
     * Si no se eligió nada no se toca la base: da error.
     *
     * Los movimientos de stock se cuentan antes del borrado (cuando hay artículos).
     */
    suspend fun vaciar(pedido: PedidoVaciado): Resultado<ResultadoVaciado> {
        // Returns before a transaction is opened, so an empty request never touches the database.
        if (pedido.vacio) return error("Elegí al menos una cosa para vaciar.")
        return try {
            // Counts and deletes share one transaction, so an exception from any delete rolls all
            // of them back and reaches the catch below.
            val resultado = db.withTransaction {
                val dao = db.mantenimientoDao()

                val articulosAntes = if (pedido.articulos) dao.cantidadArticulos() else 0
                // Counted inside the transaction and before any delete, so the result describes
                // what existed before the deletes below.
                val movimientosAntes = if (pedido.articulos) dao.movimientosDeArticulosVivos() else 0
                val vaciado = ResultadoVaciado(
                    articulos = articulosAntes,
                    rubros = if (pedido.rubros) dao.cantidadRubros() else 0,
                    marcas = if (pedido.marcas) dao.cantidadMarcas() else 0,
                    movimientosStock = movimientosAntes,
                )
                if (pedido.articulos) dao.borrarArticulos()
                if (pedido.rubros) dao.borrarRubros()
                if (pedido.marcas) dao.borrarMarcas()
                vaciado
            }
            ok(resultado)
        } catch (e: Exception) {
            error("No se pudo vaciar el catálogo: ${e.message}")
        }
    }

    /**
     * Borra solo los rubros y marcas que no tiene puesto ningún artículo.
     * Si no había ninguno, da error.
     */
    suspend fun limpiarSinUso(): Resultado<ResultadoVaciado> {
        return try {
            val resultado = db.withTransaction {
                val dao = db.mantenimientoDao()
                val rubrosSinUso = dao.rubrosSinUso()
                val marcasSinUso = dao.marcasSinUso()
                // A delete is skipped when its count is zero.
                if (rubrosSinUso > 0) dao.borrarRubrosSinUso()
                if (marcasSinUso > 0) dao.borrarMarcasSinUso()
                ResultadoVaciado(rubros = rubrosSinUso, marcas = marcasSinUso)
            }
            // Checked after the transaction commits. A zero total means nothing was deleted, so
            // this error leaves the database unchanged.
            if (resultado.total == 0) {
                error("No hay rubros ni marcas sueltos: todos los tiene puestos algún artículo.")
            } else ok(resultado)
        } catch (e: Exception) {
            error("No se pudo limpiar: ${e.message}")
        }
    }
}
