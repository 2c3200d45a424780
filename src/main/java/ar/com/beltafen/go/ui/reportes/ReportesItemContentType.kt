package ar.com.beltafen.go.ui.reportes

/**
 * Maps a list position to its period's content type; p1 must index items.
 */
class ReportesItemContentType(
    private val contentType: (PeriodoReporte) -> Any?,
    private val items: List<PeriodoReporte>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
