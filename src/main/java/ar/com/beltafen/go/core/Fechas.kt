package ar.com.beltafen.go.core

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Utilidades de fecha/hora sobre `java.time`, en la zona por defecto del sistema.
 */
object Fechas {
    /**
     * The system zone is read once when the object loads, so later changes to the default zone are
     * not picked up. Every day key built from millis depends on it, so one instant can fall on
     * different days under different zones.
     */
    val zona: ZoneId = ZoneId.systemDefault()

    /**
     * DateTimeFormatter is immutable and thread-safe, so these shared instances can be used from
     * any thread.
     */
    private val diaFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val diaVisibleFmt = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    private val horaFmt = DateTimeFormatter.ofPattern("HH:mm")
    private val fechaHoraFmt = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

    /** Momento actual como epoch millis. */
    fun ahora(): Long = System.currentTimeMillis()

    /** Fecha de hoy en la zona local. */
    fun hoy(): LocalDate = LocalDate.now(zona)

    /** Clave de día `yyyy-MM-dd`. */
    fun diaDe(millis: Long): String = fechaHora(millis).format(diaFmt)

    /** Clave de día `yyyy-MM-dd` para hoy. */
    fun diaHoy(): String = hoy().format(diaFmt)

    /**
     * This formats the date as given, with no zone conversion.
     */
    fun dia(fecha: LocalDate): String = fecha.format(diaFmt)

    /** Primer día del mes de hoy como clave `yyyy-MM-dd`. */
    fun primerDiaDelMes(): String = hoy().withDayOfMonth(1).format(diaFmt)

    /** Fecha de hace `dias` días como clave `yyyy-MM-dd`. */
    fun haceDias(dias: Long): String = hoy().minusDays(dias).format(diaFmt)

    /** Fecha+hora del epoch millis (zona local). */
    fun fechaHora(millis: Long): LocalDateTime =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), zona)

    /** `dd/MM/yyyy` desde epoch millis. */
    fun visible(millis: Long): String = fechaHora(millis).format(diaVisibleFmt)

    /** `HH:mm` desde epoch millis. */
    fun hora(millis: Long): String = fechaHora(millis).format(horaFmt)

    /** `dd/MM/yyyy HH:mm` desde epoch millis. */
    fun visibleConHora(millis: Long): String = fechaHora(millis).format(fechaHoraFmt)

    /** Convierte `yyyy-MM-dd` a `dd/MM/yyyy`. Si el formato no matchea, devuelve el original. */
    fun diaVisible(dia: String): String = runCatching {
        // A string that fails to parse is returned unchanged instead of throwing.
        LocalDate.parse(dia, diaFmt).format(diaVisibleFmt)
    }.getOrDefault(dia)

    /** Parsea `yyyy-MM-dd`. Devuelve null si el formato no matchea. */
    fun parsearDia(dia: String): LocalDate? = runCatching { LocalDate.parse(dia, diaFmt) }.getOrNull()

    /** Sello de tiempo compacto (`yyyyMMdd-HHmm`) para nombres de archivo. */
    fun selloArchivo(millis: Long = ahora()): String =
        fechaHora(millis).format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmm"))
}
