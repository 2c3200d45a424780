/*
 * Hosts the whole Compose UI in one activity. It themes the screen from the stored appearance and
 * shows NavGrafo inside PortalLicencia. It enables InicioGuia only from the licence state.
 */
package ar.com.beltafen.go

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier

import ar.com.beltafen.go.data.repo.Apariencia
import ar.com.beltafen.go.ui.guia.InicioGuia
import ar.com.beltafen.go.ui.licencia.PortalLicencia
import ar.com.beltafen.go.ui.nav.NavGrafo
import ar.com.beltafen.go.ui.theme.BeltafenGoTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // Apariencia() is used until the flow emits, so the first frame gets its default mode
            // and palette; later emissions recompose the theme.
            val apariencia by contenedor.config.observarApariencia()
                .collectAsState(initial = Apariencia())
            val estado by contenedor.licencia.estado.collectAsState()
            BeltafenGoTheme(modo = apariencia.modo, paleta = apariencia.paleta) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background,
                ) {
                    PortalLicencia {
                        NavGrafo()
                    }
                    // The guide gets true only when estado is ready, allows use and has no
                    // warnings; it is composed after PortalLicencia in the same Surface.
                    InicioGuia(
                        contenedor.guia,
                        estado.listo && estado.puedeUsar && estado.avisos.isEmpty(),
                    )
                }
            }
        }
    }
}
