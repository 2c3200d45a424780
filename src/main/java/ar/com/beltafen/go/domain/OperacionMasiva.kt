package ar.com.beltafen.go.domain

import ar.com.beltafen.go.core.RedondeoPrecio

/**
 * Una operación masiva sobre un campo.
 */
data class OperacionMasiva(
    val campo: CampoMasivo,
    val modo: ModoMasivo,
    val valor: Double,
    val redondeo: RedondeoPrecio = RedondeoPrecio.NINGUNO,
)
