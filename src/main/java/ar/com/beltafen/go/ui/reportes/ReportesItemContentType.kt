package ar.com.beltafen.go.ui.reportes

/**
 * Maps a list position to its period's content type; index must index items.
 */
class ReportesItemContentType(
    private val contentType: (PeriodoReporte) -> Any?,
    private val items: List<PeriodoReporte>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
