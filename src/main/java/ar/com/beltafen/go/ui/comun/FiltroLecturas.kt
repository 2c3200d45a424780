package ar.com.beltafen.go.ui.comun

import ar.com.beltafen.go.core.CodigoBarras
import com.google.mlkit.vision.barcode.common.Barcode

/** Estabilidad de una lectura continua: confirmaciones consecutivas mínimas y silencio anti-dobles. */
private const val CONFIRMACIONES_REQUERIDAS = 2
private const val SILENCIO_ENTRE_ACEPTADAS_MS = 1_200L

/**
 * Acepta una lectura de ML Kit sólo cuando se repite en frames consecutivos, no antes. Un frame sin lectura
 * válida reinicia la cuenta; si no es continuo, la primera lectura aceptada marca el filtro como terminado.
 */
internal class FiltroLecturas(private val continuo: Boolean) {

    /**
     * Volatile so it can be read outside the lock that procesar holds.
     */
    @Volatile
    var terminado = false
        private set

    private var candidato: String? = null
    private var repeticiones = 0
    private var ultimoAceptado: String? = null
    private var ultimoInstante = 0L

    @Synchronized
    fun procesar(codigos: List<Barcode>): String? {
        val valor = codigos.asSequence().mapNotNull { it.rawValue?.let(CodigoBarras::normalizar) }
            .firstOrNull(::aceptable)
        if (valor == null) {
            candidato = null
            repeticiones = 0
            return null
        }
        // A, A accepts on the second frame, while A, B, A starts over and needs one more A.
        if (valor == candidato) repeticiones++ else {
            candidato = valor
            repeticiones = 1
        }
        if (repeticiones < CONFIRMACIONES_REQUERIDAS) return null
        val ahora = System.currentTimeMillis()
        // A repeat of the last accepted code within 1.2 s is dropped. The count is kept, so the
        // code passes on the first frame after the silence if it is still in view.
        if (valor == ultimoAceptado && ahora - ultimoInstante < SILENCIO_ENTRE_ACEPTADAS_MS) return null
        ultimoAceptado = valor
        ultimoInstante = ahora
        candidato = null
        repeticiones = 0
        if (!continuo) terminado = true
        return valor
    }

    private fun aceptable(valor: String): Boolean =
        valor.length >= 4 && CodigoBarras.verificadorValido(valor)
}
