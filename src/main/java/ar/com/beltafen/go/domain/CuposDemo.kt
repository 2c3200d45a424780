package ar.com.beltafen.go.domain

import android.database.sqlite.SQLiteDatabase
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.ReglaDeNegocio
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Configuracion
import ar.com.beltafen.go.licencia.EstadoUi
import ar.com.beltafen.go.licencia.MotivoCorte
import java.io.File

/**
 * Topes del modo demo: 10 ventas por día, 1000 artículos y 10 clientes.
 * También se aplican al restaurar una copia.
 */
class CuposDemo(
    private val db: BeltafenDatabase,
    private val acceso: () -> EstadoUi,
) {
    /** Corta si la app no se puede usar; devuelve si está en modo demo. */
    fun exigirUso(): Boolean {
        val ui = acceso()
        // An access state that is not ready yet blocks use the same way a cut does.
        if (!ui.listo || !ui.puedeUsar) {
            throw ReglaDeNegocio(
                if (ui.motivo == MotivoCorte.DEMO_RELOJ)
                    "Revisá la fecha y hora del teléfono para continuar con la demostración."
                else "Activá la aplicación para continuar. Toda tu información está guardada."
            )
        }
        return ui.enDemo
    }

    /** Un registro contador por día: las ventas se borran, el tope no. */
    suspend fun registrarVenta(dia: String) {
        // Outside demo mode no counter is kept, so full mode never hits the daily limit.
        if (!exigirUso()) return
        val clave = PREFIJO_VENTAS + dia
        // El máximo entre las ventas reales del día y el contador guardado.
        val usadas = maxOf(
            db.ventaDao().cantidadDelDia(dia),
            db.configDao().valor(clave)?.toIntOrNull() ?: 0,
        )
        // The check runs before the increment. At 9 used, the counter is saved as 10 and the next
        // sale that day is refused.
        if (usadas >= 10) throw ReglaDeNegocio(
            "Alcanzaste las 10 ventas de hoy del modo demo. Podés volver a vender mañana o activar la aplicación para vender sin límites."
        )
        db.configDao().guardar(Configuracion(clave, (usadas + 1).toString()))
    }

    /** Verifica que los artículos actuales más [nuevos] no superen 1000.
     * Si se pasa [actuales], no se cuentan en la base. */
    suspend fun exigirArticulos(nuevos: Int, actuales: Int? = null) {
        if (!exigirUso() || nuevos <= 0) return
        val total = actuales ?: db.articuloDao().cantidad()
        // Widening to Long keeps a huge nuevos from overflowing Int and slipping under the limit.
        if (total.toLong() + nuevos > 1000L) throw ReglaDeNegocio(
            "El modo demo permite hasta 1000 artículos. Tenés $total y esta operación agrega $nuevos. Activá la aplicación para cargar más sin perder lo que ya tenés.",
        )
    }

    suspend fun exigirCliente(nuevo: Boolean) {
        if (!exigirUso() || !nuevo) return
        if (db.clienteDao().cantidadRegistrados() >= 10) throw ReglaDeNegocio(
            "Alcanzaste los 10 clientes del modo demo. Activá la aplicación para agregar más. Podés seguir consultando y editando los existentes."
        )
    }

    /**
     * Revisa la copia [archivo] antes de restaurarla: si supera los topes
     * del demo, falla sin tocar los datos actuales. Si no, escribe en la
     * copia los contadores de ventas, quedándose con el mayor de ambos.
     */
    suspend fun prepararRestauracion(archivo: File) {
        if (!exigirUso()) return
        // El contador de hoy toma también las ventas reales del día.
        val anteriores = db.configDao().todo()
            .filter { it.clave.startsWith(PREFIJO_VENTAS) }
            .associate { it.clave to (it.valor.toIntOrNull() ?: 0) }
            .toMutableMap()
        val hoy = Fechas.diaHoy()
        val claveHoy = PREFIJO_VENTAS + hoy
        val ventasHoy = db.ventaDao().cantidadDelDia(hoy)
        anteriores[claveHoy] = maxOf(anteriores[claveHoy] ?: 0, ventasHoy)

        // The limit check happens before any write, so a rejected copy is left unchanged.
        SQLiteDatabase.openDatabase(archivo.absolutePath, null, SQLiteDatabase.OPEN_READWRITE).use { copia ->
            fun cantidad(sql: String): Int =
                copia.rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

            // El consumidor final no cuenta.
            if (cantidad("SELECT COUNT(*) FROM articulos") > 1000 ||
                cantidad("SELECT COUNT(*) FROM clientes WHERE es_consumidor_final = 0") > 10
            ) throw ReglaDeNegocio(
                "La copia supera los 1000 artículos o los 10 clientes del modo demo. Activá la aplicación para restaurarla. Tus datos actuales no se modificaron."
            )

            copia.beginTransaction()
            try {
                // Taking the larger value per key means restoring an older copy cannot lower a
                // counter. Keys that exist only in the copy keep their own value.
                anteriores.forEach { (clave, acumulado) ->
                    val enCopia = copia.rawQuery("SELECT valor FROM configuracion WHERE clave = ?", arrayOf(clave)).use {
                        // A missing or non-numeric value counts as 0.
                        if (it.moveToFirst()) it.getString(0).toIntOrNull() ?: 0 else 0
                    }
                    copia.execSQL(
                        "INSERT OR REPLACE INTO configuracion (clave, valor) VALUES (?, ?)",
                        arrayOf(clave, maxOf(acumulado, enCopia).toString()),
                    )
                }
                // Either every counter is written to the copy or none is.
                copia.setTransactionSuccessful()
            } finally {
                copia.endTransaction()
            }
        }
        // This throws if access was lost while the copy was being prepared. Its result is ignored.
        exigirUso()
    }

    companion object {
        const val PREFIJO_VENTAS = "demo.ventas."
    }
}
