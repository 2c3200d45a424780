package ar.com.beltafen.go.ui.theme

// Los colores de la identidad con los nombres que usan las pantallas.
val verdeOk = VerdeOk
val rojoAlerta = RojoAlerta
val ambarBeltafen = AmbarBeltafen
val VerdeVivo = VerdeOk
val OroMedio = AmbarBeltafen
val Texto3 = ColoresClaroBeltafen.outline
