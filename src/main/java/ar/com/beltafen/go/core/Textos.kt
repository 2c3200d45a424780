package ar.com.beltafen.go.core

import java.text.Normalizer

/**
 * Normalización de texto para búsqueda sin acentos, mayúsculas ni espacios dobles.
 */
object Textos {

    private val acentos = Regex("\\p{InCombiningDiacriticalMarks}+")
    private val espacios = Regex("\\s+")

    /** Quita acentos combinando diacríticos (á→a, ñ→n, ü→u). */
    fun sinAcentos(valor: String): String =
        Normalizer.normalize(valor, Normalizer.Form.NFD).replace(acentos, "")

    /**
     * Forma canónica para búsqueda: minúsculas, sin acentos, con los bordes
     * recortados y los espacios internos colapsados a uno solo.
     */
    fun normalizar(valor: String?): String {
        if (valor.isNullOrEmpty()) return ""
        // ASCII-only text skips the NFD pass. sinAcentos runs only when some char is above 127.
        val base = if (valor.any { it.code > 127 }) sinAcentos(valor) else valor
        val sb = StringBuilder(base.length)
        var pendienteEspacio = false
        for (c in base) {
            if (c.isWhitespace()) {
                // Leading whitespace is dropped because sb is still empty. Trailing whitespace
                // only sets the flag and is never appended, so "  Ana   Pérez " gives "ana perez".
                if (sb.isNotEmpty()) pendienteEspacio = true
            } else {
                if (pendienteEspacio) {
                    sb.append(' ')
                    pendienteEspacio = false
                }
                sb.append(c.lowercaseChar())
            }
        }
        return sb.toString()
    }

    /** Une las partes no vacías en una sola clave de búsqueda normalizada. */
    fun claveBusqueda(vararg partes: String?): String {
        val sb = StringBuilder()
        for (parte in partes) {
            // Null and blank parts are skipped. normalizar then collapses whitespace inside each
            // part.
            if (parte.isNullOrBlank()) continue
            if (sb.isNotEmpty()) sb.append(' ')
            sb.append(parte)
        }
        return normalizar(sb.toString())
    }

    /** Recorte de borde con nulo-seguro; null o vacío → null. */
    fun limpio(valor: String?): String? = valor?.trim()?.takeIf { it.isNotEmpty() }

    /**
     * Decodifica las entidades HTML más comunes (`&quot;` → `"`, `&amp;` → `&`,
     * `&lt;`/`&gt;`, `&#39;`). `&nbsp;` se reemplaza por un espacio.
     */
    fun decodificarEntidades(valor: String?): String {
        val texto = valor.orEmpty()
        // Text with no '&' is returned unchanged without running the regex.
        if ('&' !in texto) return texto
        // Matching ignores case, so the name is lowercased first. Given the pattern, only nbsp
        // reaches the else branch.
        return entidades.replace(texto) { m ->
            when (m.groupValues[1].lowercase()) {
                "quot", "#34" -> "\""
                "apos", "#39" -> "'"
                "amp" -> "&"
                "lt" -> "<"
                "gt" -> ">"
                else -> " "
            }
        }
    }

    private val entidades = Regex("&(quot|amp|lt|gt|apos|nbsp|#39|#34);", RegexOption.IGNORE_CASE)

    /** Iniciales del nombre para el avatar (máx. [cantidad]). */
    fun iniciales(valor: String, cantidad: Int = 2): String {
        val partes = valor.trim().split(espacios).filter { it.isNotEmpty() }
        // A blank or whitespace-only name yields "?".
        if (partes.isEmpty()) return "?"
        // Example: "juan carlos perez" with cantidad 2 gives "JC".
        return partes.take(cantidad).joinToString("") { it.first().uppercase() }
    }

    /** Solo los dígitos de [valor]; null → vacío. */
    fun soloDigitos(valor: String?): String =
        if (valor == null) "" else valor.filter { it.isDigit() }
}
