/*
 * Holds either an Ok value or an Error message.
 */
package ar.com.beltafen.go.core

/**
 * Resultado tipado para errores de dominio recuperables.
 */
sealed interface Resultado<out T> {
    data class Ok<T>(val valor: T) : Resultado<T>
    /**
     * Typed as Nothing, so covariance lets Error stand for any Resultado<T>.
     */
    data class Error(val mensaje: String) : Resultado<Nothing>

    val esOk get() = this is Ok
    fun valorONulo(): T? = (this as? Ok)?.valor
    fun mensajeErrorONulo(): String? = (this as? Error)?.mensaje
}
