package tooz.bto.toozifier

/**
 * Base of every listener that can be passed to [Toozifier.addListener]; a listener may implement
 * several of its sub-interfaces at once.
 */
interface ToozifierListener
