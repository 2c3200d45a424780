package ar.com.beltafen.go.ui.config

import ar.com.beltafen.go.data.db.entity.Deposito
import ar.com.beltafen.go.data.repo.ComercioConfig

/** Lo que se muestra en Configuración: la configuración del comercio y los depósitos. */
data class EstadoConfig(
    val comercio: ComercioConfig = ComercioConfig(),
    val depositos: List<Deposito> = emptyList(),
    val cargando: Boolean = true,
    val mensaje: String? = null,
)
