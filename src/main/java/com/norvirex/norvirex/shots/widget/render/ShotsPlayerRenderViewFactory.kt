/*
 * Gives dkplayer a TextureRenderView for each player it creates; create is static so Java code can
 * call it without the companion.
 */
package com.norvirex.norvirex.shots.widget.render

import android.content.Context
import xyz.doikki.videoplayer.render.IRenderView
import xyz.doikki.videoplayer.render.RenderViewFactory
import xyz.doikki.videoplayer.render.TextureRenderView

/** The players' render view: dkplayer's TextureRenderView. */
class ShotsPlayerRenderViewFactory : RenderViewFactory() {
    override fun createRenderView(context: Context): IRenderView = TextureRenderView(context)

    companion object {
        @JvmStatic
        fun create() = ShotsPlayerRenderViewFactory()
    }
}
