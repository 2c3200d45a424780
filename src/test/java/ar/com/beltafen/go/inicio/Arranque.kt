package ar.com.beltafen.go.inicio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import ar.com.beltafen.go.MainActivity
import ar.com.beltafen.go.contenedor
import ar.com.beltafen.go.stubs.RedLocal
import ar.com.beltafen.go.stubs.ServidorLicencia
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Arranque de la app en esta máquina: la BeltafenGoApp y la MainActivity reales bajo Robolectric,
 * con el stand-in del Centro de Soporte (stubs/ServidorLicencia) en 127.0.0.1. Guarda la ventana
 * en target/arranque/ (PNG) y muestra los textos visibles.
 *
 *     mvn -B -q test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Con -Darranque.tocar="Usar modo demo;Menú" toca esos textos en orden, con captura tras cada uno
 * (<atrás> vuelve atrás).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Arranque {
    companion object {
        private lateinit var servidor: ServidorLicencia

        @JvmStatic
        @BeforeClass
        fun arrancarServidor() {
            servidor = ServidorLicencia.iniciarParaLaApp()
        }

        @JvmStatic
        @AfterClass
        fun pararServidor() = servidor.close()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun arrancar() {
        val licencia = compose.activity.contenedor.licencia
        // El teléfono tiene red: la app consulta al stand-in del Centro de Soporte.
        RedLocal.conectar(compose.activity)
        compose.waitUntil(30_000) {
            servidor.acciones.isNotEmpty() && licencia.estado.value.let { it.listo && !it.sincronizando }
        }
        mostrar("0-inicio")
        System.getProperty("arranque.tocar").orEmpty().split(';').map { it.trim() }
            .filter { it.isNotEmpty() }.forEachIndexed { i, texto ->
                if (texto == "<atrás>") {
                    println("> atrás")
                    compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
                    mostrar("${i + 1}-atras")
                    return@forEachIndexed
                }
                // Un texto de una lista larga se trae a la vista desplazándola.
                if (compose.onAllNodesWithText(texto).fetchSemanticsNodes().isEmpty()) {
                    val listas = compose.onAllNodes(hasScrollToNodeAction())
                    listas.fetchSemanticsNodes().indices.firstOrNull { n ->
                        runCatching { listas[n].performScrollToNode(hasText(texto)) }.isSuccess
                    }
                }
                compose.waitUntil(10_000) {
                    compose.onAllNodesWithText(texto).fetchSemanticsNodes().isNotEmpty()
                }
                println("> tocar: $texto")
                compose.onAllNodesWithText(texto).onFirst()
                    .apply { runCatching { performScrollTo() } }
                    .performClick()
                mostrar("${i + 1}-" + texto.replace(Regex("[^\\p{L}\\p{N}]+"), "_"))
            }
    }

    /** Deja asentar la pantalla, guarda la captura y lista los textos visibles. */
    private fun mostrar(nombre: String) {
        repeat(10) {
            Thread.sleep(100)
            compose.waitForIdle()
        }
        val vista = compose.activity.window.decorView
        val imagen = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        compose.runOnUiThread {
            // La ventana de la actividad y, encima, las de los diálogos abiertos.
            val lienzo = Canvas(imagen)
            ventanas().filter { it.isShown && it.width > 0 }.forEach { v ->
                lienzo.save()
                // Los diálogos van centrados, con la sombra detrás.
                if (v !== vista) {
                    lienzo.drawColor(0x66000000)
                    lienzo.translate((vista.width - v.width) / 2f, (vista.height - v.height) / 2f)
                }
                v.draw(lienzo)
                lienzo.restore()
            }
        }
        val archivo = File("target/arranque/$nombre.png").absoluteFile
        archivo.parentFile.mkdirs()
        archivo.outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $nombre: $archivo (${imagen.width}x${imagen.height})")
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
            .forEach { raiz -> textos(raiz).forEach { println("   $it") } }
    }

    /** Las vistas raíz de todas las ventanas, en orden (la actividad primero). */
    @Suppress("UNCHECKED_CAST")
    private fun ventanas(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val campo = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
        return (campo.get(global) as List<View>).toList()
    }

    private fun textos(nodo: SemanticsNode): List<String> = buildList {
        if (!nodo.boundsInRoot.isEmpty) {
            nodo.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
            nodo.config.getOrNull(SemanticsProperties.EditableText)?.let { add("[${it.text}]") }
        }
        nodo.children.forEach { addAll(textos(it)) }
    }
}
