package ar.com.beltafen.go.licencia

/** Ventana sin revalidar cuando la licencia no fija días offline. */
const val GRACIA_SIN_OFFLINE_MS = 30L * 60L * 1000L

/** Tolerancia si el reloj actual quedó unas horas atrasado respecto del máximo observado. */
const val TOLERANCIA_RELOJ_MS = 6L * 60L * 60L * 1000L

/**
 * Filtro LOCAL de la licencia.
 * Orden: estados duros → versión → validación → reloj → antigüedad de la validación.
 */
fun evaluarLicencia(local: EstadoLocal, ahoraMs: Long, versionActual: String): MotivoCorte = when (local.estado) {
    EstadoLicencia.SIN_REGISTRAR -> MotivoCorte.SIN_REGISTRAR
    EstadoLicencia.PENDIENTE -> MotivoCorte.PENDIENTE
    EstadoLicencia.BLOQUEADO, EstadoLicencia.SUSPENDIDO -> MotivoCorte.BLOQUEADO
    EstadoLicencia.RECHAZADO -> MotivoCorte.RECHAZADO
    EstadoLicencia.REEMPLAZADO -> MotivoCorte.REEMPLAZADO
    EstadoLicencia.VENCIDO -> MotivoCorte.VENCIDO
    EstadoLicencia.ACTIVO -> {
        when {
            // Version is checked before validation age, so an outdated app is cut even with a
            // fresh validation. A blank versionMinima skips this check.
            local.versionMinima.isNotBlank() &&
                compararVersiones(versionActual, local.versionMinima) < 0 -> MotivoCorte.VERSION_VIEJA
            local.ultimaValidacionMs <= 0L -> MotivoCorte.SIN_VALIDAR
            // Reloj claramente atrasado respecto del máximo observado.
            local.relojMaximoMs > 0L && ahoraMs < local.relojMaximoMs - TOLERANCIA_RELOJ_MS -> MotivoCorte.SIN_VALIDAR
            else -> {
                // A maxDiasOffline of 0 or less gives 30 minutes; 3 days gives 259,200,000 ms.
                val ventana = if (local.maxDiasOffline <= 0) GRACIA_SIN_OFFLINE_MS
                else local.maxDiasOffline * 24L * 60L * 60L * 1000L
                if (ahoraMs - local.ultimaValidacionMs > ventana) MotivoCorte.SIN_VALIDAR else MotivoCorte.NINGUNO
            }
        }
    }
}

/** Compara versiones semánticas laxas (1.4.0 vs 1.5.0). Devuelve <0, 0 o >0. Ignora sufijos no numéricos. */
fun compararVersiones(a: String, b: String): Int {
    // Pieces without leading digits are dropped, so "1.5.0-beta" gives [1, 5, 0].
    fun partes(v: String) = v.trim().split(".", "-", "_").mapNotNull {
        it.takeWhile(Char::isDigit).toIntOrNull()
    }
    val pa = partes(a)
    val pb = partes(b)
    for (i in 0 until maxOf(pa.size, pb.size)) {
        // Missing parts count as 0, so "1.4" equals "1.4.0". The raw difference is returned:
        // "1.10" vs "1.9" gives 1.
        val diferencia = (pa.getOrElse(i) { 0 }) - (pb.getOrElse(i) { 0 })
        if (diferencia != 0) return diferencia
    }
    return 0
}
