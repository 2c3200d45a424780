package ar.com.beltafen.go.ui.reportes

/** Resuelve la key del item en la posición dada. */
class ReportesItemKey(
    private val key: (PeriodoReporte) -> Any,
    private val items: List<PeriodoReporte>,
) : (Int) -> Any {
    /**
     * index must be a valid index into items, else IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
