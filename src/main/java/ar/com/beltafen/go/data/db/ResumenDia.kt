/*
 * Holds two Long amounts and an Int count as one immutable value.
 */
package ar.com.beltafen.go.data.db

/**
 * Being a data class, equality and copy use all three fields.
 */
data class ResumenDia(val totalCent: Long, val costoCent: Long, val operaciones: Int)
