package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Medio de pago, administrado por el comerciante.
 *
 * [tipo] es el nombre del [TipoMedioPago]; si no se reconoce, se toma EFECTIVO.
 */
@Entity(tableName = "medios_pago")
data class MedioPago(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val nombre: String,
    val tipo: String = "EFECTIVO",
    /** Si el medio mueve dinero de la caja. */
    val afectaCaja: Boolean = true,
    /** Orden en el que se lo ofrece al cobrar. */
    val orden: Int = 0,
    val activo: Boolean = true,
    /** Indica si es un medio del sistema. */
    val esSistema: Boolean = false
) {
    /**
     * runCatching turns the exception that valueOf throws for an unknown or empty tipo into
     * EFECTIVO. A bad stored value therefore never throws, and esCuentaCorriente is then false.
     */
    val tipoEnum: TipoMedioPago
        get() = runCatching { TipoMedioPago.valueOf(tipo) }.getOrDefault(TipoMedioPago.EFECTIVO)

    /** Cuenta corriente: no cobra al momento, genera deuda del cliente. */
    val esCuentaCorriente: Boolean get() = tipoEnum == TipoMedioPago.CUENTA_CORRIENTE
}
