package ar.com.beltafen.go

import android.content.Context

/** El contenedor de la app en la forma en que lo piden las pantallas. */
fun getContenedor(c: Context) = c.contenedor

@JvmName("getContenedorDe")
fun Context.getContenedor() = contenedor
