package ar.com.beltafen.go.ui.comun

import ar.com.beltafen.go.core.Formatos

/** Los formatos de la UI (moneda, cantidad...) son los de [Formatos]. */
val EntornoUi = Formatos
