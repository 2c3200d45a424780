/*
 * Manages client records in the Room database: searching, fetching by id, suggesting the next
 * numeric code, and saving new or edited clients. Saving checks the name and fills a missing code
 * first. It then runs the quota check, the code-uniqueness check and the insert or update inside
 * one transaction. ReglaDeNegocio failures become error results carrying their own message. Quick
 * registration builds minimal data and goes through the same save path.
 */
package ar.com.beltafen.go.domain

import androidx.room.withTransaction

import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.ReglaDeNegocio
import ar.com.beltafen.go.core.Resultado
import ar.com.beltafen.go.core.error
import ar.com.beltafen.go.core.ok
import ar.com.beltafen.go.core.Textos
import ar.com.beltafen.go.data.db.BeltafenDatabase
import ar.com.beltafen.go.data.db.entity.Cliente

/**
 * Alta, edición y búsqueda de clientes.
 *
 * [altaRapida] termina en [guardar], con las mismas validaciones.
 */
class ClienteService(
    private val db: BeltafenDatabase,
    private val cupos: CuposDemo? = null,
) {

    /** Búsqueda paginada de clientes. */
    suspend fun buscar(texto: String, soloActivos: Boolean = true, limite: Int = 50, desde: Int = 0): List<Cliente> =
        db.clienteDao().buscar(Textos.normalizar(texto), if (soloActivos) 1 else 0, limite, desde)

    /** Trae un cliente por id. */
    suspend fun porId(id: Long): Cliente? = db.clienteDao().porId(id)

    /** El cliente "Consumidor final". */
    suspend fun consumidorFinal(): Cliente? = db.clienteDao().consumidorFinal()

    /** Sugerencia de código: el mayor código numérico existente más uno. */
    suspend fun proximoCodigo(): String {
        // When no numeric code exists, the DAO gives null and the suggestion starts at 1; a
        // highest code of 41 yields "42".
        val mayor = db.clienteDao().maximoCodigoNumerico() ?: 0L
        return (mayor + 1).toString()
    }

    /**
     * Returns ok with the client's id or an error result; an id of 0 in datos means a new client.
     */
    suspend fun guardar(datos: DatosCliente): Resultado<Long> {
        val nombre = datos.nombre.trim()
        if (nombre.isEmpty()) return error("Escribí el nombre del cliente.")
        // A blank or whitespace-only code is replaced by the suggested next code.
        val codigo = datos.codigo.trim().ifEmpty { proximoCodigo() }

        return try {
            ok(
                db.withTransaction {
                    val dao = db.clienteDao()
                    // When cupos is present, it is told whether this is a new client; anything it
                    // throws rolls back the transaction and is caught below.
                    cupos?.exigirCliente(datos.id == 0L)
                    val existente = dao.porCodigo(codigo)
                    // Finding the code on the same client being edited is allowed, so resaving
                    // unchanged data does not conflict.
                    if (existente != null && existente.id != datos.id) {
                        throw ReglaDeNegocio("Ya hay un cliente con el código $codigo.")
                    }
                    val ahora = Fechas.ahora()
                    // The key is built from the trimmed code and name, plus the document and phone
                    // as received.
                    val clave = Textos.claveBusqueda(codigo, nombre, datos.documento, datos.telefono)
                    if (datos.id == 0L) {
                        // This branch's value, the result of insertar, becomes the transaction's
                        // result.
                        dao.insertar(
                            Cliente(
                                codigo = codigo,
                                nombre = nombre,
                                documento = Textos.limpio(datos.documento),
                                telefono = Textos.limpio(datos.telefono),
                                direccion = Textos.limpio(datos.direccion),
                                observaciones = Textos.limpio(datos.observaciones),
                                condicionIva = datos.condicionIva.name,
                                activo = datos.activo,
                                busqueda = clave,
                                creadoEn = ahora,
                                actualizadoEn = ahora,
                            ),
                        )
                    } else {
                        // The record may have disappeared since it was loaded; the save then fails
                        // rather than inserting it again.
                        val actual = dao.porId(datos.id) ?: throw ReglaDeNegocio("El cliente ya no existe.")
                        // The consumer-final client can still be edited but must stay active.
                        if (actual.esConsumidorFinal && !datos.activo) {
                            throw ReglaDeNegocio("CONSUMIDOR FINAL no se puede desactivar.")
                        }
                        // El saldo y la marca de consumidor final no se tocan desde acá.
                        dao.actualizar(
                            actual.copy(
                                codigo = codigo,
                                nombre = nombre,
                                documento = Textos.limpio(datos.documento),
                                telefono = Textos.limpio(datos.telefono),
                                direccion = Textos.limpio(datos.direccion),
                                observaciones = Textos.limpio(datos.observaciones),
                                condicionIva = datos.condicionIva.name,
                                activo = datos.activo,
                                busqueda = clave,
                                actualizadoEn = ahora,
                            ),
                        )
                        // Yields the existing id so both branches produce a Long.
                        actual.id
                    }
                },
            )
        } catch (e: ReglaDeNegocio) {
            // Business-rule messages are shown as they are; a null message falls back to a generic
            // text.
            error(e.message ?: "No se pudo guardar el cliente.")
        } catch (e: Exception) {
            // Any other failure, such as a database error, is reported with its message appended.
            error("No se pudo guardar el cliente: ${e.message}")
        }
    }

    /**
     * Alta rápida con nombre y teléfono; el código se asigna solo.
     */
    suspend fun altaRapida(nombre: String, telefono: String?): Resultado<Long> =
        guardar(
            DatosCliente(
                codigo = proximoCodigo(),
                nombre = nombre,
                documento = null,
                telefono = telefono,
                direccion = null,
                observaciones = null,
                activo = true,
            ),
        )
}
