package ar.com.beltafen.go.data.db.entity

// =========================================================
// Tipo de medio de cobro/pago: efectivo, electrónico
// o a cuenta corriente.
// =========================================================
enum class TipoMedioPago { EFECTIVO, ELECTRONICO, CUENTA_CORRIENTE }
