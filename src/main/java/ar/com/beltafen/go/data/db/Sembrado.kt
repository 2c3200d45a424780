/*
 * Seeds the minimum data a database needs: a principal depot, the CONSUMIDOR FINAL client, six
 * payment methods, four numerator keys and default configuration keys. The three private lists
 * feed two paths. sentenciasIniciales turns them into INSERT OR IGNORE SQL strings. preparar
 * inserts them through the DAOs of a BeltafenDatabase, checking first what already exists. Each
 * path reads Fechas.ahora() once and stamps every row it creates with that single value. preparar
 * is a suspend function, so it must be called from a coroutine.
 */
package ar.com.beltafen.go.data.db

import ar.com.beltafen.go.core.Fechas
import ar.com.beltafen.go.core.Textos
import ar.com.beltafen.go.data.db.entity.Cliente
import ar.com.beltafen.go.data.db.entity.Configuracion
import ar.com.beltafen.go.data.db.entity.Deposito
import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.data.db.entity.Numerador
import ar.com.beltafen.go.data.db.entity.TipoMedioPago

/**
 * Sembrado inicial e idempotente. Crea los datos mínimos si faltan:
 *  - depósito principal;
 *  - cliente CONSUMIDOR FINAL;
 *  - medios de pago predefinidos: Efectivo, Transferencia,
 *    Mercado Pago, Tarjeta de débito, Tarjeta de crédito, Cuenta corriente;
 *  - numeradores y claves de configuración por defecto.
 *
 * [sentenciasIniciales] da los mismos datos como sentencias SQL; [preparar]
 * los crea a través de los DAO.
 */
object Sembrado {

    /**
     * A medio's position in this list plus one becomes its orden. Only CUENTA_CORRIENTE gets
     * afecta_caja off. For example, Efectivo is orden 1 and affects the till, while Cuenta
     * corriente is orden 6 and does not.
     */
    private val MEDIOS = listOf(
        // nombre, tipo, esSistema
        Triple("Efectivo", TipoMedioPago.EFECTIVO, true),
        Triple("Transferencia", TipoMedioPago.ELECTRONICO, false),
        Triple("Mercado Pago", TipoMedioPago.ELECTRONICO, false),
        Triple("Tarjeta de débito", TipoMedioPago.ELECTRONICO, false),
        Triple("Tarjeta de crédito", TipoMedioPago.ELECTRONICO, false),
        Triple("Cuenta corriente", TipoMedioPago.CUENTA_CORRIENTE, true),
    )

    private val CONFIG_INICIAL = listOf(
        "comercio_nombre" to "Mi comercio",
        "moneda_simbolo" to "$",
        "moneda_codigo" to "ARS",
        "punto_venta" to "0001",
        "stock_minimo_defecto" to "0",
        "permitir_stock_negativo" to "1",
        "tema" to "sistema",
        "paleta" to "beltafen",
        "mostrar_stock_en_venta" to "1",
    )

    /**
     * In the SQL path, each key gets its own row for punto_venta '0001', starting at proximo 1.
     */
    private val NUMERADORES = listOf("VENTA", "RECIBO", "CAJA", "TRANSFERENCIA")

    /**
     * Sentencias SQL idempotentes de sembrado. Usan INSERT OR IGNORE, así son
     * seguras de re-ejecutar.
     */
    fun sentenciasIniciales(): List<String> {
        val ahora = Fechas.ahora()
        val sentencias = mutableListOf<String>()

        sentencias += "INSERT OR IGNORE INTO depositos (nombre, es_principal, activo, creado_en) " +
            "VALUES ('Principal', 1, 1, $ahora)"

        // Cliente fijo CONSUMIDOR FINAL.
        val busqueda = Textos.claveBusqueda("1", "CONSUMIDOR FINAL")
        sentencias += "INSERT OR IGNORE INTO clientes " +
            "(codigo, nombre, condicion_iva, saldo_cent, es_consumidor_final, activo, busqueda, creado_en, actualizado_en) " +
            "VALUES ('1', 'CONSUMIDOR FINAL', 'CONSUMIDOR_FINAL', 0, 1, 1, '$busqueda', $ahora, $ahora)"

        // Single quotes in names are doubled so they stay inside the SQL literal. The enum name is
        // stored as text, and the flags become 1 or 0.
        MEDIOS.forEachIndexed { i, (nombre, tipo, esSistema) ->
            sentencias += "INSERT OR IGNORE INTO medios_pago " +
                "(nombre, tipo, afecta_caja, orden, activo, es_sistema) " +
                "VALUES ('${nombre.replace("'", "''")}', '${tipo.name}', " +
                "${if (tipo == TipoMedioPago.CUENTA_CORRIENTE) 0 else 1}, ${i + 1}, 1, " +
                "${if (esSistema) 1 else 0})"
        }

        NUMERADORES.forEach { clave ->
            sentencias += "INSERT OR IGNORE INTO numeradores (clave, punto_venta, proximo) " +
                "VALUES ('$clave', '0001', 1)"
        }

        // Only the value is quote-escaped; the key is written into the statement unchanged.
        CONFIG_INICIAL.forEach { (clave, valor) ->
            sentencias += "INSERT OR IGNORE INTO configuracion (clave, valor) " +
                "VALUES ('$clave', '${valor.replace("'", "''")}')"
        }

        return sentencias
    }

    /**
     * Garantiza los datos mínimos al abrir la base, creando los que falten.
     * Idempotente.
     */
    suspend fun preparar(db: BeltafenDatabase) {
        val ahora = Fechas.ahora()

        // Each block checks before inserting, so a second call adds nothing that is already
        // present.
        if (db.depositoDao().principal() == null) {
            db.depositoDao().insertar(Deposito(nombre = "Principal", esPrincipal = true, creadoEn = ahora))
        }
        if (db.clienteDao().consumidorFinal() == null) {
            // Any exception thrown by this insert is captured and discarded, so the seeding
            // continues with the payment methods.
            runCatching {
                db.clienteDao().insertar(
                    Cliente(
                        codigo = "1",
                        nombre = "CONSUMIDOR FINAL",
                        esConsumidorFinal = true,
                        busqueda = Textos.claveBusqueda("1", "CONSUMIDOR FINAL"),
                        creadoEn = ahora,
                        actualizadoEn = ahora,
                    )
                )
            }
        }
        // This checks for active methods only. If every method was deactivated, the whole list is
        // inserted again. Each insert is wrapped on its own, so one failure does not stop the
        // rest.
        if (db.medioPagoDao().activos().isEmpty()) {
            MEDIOS.forEachIndexed { i, (nombre, tipo, esSistema) ->
                runCatching {
                    db.medioPagoDao().insertar(
                        MedioPago(
                            nombre = nombre, tipo = tipo.name,
                            afectaCaja = tipo != TipoMedioPago.CUENTA_CORRIENTE,
                            orden = i + 1, esSistema = esSistema,
                        )
                    )
                }
            }
        }
        // Numerators and configuration run on every call, with no check here. Avoiding duplicates
        // is left to crearSiFalta and guardarSiFalta.
        NUMERADORES.forEach { db.numeradorDao().crearSiFalta(Numerador(clave = it)) }
        CONFIG_INICIAL.forEach { (clave, valor) ->
            db.configDao().guardarSiFalta(Configuracion(clave, valor))
        }
    }
}
