/*
 * Open GlassesStateListener whose single state-change callback does nothing by default.
 */
package tooz.bto.toozifier.impl

import tooz.bto.toozifier.GlassesState
import tooz.bto.toozifier.GlassesStateListener

open class SimpleGlassStateListener : GlassesStateListener
{
    override fun onGlassesStateChange(glassesState: GlassesState)
    {
    }
}
