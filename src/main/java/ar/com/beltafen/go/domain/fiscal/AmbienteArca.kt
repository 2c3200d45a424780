package ar.com.beltafen.go.domain.fiscal

/**
 * Ambiente de ARCA al que se llama.
 *
 * Homologación es el ambiente de pruebas; cada ambiente guarda su propio
 * certificado.
 */
enum class AmbienteArca(
    val etiqueta: String,
    val descripcion: String,
    wsaa: String,
    wsfe: String,
) {
    HOMOLOGACION(
        etiqueta = "Prueba",
        descripcion = "Homologación de ARCA. Las facturas no tienen valor fiscal.",
        wsaa = "https://wsaahomo.afip.gov.ar/ws/services/LoginCms",
        wsfe = "https://wswhomo.afip.gov.ar/wsfev1/service.asmx",
    ),
    PRODUCCION(
        etiqueta = "Real",
        descripcion = "Producción de ARCA. Lo que se emite acá es una factura de verdad.",
        wsaa = "https://wsaa.afip.gov.ar/ws/services/LoginCms",
        wsfe = "https://servicios1.afip.gov.ar/wsfev1/service.asmx",
    );

    private val urlWsaa = wsaa
    private val urlWsfe = wsfe

    /**
     * Con la propiedad del sistema [PROPIEDAD_SERVIDOR] (p. ej. `http://127.0.0.1:8080`) los
     * pedidos van a ese servidor, con la misma ruta, en lugar de a ARCA.
     */
    val wsaa: String get() = servidor(urlWsaa)
    val wsfe: String get() = servidor(urlWsfe)

    val esProduccion get() = this == PRODUCCION

    companion object {
        /**
         * The default is the test environment, where invoices have no fiscal value.
         */
        val PREDETERMINADO = HOMOLOGACION

        const val PROPIEDAD_SERVIDOR = "beltafen.arca.url"

        private fun servidor(url: String): String =
            System.getProperty(PROPIEDAD_SERVIDOR)?.takeIf { it.isNotBlank() }
                ?.let { it.trimEnd('/') + java.net.URI(url).rawPath }
                ?: url

        /**
         * A null or unknown name falls back to the default, so a bad stored value never selects
         * production.
         */
        fun de(valor: String?): AmbienteArca = entries.firstOrNull { it.name == valor } ?: PREDETERMINADO
    }
}
