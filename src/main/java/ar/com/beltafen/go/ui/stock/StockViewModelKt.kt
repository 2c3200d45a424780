/*
 * Holds a file-private page size of 50, emitted under the JVM class name StockViewModelKt.
 */
@file:JvmName("StockViewModelKt")

package ar.com.beltafen.go.ui.stock

private const val PAGINA = 50
