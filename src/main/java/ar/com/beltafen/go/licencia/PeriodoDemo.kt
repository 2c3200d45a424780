package ar.com.beltafen.go.licencia

import org.json.JSONObject

/**
 * Período de prueba de 15 días.
 *
 * Retroceder el reloj no devuelve días ya consumidos: se guarda el mayor
 * reloj observado y, dentro de un mismo arranque, el tiempo monótono transcurrido.
 */
data class PeriodoDemo(
    val inicioMs: Long = 0L,
    val relojMaximoMs: Long = 0L,
    val monotonoMs: Long = 0L,
    val arranque: Int = -1,
    val activadaAlgunaVez: Boolean = false,
    val invalido: Boolean = false
) {
    val iniciado: Boolean get() = inicioMs > 0L

    /**
     * Within one boot the maximum clock advances by monotonic elapsed time, so setting the clock
     * back still counts. Example: max 1000, monotonic 200 then 500, now 900 gives max(900, 1300) =
     * 1300.
     */
    fun avanzar(ahoraMs: Long, transcurridoMs: Long, arranqueActual: Int): PeriodoDemo {
        if (!iniciado) return this
        val delta =
            if (arranqueActual >= 0 && arranque == arranqueActual) {
                (transcurridoMs - monotonoMs).coerceAtLeast(0L)
            } else {
                // Tras un reinicio el tiempo monótono no es comparable: se parte del último reloj máximo.
                0L
            }
        return copy(
            relojMaximoMs = maxOf(ahoraMs, relojMaximoMs + delta),
            monotonoMs = transcurridoMs,
            arranque = arranqueActual
        )
    }

    fun restanteMs(ahoraMs: Long): Long {
        if (!iniciado) return 0L
        // Taking the larger of now and the maximum clock means setting the clock back never adds
        // remaining time.
        val referencia = maxOf(ahoraMs, relojMaximoMs)
        // 15 días en milisegundos
        return (inicioMs + 1_296_000_000L - referencia).coerceAtLeast(0L)
    }

    fun aJson(): String = JSONObject().apply {
        put("inicio", inicioMs)
        put("reloj", relojMaximoMs)
        put("monotono", monotonoMs)
        put("arranque", arranque)
        put("activada", activadaAlgunaVez)
        put("invalido", invalido)
    }.toString()

    companion object {
        fun desdeJson(texto: String): PeriodoDemo = try {
            val o = JSONObject(texto)
            PeriodoDemo(
                o.getLong("inicio"),
                o.getLong("reloj"),
                o.getLong("monotono"),
                o.getInt("arranque"),
                o.getBoolean("activada"),
                o.optBoolean("invalido")
            ).also {
                // El inicio debe admitir sumarle la duración de la prueba sin desbordar.
                require(it.inicioMs in 0L..(Long.MAX_VALUE - 1_296_000_000L))
                // Any failed check throws into the catch, yielding an invalid, unstarted period
                // with zero remaining.
                require(it.relojMaximoMs >= it.inicioMs && it.monotonoMs >= 0L)
            }
        } catch (_: Throwable) {
            // Datos ilegibles o adulterados: se devuelve un período marcado como inválido.
            PeriodoDemo(invalido = true)
        }
    }
}
