/*
 * Lists why access is cut, as returned by evaluarLicencia and evaluarAcceso; NINGUNO means access
 * is allowed.
 */
package ar.com.beltafen.go.licencia

enum class MotivoCorte {
    DEMO_VENCIDA, DEMO_RELOJ, DEMO_NO_DISPONIBLE,
    NINGUNO, SIN_REGISTRAR, PENDIENTE, BLOQUEADO, RECHAZADO, REEMPLAZADO,
    VENCIDO, SIN_VALIDAR, VERSION_VIEJA,
}
