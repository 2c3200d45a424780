package ar.com.beltafen.go.data.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Desglose de IVA de un comprobante por alícuota (un renglón por alícuota).
 */
@Entity(
    tableName = "comprobantes_fiscales_iva",
    foreignKeys = [
        ForeignKey(
            entity = ComprobanteFiscal::class,
            parentColumns = ["id"],
            childColumns = ["comprobanteId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("comprobanteId")]
)
/**
 * Rows are deleted together with their ComprobanteFiscal by the cascade. Indexing comprobanteId
 * keeps that cascade and per-comprobante lookups from scanning the table. Amounts are Long cents
 * to avoid Double rounding.
 */
data class ComprobanteFiscalIva(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val comprobanteId: Long,
    /** Código de la alícuota de IVA según ARCA. */
    val codigoAlicuota: Int,
    /** Porcentaje al que corresponde el código. */
    val porcentaje: Double,
    /** Base imponible de esa alícuota, en centavos. */
    val baseCent: Long,
    /** Importe del IVA de esa alícuota, en centavos. */
    val ivaCent: Long
)
