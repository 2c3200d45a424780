package ar.com.beltafen.go.ui.guia

import androidx.compose.ui.graphics.ImageBitmap

/** Imagen del manual junto con sus marcas. */
internal data class ImagenManual(val imagen: ImageBitmap, val marcas: List<MarcaCaptura>)
