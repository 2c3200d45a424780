/*
 * Holds one customer's record as an immutable data class, keeping the IVA condition as its enum
 * name string and parsing it on demand.
 */
package ar.com.beltafen.go.data.db.entity

/** Cliente del comercio. */
data class Cliente(
    val id: Long = 0,
    val codigo: String,
    val nombre: String,
    val documento: String? = null,
    val telefono: String? = null,
    val direccion: String? = null,
    val observaciones: String? = null,
    val condicionIva: String = CondicionIva.PREDETERMINADA.name,
    val saldoCent: Long = 0L,
    val esConsumidorFinal: Boolean = false,
    val activo: Boolean = true,
    val busqueda: String = "",
    val creadoEn: Long = 0L,
    val actualizadoEn: Long = 0L,
) {
    /**
     * Computed on each read by passing condicionIva to CondicionIva.de; being a body property, it
     * is excluded from equals, hashCode and copy.
     */
    val iva: CondicionIva get() = CondicionIva.de(condicionIva)
}
