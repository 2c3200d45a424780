/*
 * Defines the app's Room database and gives one shared instance of it, built on first request and
 * kept until it is closed. When the database file is first created, the callback runs the seed
 * statements from Sembrado. Every time it is opened, the callback turns on foreign-key checks.
 * Migraciones.TODAS upgrades older files to the current schema. Callers reach the tables only
 * through the DAO accessors of the instance that obtener returns.
 */
package ar.com.beltafen.go.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import ar.com.beltafen.go.data.db.dao.ArticuloDao
import ar.com.beltafen.go.data.db.dao.CajaDao
import ar.com.beltafen.go.data.db.dao.ClienteDao
import ar.com.beltafen.go.data.db.dao.ConfigDao
import ar.com.beltafen.go.data.db.dao.CuentaCorrienteDao
import ar.com.beltafen.go.data.db.dao.DepositoDao
import ar.com.beltafen.go.data.db.dao.ExportacionDao
import ar.com.beltafen.go.data.db.dao.FiscalDao
import ar.com.beltafen.go.data.db.dao.MantenimientoDao
import ar.com.beltafen.go.data.db.dao.MarcaDao
import ar.com.beltafen.go.data.db.dao.MedioPagoDao
import ar.com.beltafen.go.data.db.dao.NumeradorDao
import ar.com.beltafen.go.data.db.dao.ReporteDao
import ar.com.beltafen.go.data.db.dao.ReposicionDao
import ar.com.beltafen.go.data.db.dao.RubroDao
import ar.com.beltafen.go.data.db.dao.StockDao
import ar.com.beltafen.go.data.db.dao.VentaDao
import ar.com.beltafen.go.data.db.entity.Articulo
import ar.com.beltafen.go.data.db.entity.Caja
import ar.com.beltafen.go.data.db.entity.CajaMovimiento
import ar.com.beltafen.go.data.db.entity.CcMovimiento
import ar.com.beltafen.go.data.db.entity.Cliente
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscal
import ar.com.beltafen.go.data.db.entity.ComprobanteFiscalIva
import ar.com.beltafen.go.data.db.entity.Configuracion
import ar.com.beltafen.go.data.db.entity.Deposito
import ar.com.beltafen.go.data.db.entity.Marca
import ar.com.beltafen.go.data.db.entity.MedioPago
import ar.com.beltafen.go.data.db.entity.Numerador
import ar.com.beltafen.go.data.db.entity.Recibo
import ar.com.beltafen.go.data.db.entity.ReciboPago
import ar.com.beltafen.go.data.db.entity.ReposicionItem
import ar.com.beltafen.go.data.db.entity.Rubro
import ar.com.beltafen.go.data.db.entity.StockMovimiento
import ar.com.beltafen.go.data.db.entity.Transferencia
import ar.com.beltafen.go.data.db.entity.TransferenciaItem
import ar.com.beltafen.go.data.db.entity.Venta
import ar.com.beltafen.go.data.db.entity.VentaItem
import ar.com.beltafen.go.data.db.entity.VentaPago

/**
 * Base de datos local de Beltafen Go.
 *
 * Las migraciones se registran en [Migraciones].
 */
@Database(
    entities = [
        Rubro::class, Marca::class,
        Deposito::class,
        Caja::class, CajaMovimiento::class, MedioPago::class,
        Articulo::class, Transferencia::class, TransferenciaItem::class, StockMovimiento::class,
        Cliente::class, Recibo::class, ReciboPago::class, CcMovimiento::class,
        Venta::class, VentaItem::class, VentaPago::class,
        Configuracion::class, Numerador::class, ReposicionItem::class,
        ComprobanteFiscal::class, ComprobanteFiscalIva::class
    ],
    version = 7,
    exportSchema = true
)
/**
 * Room generates the concrete class at build time, so it is created through Room.databaseBuilder
 * in construir and never by a constructor.
 */
abstract class BeltafenDatabase : RoomDatabase() {

    /**
     * Room implements each abstract accessor and returns the DAO bound to this instance.
     */
    abstract fun articuloDao(): ArticuloDao
    abstract fun stockDao(): StockDao
    abstract fun clienteDao(): ClienteDao
    abstract fun cuentaCorrienteDao(): CuentaCorrienteDao
    abstract fun ventaDao(): VentaDao
    abstract fun cajaDao(): CajaDao
    abstract fun medioPagoDao(): MedioPagoDao
    abstract fun rubroDao(): RubroDao
    abstract fun marcaDao(): MarcaDao
    abstract fun depositoDao(): DepositoDao
    abstract fun numeradorDao(): NumeradorDao
    abstract fun reporteDao(): ReporteDao
    abstract fun exportacionDao(): ExportacionDao
    abstract fun mantenimientoDao(): MantenimientoDao
    abstract fun configDao(): ConfigDao
    abstract fun reposicionDao(): ReposicionDao
    abstract fun fiscalDao(): FiscalDao

    companion object {
        const val ARCHIVO = "beltafen_go.db"
        const val VERSION = 7

        /**
         * Volatile lets a thread see an instance published by another thread on the unlocked fast
         * path of obtener.
         */
        @Volatile
        private var instancia: BeltafenDatabase? = null

        /**
         * Double-checked locking: the first check skips the lock once an instance exists, and the
         * second check inside the lock stops two threads that raced past the first check from both
         * building one. The application context is passed on so the shared instance does not keep
         * the caller's Context alive.
         */
        fun obtener(contexto: Context): BeltafenDatabase =
            instancia ?: synchronized(this) {
                instancia ?: construir(contexto.applicationContext).also { instancia = it }
            }

        /**
         * After this call, the next obtener builds a new instance. DAOs taken from the old
         * instance belong to a closed database.
         */
        fun cerrar() {
            synchronized(this) {
                instancia?.close()
                instancia = null
            }
        }

        private fun construir(contexto: Context): BeltafenDatabase =
            Room.databaseBuilder(contexto, BeltafenDatabase::class.java, ARCHIVO)
                .addCallback(object : RoomDatabase.Callback() {
                    // Carga los datos iniciales al crear la base (ver Sembrado).
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        // onCreate runs only when the file does not exist yet. A database that
                        // reaches version 7 through migrations gets no seed rows from this line.
                        Sembrado.sentenciasIniciales().forEach(db::execSQL)
                    }
                    // SQLite leaves foreign-key enforcement off by default on each new connection,
                    // so the setting is reapplied here rather than stored in the file.
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        // Activa la verificación de claves foráneas en cada apertura.
                        db.execSQL("PRAGMA foreign_keys = ON")
                    }
                })
                .addMigrations(*Migraciones.TODAS)
                .build()
    }
}
