/*
 * Accepts a URI as a feature URI only when its scheme is exactly "tooz"; a relative URI, whose
 * scheme is null, fails.
 */
package tooz.bto.toozifier.features

import java.net.URI

private const val featureScheme = "tooz"

fun URI.isValidFeatureUri() : Boolean
{
    return this.scheme == featureScheme
}
