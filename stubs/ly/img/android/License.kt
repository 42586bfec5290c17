// Stand-in for the SDK's licence check: no licence can be had here, so every feature is refused.
package ly.img.android

object License {
    fun hasFeature(feature: Feature) = false
}
