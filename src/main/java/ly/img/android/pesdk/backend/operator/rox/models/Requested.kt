/*
 * Bundles one draw request: region, width, height, preview flag and transformation matrix.
 */
package ly.img.android.pesdk.backend.operator.rox.models

import android.graphics.Matrix
import ly.img.android.pesdk.backend.model.chunk.MultiRect

class Requested(val region: MultiRect, val width: Int, val height: Int, val isPreviewMode: Boolean, val transformation: Matrix)
