package ar.com.beltafen.go.licencia

/**
 * Decide el acceso de la app combinando la licencia con el período de
 * demostración.
 *
 * No reemplaza la licencia: la demo solo concede acceso cuando la licencia
 * NO autoriza, y solo si nunca se activó antes.
 */
fun evaluarAcceso(
    local: EstadoLocal,
    demo: PeriodoDemo,
    ahoraMs: Long,
    version: String,
): AccesoAplicacion {
    // The licence is checked first, so an authorizing licence never consults the demo.
    val bloqueoLicencia = evaluarLicencia(local, ahoraMs, version)
    // Licencia que autoriza (ACTIVO vigente, validación fresca, versión ok):
    // la app funciona, la demo no se toca.
    if (bloqueoLicencia == MotivoCorte.NINGUNO) {
        return AccesoAplicacion(bloqueoLicencia)
    }
    // Solo equipos sin registrar o pendientes pueden usar la demo.
    val aptoParaDemo = !demo.activadaAlgunaVez &&
        local.estado in setOf(EstadoLicencia.SIN_REGISTRAR, EstadoLicencia.PENDIENTE)
    if (!aptoParaDemo) {
        return AccesoAplicacion(bloqueoLicencia)
    }
    if (demo.invalido) {
        return AccesoAplicacion(MotivoCorte.DEMO_NO_DISPONIBLE)
    }
    // Primera pantalla de demo: el flujo la dispara explícitamente.
    if (!demo.iniciado) {
        // Access stays denied with the licence reason; puedeIniciarDemo asks the flow to start the
        // period.
        return AccesoAplicacion(bloqueoLicencia, puedeIniciarDemo = true)
    }
    // Reloj anterior al máximo observado: puede ser backdating o batería
    // nueva; se corta sin regalar días.
    if (ahoraMs < demo.relojMaximoMs - LimitesDemostracion.TOLERANCIA_RELOJ_MS) {
        return AccesoAplicacion(MotivoCorte.DEMO_RELOJ)
    }
    val restanteMs = demo.restanteMs(ahoraMs)
    if (restanteMs <= 0L) {
        return AccesoAplicacion(MotivoCorte.DEMO_VENCIDA)
    }
    return AccesoAplicacion(MotivoCorte.NINGUNO, enDemo = true, demoRestanteMs = restanteMs)
}
