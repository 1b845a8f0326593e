/*
 * Checks MOApplication.getStringValue, which returns a string, bool or int resource as text by its
 * name and type, and "..." when no resource has that name.
 */
package com.pet.moyasdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceValueTest {
    @Test
    fun unityReadsStringBoolAndIntValues() {
        val app = RuntimeEnvironment.getApplication() as MOApplication
        assertEquals("MoYa", app.getStringValue("app_name", "string"))
        assertEquals("false", app.getStringValue("abc_action_bar_embed_tabs", "bool"))
        assertEquals("18443", app.getStringValue("mosdk_morlia_port", "int"))
        assertEquals("...", app.getStringValue("no_such_value", "string"))
    }
}
