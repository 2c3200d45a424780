package ar.com.beltafen.go.domain.fiscal

/**
 * Total por alícuota: el [codigo] de ARCA, el [porcentaje] legible y la base e IVA
 * en centavos.
 */
data class TotalAlicuota(
    val codigo: Int,
    val porcentaje: Double,
    val baseCent: Long,
    val ivaCent: Long,
) {
    /** "21 %" / "10,5 %". */
    val etiqueta: String
        get() = if (porcentaje % 1.0 == 0.0) "${porcentaje.toInt()} %" else "$porcentaje %".replace('.', ',')
}
