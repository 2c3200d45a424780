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
    val wsaa: String,
    val wsfe: String,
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

    val esProduccion get() = this == PRODUCCION

    companion object {
        /**
         * The default is the test environment, where invoices have no fiscal value.
         */
        val PREDETERMINADO = HOMOLOGACION

        /**
         * A null or unknown name falls back to the default, so a bad stored value never selects
         * production.
         */
        fun de(valor: String?): AmbienteArca = entries.firstOrNull { it.name == valor } ?: PREDETERMINADO
    }
}
