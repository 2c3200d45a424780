package ar.com.beltafen.go.data.db.dao

/** Cruce base de la vista: trae el artículo con el nombre de su rubro y de su marca. */
const val SELECT_EXISTENCIAS = """
    SELECT a.*, r.nombre AS rubro_nombre, m.nombre AS marca_nombre
    FROM articulos a
    LEFT JOIN rubros r ON r.id = a.rubro_id
    LEFT JOIN marcas m ON m.id = a.marca_id
"""

/**
 * Filtros de la vista de existencias:
 * estado 0 todos / 1 con stock / 2 con stock bajo el mínimo / 3 sin stock.
 * Rubro o marca en 0 eligen los artículos sin rubro o sin marca.
 */
const val FILTRO_EXISTENCIAS = """
    WHERE a.activo = 1
      AND (:rubroId IS NULL OR (:rubroId = 0 AND a.rubro_id IS NULL) OR a.rubro_id = :rubroId)
      AND (:marcaId IS NULL OR (:marcaId = 0 AND a.marca_id IS NULL) OR a.marca_id = :marcaId)
      AND (:clave = '' OR a.busqueda LIKE '%' || :clave || '%')
      AND (:estado = 0
           OR (:estado = 1 AND a.stock > 0)
           OR (:estado = 2 AND a.stock > 0 AND a.stock <= a.stock_minimo)
           OR (:estado = 3 AND a.stock <= 0))
"""

/**
 * Orden: primero el código exacto (típico lector de barras), después según
 * :orden (1 stock ascendente / 2 stock descendente / 3 valor al costo
 * descendente). El desempate final por descripción e id (único) vuelve
 * determinístico el orden.
 */
const val ORDEN_EXISTENCIAS = """
    ORDER BY
        CASE WHEN :clave != '' AND (a.codigo = :texto COLLATE NOCASE
                 OR a.codigo_barras = :texto) THEN 0 ELSE 1 END,
        CASE WHEN :orden = 1 THEN a.stock END ASC,
        CASE WHEN :orden = 2 THEN a.stock END DESC,
        CASE WHEN :orden = 3 THEN
            (CASE WHEN a.stock > 0 THEN a.costo_cent * a.stock ELSE 0 END) END DESC,
        a.descripcion_busqueda, a.id
"""
