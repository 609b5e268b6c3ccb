/*
 * Open FeatureRequestListener with empty success and failure callbacks, so a subclass can override
 * just one of them.
 */
package tooz.bto.toozifier.impl

import tooz.bto.toozifier.error.ErrorCause
import tooz.bto.toozifier.features.FeatureRequestListener

open class SimpleFeatureRequestListener : FeatureRequestListener
{
    override fun onFeatureRequestSuccess()
    {
    }

    override fun onFeatureRequestFailure(errorCause: ErrorCause)
    {
    }
}
