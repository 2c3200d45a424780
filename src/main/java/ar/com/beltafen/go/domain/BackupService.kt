package ar.com.beltafen.go.domain

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.data.db.BeltafenDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copia de seguridad de la base de datos.
 *
 * Formato de la copia: el archivo .db consolidado (WAL volcado). La versión de
 * esquema viaja dentro del propio archivo (PRAGMA user_version) y la verificación
 * de restauración rechaza copias de una versión más nueva.
 */
class BackupService(
    private val contexto: Context,
    private val db: BeltafenDatabase,
    private val cupos: CuposDemo? = null,
) {

    /** Nombre de archivo sugerido: beltafen-go-<sello>.db */
    fun nombreSugerido(): String = "beltafen-go-${Fechas.selloArchivo()}.db"

    /**
     * Genera una copia consolidada en la carpeta de respaldos de la app,
     * lista para compartir.
     */
    suspend fun copiaParaCompartir(): Resultado<File> = withContext(Dispatchers.IO) {
        try {
            val carpeta = File(contexto.filesDir, "respaldos").apply { mkdirs() }
            val destino = File(carpeta, nombreSugerido())
            // Checkpoint first so rows still in the WAL reach the main file before copying;
            // a checkpoint failure is reported as an error instead of copying an incomplete file.
            consolidar()
            val base = archivoBase()
            base.copyTo(destino, overwrite = true)
            ok(destino)
        } catch (e: Exception) {
            error("No se pudo generar la copia: ${e.message}")
        }
    }

    /** Copia el respaldo al URI elegido por el usuario. */
    suspend fun exportar(destino: Uri): Resultado<Long> = withContext(Dispatchers.IO) {
        try {
            consolidar()
            val base = archivoBase()
            // Mode "wt" truncates the target, so a shorter backup leaves no leftover bytes from an
            // older file. A null stream is reported as an error.
            contexto.contentResolver.openOutputStream(destino, "wt")?.use { salida ->
                base.inputStream().use { it.copyTo(salida) }
            } ?: return@withContext error("No se pudo escribir en el destino elegido.")
            // The size reported is the source database file's length.
            ok(base.length())
        } catch (e: Exception) {
            error("No se pudo exportar la copia: ${e.message}")
        }
    }

    /**
     * Restaura una copia desde un URI. Verifica el archivo (tamaño, tablas
     * esperadas y versión), conserva la base actual como "<db>.anterior",
     * borra el WAL/SHM viejo y reemplaza el archivo.
     *
     * @return error con mensaje humano si el archivo no es restaurable (la base no se toca).
     */
    suspend fun restaurar(origen: Uri): Resultado<Unit> = withContext(Dispatchers.IO) {
        val temporal = File(contexto.cacheDir, "restauracion.db")
        var anteriorGuardada = false
        var reemplazando = false
        try {
            contexto.contentResolver.openInputStream(origen)?.use { entrada ->
                temporal.outputStream().use { entrada.copyTo(it) }
            } ?: run {
                temporal.delete()
                return@withContext error("No se pudo leer el archivo elegido.")
            }

            // Verification runs before the live database is touched, so a rejected file leaves it
            // unchanged.
            verificar(temporal)?.let { problema ->
                temporal.delete()
                return@withContext error(problema)
            }

            // Demo: preparar los cupos antes de reemplazar la base.
            cupos?.prepararRestauracion(temporal)

            // Close the open connection before replacing the file underneath it.
            BeltafenDatabase.cerrar()
            val base = archivoBase()
            // Conservar la base actual como .anterior.
            val anterior = File(base.parentFile, "${base.name}.anterior")
            // On a first install there may be no database yet, so no .anterior copy is made.
            anteriorGuardada = base.exists()
            if (anteriorGuardada) base.copyTo(anterior, overwrite = true)
            reemplazando = true
            // Borrar WAL/SHM viejos: no deben aplicarse sobre la base nueva.
            File(base.parentFile, "${base.name}-wal").delete()
            File(base.parentFile, "${base.name}-shm").delete()
            // The WAL and SHM are deleted before this copy, so the new file opens without the old
            // journal.
            temporal.copyTo(base, overwrite = true)

            // Abrir la base restaurada y consultarla para comprobar que quedó usable.
            BeltafenDatabase.obtener(contexto).openHelper.writableDatabase
                .query("SELECT COUNT(*) FROM articulos").use { it.moveToFirst() }

            ok(Unit)
        } catch (e: Exception) {
            temporal.delete()
            if (reemplazando) runCatching { volverAnterior(anteriorGuardada) }
            error("No se pudo restaurar la copia: ${e.message}")
        } finally {
            // Runs on every path, so the temporary copy never outlives the call.
            temporal.delete()
        }
    }

    /** null si la copia es restaurable; si no, el mensaje humano del problema. */
    private fun verificar(archivo: File): String? {
        // Files under 1 KiB are rejected without trying to open them.
        if (!archivo.exists() || archivo.length() < 1024) return "El archivo elegido está vacío o incompleto."
        var tmp: SQLiteDatabase? = null
        return try {
            // Opened read-only so the check never modifies the chosen file.
            val abierta = SQLiteDatabase.openDatabase(
                archivo.absolutePath, null, SQLiteDatabase.OPEN_READONLY,
            )
            tmp = abierta
            val faltantes = TABLAS_ESPERADAS.filter { tabla ->
                abierta.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    arrayOf(tabla),
                ).use { !it.moveToFirst() }
            }
            if (faltantes.isNotEmpty()) {
                // Only the first missing table is named.
                return "El archivo no es una copia de BELTAFEN GO (falta ${faltantes.first()})."
            }
            val version = abierta.version
            // A user_version up to the app's own database version is accepted.
            if (version > BeltafenDatabase.VERSION) {
                return "La copia es de una versión más nueva de BELTAFEN GO ($version). " +
                    "Actualizá la aplicación antes de restaurarla."
            }
            null
        } catch (e: Exception) {
            "El archivo no se puede abrir como base de datos: ${e.message}"
        } finally {
            // Closes the handle even on the early returns above.
            tmp?.close()
        }
    }

    /** Mete el WAL en el archivo principal para que la copia lleve todos los datos. */
    private fun consolidar() {
        runCatching {
            db.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { c ->
                check(!c.moveToFirst() || c.getInt(0) == 0) { "La base está ocupada; no se pudo consolidar." }
            }
        }.getOrThrow()
    }

    /** Vuelve a poner la base previa (o quita la parcial si no había base). */
    private fun volverAnterior(hayAnterior: Boolean) {
        BeltafenDatabase.cerrar()
        val base = archivoBase()
        File(base.parentFile, "${base.name}-wal").delete()
        File(base.parentFile, "${base.name}-shm").delete()
        val anterior = File(base.parentFile, "${base.name}.anterior")
        if (hayAnterior) anterior.copyTo(base, overwrite = true) else base.delete()
    }

    private fun archivoBase(): File = contexto.getDatabasePath(BeltafenDatabase.ARCHIVO)

    private companion object {
        // Every table here must exist by name; extra tables are allowed.
        val TABLAS_ESPERADAS = listOf(
            "articulos", "clientes", "ventas", "venta_items", "medios_pago",
            "caja_movimientos", "stock_movimientos", "configuracion", "numeradores",
        )
    }
}
