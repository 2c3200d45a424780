/*
 * Lists the four home layouts and resolves a stored key to one of them, falling back to the first
 * entry.
 */
package ar.com.beltafen.go.ui.theme

object DisenosInicio {
    const val PREDETERMINADO = "equilibrado"
    const val COMPACTO = "compacto"
    const val OPERATIVO = "operativo"
    const val EJECUTIVO = "ejecutivo"

    val TODOS = listOf(
        DisenoInicio(PREDETERMINADO, "Equilibrado", "Venta destacada, accesos rápidos y métricas con aire"),
        DisenoInicio(COMPACTO, "Compacto", "Más información visible y recorridos cortos"),
        DisenoInicio(OPERATIVO, "Operativo", "Cuatro acciones grandes para trabajar a toda velocidad"),
        DisenoInicio(EJECUTIVO, "Ejecutivo", "Resumen del día primero, con venta siempre a mano"),
    )

    /** Si la clave es nula o desconocida, se usa el primer diseño. */
    fun de(clave: String?): DisenoInicio =
        TODOS.firstOrNull { it.clave == clave } ?: TODOS.first()
}
