/*
 * Holds the business settings as one immutable value whose defaults describe an unconfigured shop.
 */
package ar.com.beltafen.go.data.repo

/**
 * Fields left unset fall back to these defaults, so tema and paleta start equal to Apariencia's.
 */
data class ComercioConfig(
    val nombre: String = "Mi comercio",
    val razonSocial: String = "",
    val direccion: String = "",
    val telefono: String = "",
    val cuit: String = "",
    val logoRuta: String = "",
    val monedaSimbolo: String = "$",
    val monedaCodigo: String = "ARS",
    val puntoVenta: String = "0001",
    val stockMinimoDefecto: Double = 0.0,
    val permitirStockNegativo: Boolean = true,
    val tema: String = "sistema",
    val paleta: String = "beltafen",
    val disenoInicio: String = "equilibrado",
    val pieComprobante: String = "",
    val mostrarStockEnVenta: Boolean = true
)
