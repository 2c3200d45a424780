/*
 * Checks CodigoBarras.verificadorValido: of two numeric codes that differ only in the last digit,
 * one passes, and a code with letters and a dash passes too.
 */
package ar.com.beltafen.go.core

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CodigoBarrasTest {
    @Test
    fun verificadorMod10() {
        assertTrue(CodigoBarras.verificadorValido("036000291452"))
        assertFalse(CodigoBarras.verificadorValido("036000291453"))
        assertTrue(CodigoBarras.verificadorValido("ABC-123"))
    }
}
