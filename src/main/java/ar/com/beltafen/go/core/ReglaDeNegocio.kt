package ar.com.beltafen.go.core

/**
 * Error de regla de negocio, para los casos en que el dominio decide lanzar
 * en vez de devolver un Resultado de error.
 */
class ReglaDeNegocio(mensaje: String) : Exception(mensaje)
