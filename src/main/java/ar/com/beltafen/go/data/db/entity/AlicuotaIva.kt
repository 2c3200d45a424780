package ar.com.beltafen.go.data.db.entity

/**
 * Tipo de IVA de un artículo, con su porcentaje, su etiqueta para mostrar y
 * `codigoArca`, el código de alícuota que se informa a ARCA.
 */
enum class AlicuotaIva(val porcentaje: Double, val etiqueta: String, val codigoArca: Int) {
    /**
     * Stored by name in Articulo.ivaTipo, so renaming a constant makes existing rows silently read
     * back as VEINTIUNO.
     */
    NO_GRAVADO(0.0, "No gravado", 1),
    EXENTO(0.0, "Exento", 2),
    CERO(0.0, "0 %", 3),
    DOS_CON_CINCO(2.5, "2,5 %", 9),
    CINCO(5.0, "5 %", 8),
    DIEZ_CON_CINCO(10.5, "10,5 %", 4),
    VEINTIUNO(21.0, "21 %", 5),
    VEINTISIETE(27.0, "27 %", 6);

    companion object {
        /** El que se propone por defecto: IVA General. */
        val PREDETERMINADA = VEINTIUNO

        /** Busca por nombre; si no coincide ninguno, devuelve [PREDETERMINADA]. */
        fun de(valor: String?): AlicuotaIva =
            entries.firstOrNull { it.name == valor } ?: PREDETERMINADA
    }
}
