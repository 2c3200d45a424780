@file:JvmName("BeltafenGoAppKt")

package ar.com.beltafen.go

import android.content.Context

/**
 * Valid only after BeltafenGoApp.onCreate has set container.
 */
val Context.contenedor: AppContainer
    get() = (applicationContext as BeltafenGoApp).container
