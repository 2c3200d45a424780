// Stand-in de la red del teléfono (no es parte de la app): Robolectric arranca sin una red con
// acceso a internet, así que la app no consultaría al Centro de Soporte. conectar() hace lo que el
// teléfono al conectarse: la red activa pasa a tener internet y se avisa a los NetworkCallback
// registrados (onAvailable). El tráfico va sólo a los stand-ins en 127.0.0.1 que fijan las
// propiedades (por ejemplo beltafen.licencia.url).
package ar.com.beltafen.go.stubs

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

object RedLocal {
    fun conectar(contexto: Context) {
        val cm = contexto.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val red = cm.activeNetwork ?: return
        val capacidades = ShadowNetworkCapabilities.newInstance()
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(red, capacidades)
        shadowOf(cm).networkCallbacks.toList().forEach { it.onAvailable(red) }
    }
}
