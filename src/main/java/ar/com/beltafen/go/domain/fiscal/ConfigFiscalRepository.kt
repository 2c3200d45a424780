package ar.com.beltafen.go.domain.fiscal

import ar.com.beltafen.go.data.db.dao.ConfigDao
import ar.com.beltafen.go.data.db.entity.Configuracion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Lee y persiste la configuración fiscal como pares clave-valor sobre la tabla
 * `configuracion`.
 */
class ConfigFiscalRepository(private val dao: ConfigDao) {

    /** Snapshot de la configuración actual. */
    suspend fun leer(): ConfiguracionFiscal =
        armar(dao.todo().associate { it.clave to it.valor })

    /** Flujo reactivo: la UI de configuración se actualiza sola al guardar. */
    fun observar(): Flow<ConfiguracionFiscal> =
        dao.observarTodo().map { filas -> armar(filas.associate { it.clave to it.valor }) }

    /** Persiste toda la configuración de una pasada. */
    suspend fun guardar(config: ConfiguracionFiscal) {
        // All seven keys are written on every save, so each save replaces the whole fiscal
        // configuration, including empty fields.
        dao.guardarTodo(
            listOf(
                Configuracion(ClavesFiscal.HABILITADO, if (config.habilitado) "1" else "0"),
                Configuracion(ClavesFiscal.AMBIENTE, config.ambiente.name),
                Configuracion(ClavesFiscal.CONDICION_IVA, config.condicionIva.name),
                Configuracion(ClavesFiscal.PUNTO_VENTA, config.puntoVenta.toString()),
                Configuracion(ClavesFiscal.RAZON_SOCIAL, config.razonSocial),
                Configuracion(ClavesFiscal.INICIO_ACTIVIDADES, config.inicioActividades),
                Configuracion(ClavesFiscal.INGRESOS_BRUTOS, config.ingresosBrutos),
            )
        )
    }

    /**
     * Missing or unreadable values fall back to defaults. Only the exact string "1" enables
     * fiscal, the condition falls back to MONOTRIBUTO, and the text fields become empty.
     */
    private fun armar(valores: Map<String, String>): ConfiguracionFiscal =
        ConfiguracionFiscal(
            habilitado = valores[ClavesFiscal.HABILITADO] == "1",
            ambiente = AmbienteArca.de(valores[ClavesFiscal.AMBIENTE]),
            condicionIva = CondicionIvaEmisor.de(valores[ClavesFiscal.CONDICION_IVA]),
            // Punto de venta por omisión = 1, también ante un valor no numérico.
            puntoVenta = valores[ClavesFiscal.PUNTO_VENTA]?.toIntOrNull() ?: 1,
            razonSocial = valores[ClavesFiscal.RAZON_SOCIAL].orEmpty(),
            inicioActividades = valores[ClavesFiscal.INICIO_ACTIVIDADES].orEmpty(),
            ingresosBrutos = valores[ClavesFiscal.INGRESOS_BRUTOS].orEmpty(),
        )
}
