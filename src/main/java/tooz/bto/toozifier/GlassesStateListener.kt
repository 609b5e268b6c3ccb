/*
 * Callback for a change of the glasses' state, given as GlassesState.
 */
package tooz.bto.toozifier

interface GlassesStateListener : ToozifierListener
{
    fun onGlassesStateChange(glassesState: GlassesState)
}
