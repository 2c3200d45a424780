/*
 * Parses separated text into rows of cells and serializes rows back into that format. `leer` loads
 * the whole reader, strips a leading BOM, picks the separator from the first line, and hands the
 * text to `partir`. `partir` is a character scanner whose quote flag decides whether separators
 * and line breaks end a cell. `leerConEncabezado` builds on `leer`, while `campo` and `fila` apply
 * the matching quoting when writing.
 */
package ar.com.beltafen.go.core

import java.io.BufferedReader

/**
 * Lector de CSV tolerante: detecta separador (`;` o `,`), respeta comillas
 * dobles con escape (`""`), BOM, y celdas vacías.
 */
object Csv {

    private const val BOM = '\uFEFF'

    fun leer(lector: BufferedReader): List<List<String>> {
        val texto = lector.readText().removePrefix(BOM.toString())
        if (texto.isBlank()) return emptyList()
        // The separator is chosen from the first line only. For example, "a;b,c;d" has 2
        // semicolons and 1 comma, so ';' wins; a tie, including zero of each, yields ','.
        val primera = texto.lineSequence().first()
        val sep = detectarSeparador(primera)
        return partir(texto, sep)
    }

    /**
     * Lee y devuelve las filas no vacías usando el PRIMER renglón como
     * encabezado (normalizado con `Textos.normalizar`, espacios → `_`) → valor.
     */
    fun leerConEncabezado(lector: BufferedReader): List<Map<String, String>> {
        val filas = leer(lector)
        if (filas.isEmpty()) return emptyList()
        val encabezado = filas.first().map {
            ar.com.beltafen.go.core.Textos.normalizar(it).replace(' ', '_')
        }
        // Rows with only blank cells are skipped. Missing trailing cells become "", and cells
        // beyond the header are dropped. If two header keys repeat, toMap keeps the later value.
        return filas.drop(1)
            .filter { linea -> linea.any { it.isNotBlank() } }
            .map { linea ->
                encabezado.mapIndexed { i, key ->
                    key to (linea.getOrNull(i)?.trim() ?: "")
                }.toMap()
            }
    }

    private fun detectarSeparador(encabezado: String): Char {
        val puntoYComa = encabezado.count { it == ';' }
        val coma = encabezado.count { it == ',' }
        return if (puntoYComa > coma) ';' else ','
    }

    private fun partir(texto: String, sep: Char): List<List<String>> {
        val filas = mutableListOf<List<String>>()
        var celda = StringBuilder()
        var celdas = mutableListOf<String>()
        var commillas = false
        var i = 0
        while (i < texto.length) {
            val c = texto[i]
            when {
                // Inside quotes, a doubled quote adds one literal quote, and the extra i++ skips
                // its partner.
                commillas && c == '"' && i + 1 < texto.length && texto[i + 1] == '"' -> {
                    celda.append('"'); i++
                }
                // Any quote toggles quoted mode, even mid-cell, and is itself not stored.
                c == '"' -> commillas = !commillas
                !commillas && c == sep -> { celdas.add(celda.toString()); celda = StringBuilder() }
                // A CRLF pair counts as one row break; line breaks inside quotes stay in the cell.
                !commillas && (c == '\n' || c == '\r') -> {
                    if (c == '\r' && i + 1 < texto.length && texto[i + 1] == '\n') i++
                    celdas.add(celda.toString()); celda = StringBuilder()
                    filas.add(celdas); celdas = mutableListOf()
                }
                else -> celda.append(c)
            }
            i++
        }
        // This flushes a last row that lacks a final newline; when text ends with a newline, no
        // empty row is added.
        if (celda.isNotEmpty() || celdas.isNotEmpty()) { celdas.add(celda.toString()); filas.add(celdas) }
        return filas
    }

    /** Quote para escribir CSV (cuando una celda lleva el separador, comillas o salto de línea). */
    fun campo(valor: String?, separador: Char = ';'): String {
        val v = valor ?: ""
        // For example, a"b is written as "a""b".
        return if (v.any { it == separador || it == '"' || it == '\n' || it == '\r' }) {
            "\"" + v.replace("\"", "\"\"") + "\""
        } else v
    }

    fun fila(valores: List<String?>, separador: Char = ';'): String =
        valores.joinToString(separador.toString()) { campo(it, separador) }
}
