/*
 * Subclasses AppGlideModule with no overrides, so Glide's defaults apply.
 */
package org.bralaren.android.phr.util

class GlideModule : com.bumptech.glide.module.AppGlideModule()
