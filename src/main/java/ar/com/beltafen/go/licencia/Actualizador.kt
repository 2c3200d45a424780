package ar.com.beltafen.go.licencia

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Autoactualización in-app. Baja el APK desde el link cargado en el Centro de Soporte a la
 * carpeta de caché (reanudando con HTTP Range si la conexión se corta), lo valida y lo entrega
 * al instalador del sistema.
 *
 * Qué valida:
 *  - **Que sea un APK real**: los primeros cuatro bytes deben ser la cabecera de un zip ("PK" 03 04).
 *  - **Que sea el paquete de Beltafen Go**: se rechaza cualquier APK con otro `packageName`.
 *  - **Que sea más nueva que lo instalado**: un APK de versión igual o anterior se rechaza.
 */
class Actualizador(
    contexto: Context,
    private val versionCodigo: Long = 18L,
    private val versionNombre: String = "1.12.0"
) {

    private val app = contexto.applicationContext
    private val alcance = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _estado = MutableStateFlow<EstadoActualizacion>(EstadoActualizacion.Quieto)
    val estado: StateFlow<EstadoActualizacion> = _estado.asStateFlow()

    private var trabajo: Job? = null

    private val carpeta get() = File(app.cacheDir, CARPETA)
    private val apk get() = File(carpeta, ARCHIVO)

    init {
        // Limpieza del caché al crear: se borran los archivos de más de una hora (un .part
        // abandonado, un APK que no se instaló). Los errores se ignoran.
        alcance.launch {
            runCatching {
                val corte = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1)
                carpeta.listFiles()?.filter { it.lastModified() < corte }?.forEach { it.delete() }
            }
        }
    }

    /**
     * Baja el APK desde [url] y deja el estado en [EstadoActualizacion.Descargando] →
     * [EstadoActualizacion.Listo] / [EstadoActualizacion.Fallo]. Con el APK validado abre el
     * instalador del sistema.
     */
    fun descargarEInstalar(url: String) {
        if (trabajo?.isActive == true) return
        val link = url.trim()
        if (!link.startsWith("https://", ignoreCase = true) &&
            !link.startsWith("http://", ignoreCase = true)
        ) {
            _estado.value = EstadoActualizacion.Fallo(
                "El link de descarga cargado en el Centro de Soporte no es válido.", ofrecerNavegador = false
            )
            return
        }
        _estado.value = EstadoActualizacion.Descargando(progreso = null, bajados = 0, total = -1)
        trabajo = alcance.launch {
            val final = try {
                descargar(link)
            } catch (e: CancellationException) {
                // Cancelación: se limpia el caché, se vuelve a Quieto y se propaga.
                runCatching { carpeta.listFiles()?.forEach { it.delete() } }
                _estado.value = EstadoActualizacion.Quieto
                throw e
            } catch (e: Exception) {
                // Cualquier otra falla se muestra con un mensaje comprensible.
                EstadoActualizacion.Fallo(
                    textoDeFalla(e), ofrecerNavegador = true
                )
            }
            _estado.value = final
            // Con el APK validado se abre el instalador del sistema directamente.
            if (final is EstadoActualizacion.Listo) instalar(app)
        }
    }

    /** Interrumpe una descarga en curso; el caché parcial se descarta. */
    fun cancelar() {
        trabajo?.cancel()
    }

    /**
     * Lanza el instalador del sistema con el APK descargado. Devuelve false si el archivo ya no
     * está o si no se pudo abrir el instalador.
     */
    fun instalar(contexto: Context): Boolean {
        if (!apk.isFile) {
            _estado.value = EstadoActualizacion.Fallo(
                "El archivo descargado ya no está. Descargalo de nuevo.", ofrecerNavegador = false
            )
            return false
        }
        return try {
            val uri = FileProvider.getUriForFile(app, "${app.packageName}.archivos", apk)
            val intento = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, TIPO_APK)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            contexto.startActivity(intento)
            true
        } catch (e: Exception) {
            _estado.value = EstadoActualizacion.Fallo(
                "No se pudo abrir el instalador del teléfono. Probá descargarla desde el navegador.",
                ofrecerNavegador = true
            )
            false
        }
    }

    /**
     * Salida de escape para cuando la descarga in-app no funciona: abre el link en el
     * navegador del celular. Devuelve false si no hay navegador que atienda el link.
     */
    fun abrirEnNavegador(contexto: Context, url: String): Boolean = try {
        contexto.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        true
    } catch (e: Exception) {
        false
    }

    private suspend fun descargar(url: String): EstadoActualizacion {
        val final = apk
        val tmp = File(carpeta, "$ARCHIVO.part")
        carpeta.mkdirs()
        carpeta.listFiles()?.forEach { it.delete() } // a lo sumo un APK a la vez

        var intento = 1
        try {
            while (true) {
                val falla = try {
                    bajarTramo(url, tmp)
                } catch (e: IOException) {
                    if (intento >= INTENTOS || !vaReintentar(e)) throw e
                    delay(intento * 2_000L) // backoff lineal corto
                    intento++
                    continue
                }
                return if (falla != null) {
                    if (tmp.exists()) tmp.delete() // respuesta inservible: no se reanuda
                    falla
                } else {
                    if (!tmp.renameTo(final)) throw IOException("No se pudo guardar el archivo.")
                    break
                }
            }
        } catch (e: Throwable) {
            // Ante cualquier error el .part se descarta.
            if (tmp.exists()) tmp.delete()
            throw e
        }
        // Listo si es válido y más nuevo; Fallo con el motivo si no.
        return revisar(final)
    }

    /**
     * Baja (o **continúa**) un tramo del APK a [tmp]: si hay bytes parciales de la pasada anterior,
     * pide `Range: bytes=N-` y *append*a desde ahí; si el server responde 206 la reanudación fue
     * aceptada, si responde 200 se reescribe desde cero. Emite progreso acumulado sobre el total
     * declarado. Devuelve un [EstadoActualizacion.Fallo] ya armado si el servidor da una
     * respuesta inservible (no es un fallo de red: no se reintenta), o null si el tramo bajó
     * completo. Tira [IOException] ante fallo de transporte (eso sí el bucle reintenta y conserva
     * los bytes del .part para seguir desde ellos).
     */
    private suspend fun bajarTramo(url: String, tmp: File): EstadoActualizacion.Fallo? {
        var desde = if (tmp.isFile) tmp.length() else 0L
        val conexion = (URL(url).openConnection() as HttpURLConnection)
        try {
            conexion.connectTimeout = TimeUnit.SECONDS.toMillis(15).toInt()
            conexion.readTimeout = TimeUnit.SECONDS.toMillis(30).toInt()
            conexion.instanceFollowRedirects = true
            conexion.useCaches = false
            conexion.setRequestProperty("User-Agent", "BeltafenGo/$versionNombre (Android)")
            if (desde > 0) conexion.setRequestProperty("Range", "bytes=$desde-")
            val codigo = conexion.responseCode

            if (desde > 0 && codigo == 416) {
                // El servidor no acepta el rango pedido: se descarta el .part y la próxima
                // pasada baja el archivo de cero.
                tmp.delete()
                throw IOException("Rango no aceptado")
            }
            if (codigo !in 200..299) {
                val msg = if (codigo == 404) {
                    "El APK no está en el link cargado en el Centro de Soporte (HTTP 404)."
                } else {
                    "El servidor de descarga respondió con un error (HTTP $codigo)."
                }
                // El 404 se marca como no reintentable.
                return EstadoActualizacion.Fallo(msg, ofrecerNavegador = codigo != 404)
            }

            val parcial = desde > 0 && codigo == 206 // el server respetó el Range pedido
            // Con reanudación, el total incluye lo que ya está en disco.
            val total = conexion.contentLengthLong.takeIf { it > 0 }?.let {
                if (parcial) it + desde else it
            } ?: -1L
            var recibido = if (parcial) desde else 0L
            var ultimoEmit = recibido
            conexion.inputStream.use { entrada ->
                FileOutputStream(tmp, parcial).use { salida ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        coroutineContext.ensureActive() // respeta la cancelación
                        val leido = entrada.read(buffer)
                        if (leido < 0) break
                        salida.write(buffer, 0, leido)
                        recibido += leido
                        // Emisión espaciada (≤ una por cada 256 KB) para no inundar la UI.
                        if (recibido - ultimoEmit >= 256 * 1024) {
                            ultimoEmit = recibido
                            val p = if (total > 0) (recibido.toFloat() / total).coerceIn(0f, 1f) else null
                            _estado.value = EstadoActualizacion.Descargando(p, recibido, total)
                        }
                    }
                }
            }
            // Un flujo que se cortó "limpio" devuelve -1 con menos de lo declarado en el
            // Content-Length: eso es un archivo incompleto, no un APK.
            if (total > 0 && recibido < total) {
                throw IOException("La descarga se cortó antes de terminar.")
            }
            return null
        } finally {
            runCatching { conexion.disconnect() }
        }
    }

    /** Error de transporte que amerita otra pasada (reanudando desde el .part). */
    private fun vaReintentar(e: IOException): Boolean = when (e) {
        is UnknownServiceException -> false // otra pasada daría el mismo fallo
        else -> !sinEspacio(e)
    }

    private fun sinEspacio(e: Exception): Boolean {
        val msg = e.message.orEmpty()
        // ENOSPC o "No space left on device": mismo caso.
        return msg.contains("ENOSPC", ignoreCase = true) ||
            msg.contains("No space", ignoreCase = true)
    }

    /**
     * Validación del descargado: es un zip (APK), es de este paquete y es más nuevo que lo
     * instalado. Devuelve Listo o un Fallo con el motivo, y borra archivos rechazados.
     */
    private fun revisar(archivo: File): EstadoActualizacion {
        // 1) Magic "PK" del zip.
        val cabecera = ByteArray(4)
        val leidos = FileInputStream(archivo).use { it.read(cabecera) }
        val esZip = leidos == 4 && cabecera[0] == 0x50.toByte() && cabecera[1] == 0x4B.toByte() &&
            cabecera[2] == 0x03.toByte() && cabecera[3] == 0x04.toByte()
        if (!esZip) {
            archivo.delete()
            return EstadoActualizacion.Fallo(
                "El link no entrega un APK sino otra cosa (por ejemplo, una página web). Revisá el link de descarga en el Centro de Soporte.",
                ofrecerNavegador = true
            )
        }
        // 2) packageName + versión del contenido (no solo del nombre del archivo).
        val info = runCatching {
            app.packageManager.getPackageArchiveInfo(archivo.absolutePath, 0)
        }.getOrNull()
        if (info == null) {
            archivo.delete()
            return EstadoActualizacion.Fallo(
                "El archivo descargado está dañado o incompleto. Probá de nuevo.", ofrecerNavegador = true
            )
        }
        if (info.packageName != app.packageName) {
            archivo.delete()
            return EstadoActualizacion.Fallo(
                "El APK del link no es de Beltafen Go. Revisá el link de descarga en el Centro de Soporte.",
                ofrecerNavegador = false
            )
        }
        val nueva = info.versionName.orEmpty()
        if (PackageInfoCompat.getLongVersionCode(info) <= versionCodigo) {
            archivo.delete()
            val vista = nueva.ifBlank { "?" }
            return EstadoActualizacion.Fallo(
                "El APK publicado es la versión $vista, que no es más nueva que la instalada " +
                        "($versionNombre). Avisale a soporte para que suba la versión nueva.",
                ofrecerNavegador = false
            )
        }
        return EstadoActualizacion.Listo(nueva)
    }

    private fun textoDeFalla(e: Exception): String {
        val msg = e.message.orEmpty()
        return when {
            // Un link http bloqueado por la política de tráfico en claro.
            msg.contains("cleartext", ignoreCase = true) ->
                "El link de descarga tiene que empezar con https://. Probá desde el navegador."
            sinEspacio(e) ->
                "No hay espacio libre en el teléfono para bajar la actualización."
            e is UnknownHostException || e is ConnectException ->
                "No se pudo conectar para descargar. Revisá internet y probá de nuevo."
            e is SocketTimeoutException ->
                "La conexión está muy lenta y la descarga se cortó. Probá de nuevo."
            e is IOException ->
                "La conexión se cortó en medio de la descarga. Revisá la señal y probá de nuevo."
            else -> "No se pudo descargar la actualización. " + msg.ifBlank { e.javaClass.simpleName }
        }
    }

    companion object {
        private const val ARCHIVO = "beltafen-go.apk"
        private const val CARPETA = "actualizacion"
        private const val TIPO_APK = "application/vnd.android.package-archive"
        /** Intentos totales para fallos de transporte (1 + 3 reintentos reanudables). */
        private const val INTENTOS = 4
    }
}
