/*
 * Defines the Room migrations that upgrade the SQLite schema one version at a time, from 1 up to
 * 7, each running raw SQL when Room opens an older database. Room chains the steps by their start
 * and end versions, so a version 3 database runs DE_3_A_4, then DE_4_A_5, and so on. Most steps
 * only add columns, tables and indexes. DE_6_A_7 also reads every article and writes back a search
 * text computed in Kotlin. After migrating, Room checks the tables against its entity definitions,
 * so this SQL has to match them exactly.
 */
package ar.com.beltafen.go.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ar.com.beltafen.go.core.Textos

/**
 * Migraciones de la base de Room.
 */
object Migraciones {

    /**
     * Agrega `iva_tipo` a artículos e ítems de venta, con 'VEINTIUNO' por defecto.
     */
    val DE_1_A_2 = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite only lets ALTER TABLE add a NOT NULL column if it has a non-null default, so
            // existing rows get 'VEINTIUNO'.
            db.execSQL("ALTER TABLE articulos ADD COLUMN iva_tipo TEXT NOT NULL DEFAULT 'VEINTIUNO'")
            db.execSQL("ALTER TABLE venta_items ADD COLUMN iva_tipo TEXT NOT NULL DEFAULT 'VEINTIUNO'")
        }
    }

    /**
     * Crea la tabla `marcas` y agrega `articulos(marca_id)`, que admite null.
     */
    val DE_2_A_3 = object : Migration(2, 3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS marcas (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    nombre TEXT NOT NULL,
                    busqueda TEXT NOT NULL DEFAULT '',
                    activo INTEGER NOT NULL DEFAULT 1,
                    creado_en INTEGER NOT NULL DEFAULT 0,
                    actualizado_en INTEGER NOT NULL DEFAULT 0
                )
                """.trimIndent(),
            )
            // The unique index means two brands can never share the same nombre, so inserting a
            // duplicate fails with a constraint error.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_marcas_nombre ON marcas (nombre)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_marcas_busqueda ON marcas (busqueda)")
            // SQLite requires a column added with a REFERENCES clause to default to NULL when
            // foreign keys are enabled. ON DELETE SET NULL leaves an article without a brand when
            // its brand is deleted, instead of deleting the article.
            db.execSQL(
                "ALTER TABLE articulos ADD COLUMN marca_id INTEGER DEFAULT NULL " +
                    "REFERENCES marcas(id) ON DELETE SET NULL",
            )
            // The index on the foreign key column lets brand lookups, and the SET NULL on brand
            // deletion, find articles without scanning the whole table.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_articulos_marca_id ON articulos (marca_id)")
        }
    }

    /**
     * Agrega la condición de IVA de los clientes.
     */
    val DE_3_A_4 = object : Migration(3, 4) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Clients that already exist are set to 'CONSUMIDOR_FINAL' through the column default.
            db.execSQL(
                "ALTER TABLE clientes ADD COLUMN condicion_iva " +
                    "TEXT NOT NULL DEFAULT 'CONSUMIDOR_FINAL'",
            )
        }
    }

    /**
     * Crea la tabla `reposicion_items`, con un ítem por artículo.
     */
    val DE_4_A_5 = object : Migration(4, 5) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Cost, margin and price may be null. Deleting an article cascades and removes its
            // reposicion item.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `reposicion_items` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    `articulo_id` INTEGER NOT NULL,
                    `modo_stock` TEXT NOT NULL,
                    `cantidad` REAL NOT NULL,
                    `costo_cent` INTEGER,
                    `margen` REAL,
                    `precio_cent` INTEGER,
                    `agregado_en` INTEGER NOT NULL,
                    `actualizado_en` INTEGER NOT NULL,
                    FOREIGN KEY(`articulo_id`) REFERENCES `articulos`(`id`)
                        ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """.trimIndent(),
            )
            // This unique index is what enforces one item per article, so a second row with the
            // same articulo_id fails with a constraint error.
            db.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS " +
                    "`index_reposicion_items_articulo_id` ON `reposicion_items` (`articulo_id`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS " +
                    "`index_reposicion_items_agregado_en` ON `reposicion_items` (`agregado_en`)",
            )
        }
    }

    /**
     * Crea las tablas de comprobantes fiscales y sus alícuotas de IVA. Al borrar una venta, el comprobante
     * queda con `venta_id` en null.
     */
    val DE_5_A_6 = object : Migration(5, 6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Only venta_id has a foreign key. cliente_id and asociado_id are plain columns, so
            // deleting a client leaves its comprobantes untouched.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `comprobantes_fiscales` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    `venta_id` INTEGER,
                    `tipo_codigo` INTEGER NOT NULL,
                    `tipo_nombre` TEXT NOT NULL,
                    `punto_venta` INTEGER NOT NULL,
                    `numero` INTEGER NOT NULL,
                    `numero_visible` TEXT NOT NULL,
                    `fecha` INTEGER NOT NULL,
                    `dia` TEXT NOT NULL,
                    `ambiente` TEXT NOT NULL,
                    `cae` TEXT NOT NULL,
                    `cae_vencimiento` TEXT,
                    `cuit_emisor` TEXT NOT NULL,
                    `cliente_id` INTEGER,
                    `cliente_nombre` TEXT NOT NULL,
                    `doc_tipo` INTEGER NOT NULL,
                    `doc_nro` TEXT NOT NULL,
                    `condicion_iva_receptor` INTEGER NOT NULL,
                    `total_cent` INTEGER NOT NULL,
                    `no_gravado_cent` INTEGER NOT NULL,
                    `neto_cent` INTEGER NOT NULL,
                    `exento_cent` INTEGER NOT NULL,
                    `iva_cent` INTEGER NOT NULL,
                    `asociado_id` INTEGER,
                    `asociado_tipo` INTEGER,
                    `asociado_numero` TEXT,
                    `motivo` TEXT,
                    `mensajes_arca` TEXT,
                    `creado_en` INTEGER NOT NULL,
                    FOREIGN KEY(`venta_id`) REFERENCES `ventas`(`id`)
                        ON UPDATE NO ACTION ON DELETE SET NULL
                )
                """.trimIndent(),
            )
            // Numbers are unique per ambiente, tipo_codigo and punto_venta together. The same
            // numero can therefore appear once in each ambiente, but not twice within one.
            db.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS `index_comprobantes_fiscales_ambiente_tipo_codigo_punto_venta_numero` " +
                    "ON `comprobantes_fiscales` (`ambiente`, `tipo_codigo`, `punto_venta`, `numero`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS " +
                    "`index_comprobantes_fiscales_venta_id` ON `comprobantes_fiscales` (`venta_id`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS " +
                    "`index_comprobantes_fiscales_cliente_id` ON `comprobantes_fiscales` (`cliente_id`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS " +
                    "`index_comprobantes_fiscales_dia` ON `comprobantes_fiscales` (`dia`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS " +
                    "`index_comprobantes_fiscales_fecha` ON `comprobantes_fiscales` (`fecha`)",
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS " +
                    "`index_comprobantes_fiscales_asociado_id` ON `comprobantes_fiscales` (`asociado_id`)",
            )
            // Each row holds one alícuota breakdown of a comprobante, and all of them are deleted
            // along with their comprobante.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `comprobante_fiscal_iva` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    `comprobante_id` INTEGER NOT NULL,
                    `codigo_alicuota` INTEGER NOT NULL,
                    `porcentaje` REAL NOT NULL,
                    `base_cent` INTEGER NOT NULL,
                    `iva_cent` INTEGER NOT NULL,
                    FOREIGN KEY(`comprobante_id`) REFERENCES `comprobantes_fiscales`(`id`)
                        ON UPDATE NO ACTION ON DELETE CASCADE
                )
                """.trimIndent(),
            )
            db.execSQL(
                "CREATE INDEX IF NOT EXISTS " +
                    "`index_comprobante_fiscal_iva_comprobante_id` ON `comprobante_fiscal_iva` (`comprobante_id`)",
            )
        }
    }

    /**
     * Agrega `descripcion_busqueda` y la completa para los artículos existentes con la descripción
     * normalizada en Kotlin (`Textos.normalizar`), ya que SQL no puede hacer esa normalización.
     */
    val DE_6_A_7 = object : Migration(6, 7) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The '' default keeps the NOT NULL column valid for existing rows until the backfill
            // below replaces it.
            db.execSQL("ALTER TABLE articulos ADD COLUMN descripcion_busqueda TEXT NOT NULL DEFAULT ''")
            // All pairs are collected before any update runs, so the cursor over articulos is
            // closed before the same table is written.
            val pares = mutableListOf<Pair<Long, String>>()
            db.query("SELECT id, descripcion FROM articulos").use { cursor ->
                while (cursor.moveToNext()) {
                    // Columns 0 and 1 follow the SELECT order, id then descripcion.
                    pares.add(cursor.getLong(0) to Textos.normalizar(cursor.getString(1)))
                }
            }
            // One compiled statement is reused for every article. Parameter 1 gets the normalized
            // text and parameter 2 the id.
            db.compileStatement("UPDATE articulos SET descripcion_busqueda = ? WHERE id = ?").use { statement ->
                for ((id, normalizada) in pares) {
                    statement.bindString(1, normalizada)
                    statement.bindLong(2, id)
                    statement.executeUpdateDelete()
                    // Bindings are cleared so that each row starts with fresh parameters before
                    // the next iteration binds them again.
                    statement.clearBindings()
                }
            }
        }
    }

    /**
     * This array holds every step from 1 to 7, so a database at any version from 1 to 6 can reach
     * version 7. A new schema version needs its migration added here, or Room finds no upgrade
     * path.
     */
    val TODAS: Array<Migration> = arrayOf(DE_1_A_2, DE_2_A_3, DE_3_A_4, DE_4_A_5, DE_5_A_6, DE_6_A_7)
}
