package tooz.bto.toozifier.internal.util

import java.util.concurrent.ConcurrentHashMap

/**
 * A thread-safe set backed by a ConcurrentHashMap: its iterator is weakly consistent, so elements
 * may be added or removed while iterating.
 */
internal class ConcurrentHashSet<E> : MutableSet<E> by ConcurrentHashMap.newKeySet<E>()
