package ar.com.beltafen.go.ui.guia

import ar.com.beltafen.go.core.Textos

data class TemaManual(
    val id: String,
    val grupo: String,
    val titulo: String,
    val camino: String,
    val captura: String,
    val pasos: List<PasoManual>,
    val consejo: String = ""
) {
    // Every word of the search text must appear in the normalized topic text.
    fun coincide(texto: String): Boolean {
        // Rebuilt on every call. captura and consejo are not searched.
        val indice = Textos.normalizar(
            "$grupo $titulo $camino ${pasos.joinToString { "${it.titulo} ${it.detalle}" }}"
        )
        // Matches by substring, so a partial word also counts.
        return Textos.normalizar(texto)
            .split(' ')
            .all { palabra -> indice.contains(palabra) }
    }
}
