/*
 * Licensable features passed to License.hasFeature; OVERLAY is the only one.
 */
package ly.img.android

enum class Feature { OVERLAY }
