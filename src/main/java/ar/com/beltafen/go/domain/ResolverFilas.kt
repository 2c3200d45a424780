package ar.com.beltafen.go.domain

/**
 * Resuelve las filas a través de [ImportacionService.resolver].
 */
internal class ResolverFilas(
    private val service: ImportacionService,
    private val filas: List<FilaCatalogo>,
) {
    /**
     * Always passes true as the second argument; callers cannot choose otherwise.
     */
    suspend operator fun invoke(): ResumenImportacion = service.resolver(filas, true)
}
