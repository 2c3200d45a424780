/*
 * Top-level builders wrap a value or message in Resultado's two cases.
 */
@file:JvmName("ResultadoKt")

package ar.com.beltafen.go.core

fun <T> ok(valor: T): Resultado<T> = Resultado.Ok(valor)

fun error(mensaje: String): Resultado<Nothing> = Resultado.Error(mensaje)
