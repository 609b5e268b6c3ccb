package tooz.bto.toozifier

import tooz.bto.toozifier.button.ButtonEventListener
import tooz.bto.toozifier.control.GlassesControlListener
import tooz.bto.toozifier.frame.FrameListener
import tooz.bto.toozifier.registration.RegistrationListener

/**
 * All glasses callbacks in one: the chain's processors cast a glasses listener to each of these.
 */
interface GlassesListener : RegistrationListener, FrameListener, GlassesControlListener,
    GlassesStateListener, ButtonEventListener
