/*
 * Shows a TextView bubble in a non-focusable PopupWindow dropped below an anchor and reports its
 * life through a Callback. A Builder holds the settings; make wraps it in a TooltipView without
 * showing anything. TooltipView.show checks the anchor, builds the popup and may schedule an
 * auto-hide, and hide dismisses it, with the popup field marking whether the tooltip is currently
 * up.
 */
package com.norvirex.android.tooltip

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Help tooltips: a text bubble in a popup under (or beside) an anchor view. [make] with a numbered
 * [Builder] reports to its [Callback]; the anchored Builder shows itself and reports its dismissal
 * to the context when that is a [Callback].
 */
object Tooltip {

    enum class Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    enum class Align { START, CENTER, END }

    enum class ClosePolicy { TOUCH_ANYWHERE_CONSUME, TOUCH_ANYWHERE_NO_CONSUME, TOUCH_INSIDE_CONSUME }

    /**
     * Implementers must supply only the first four; onDismiss and onSingleTap default to doing
     * nothing.
     */
    interface Callback {
        fun onTooltipClose(view: TooltipView?, fromUser: Boolean, containsTouch: Boolean)
        fun onTooltipFailed(view: TooltipView?)
        fun onTooltipShown(view: TooltipView?)
        fun onTooltipHidden(view: TooltipView?)
        fun onDismiss(tooltipLayout: LinearLayout?) {}
        fun onSingleTap(v: View?) {}
    }

    /**
     * Only wraps the builder; nothing appears until show() is called on the result.
     */
    fun make(context: Context, builder: Builder): TooltipView = TooltipView(context, builder)

    /** A shown (or ready) tooltip: its popup holds a text bubble. */
    class TooltipView internal constructor(private val context: Context, private val builder: Builder) {
        private var popup: PopupWindow? = null
        val text: CharSequence? get() = builder.text

        fun show() {
            val anchor = builder.anchor
            // A view that is not attached to a window has no windowToken and the popup could not
            // be shown on it, so the callback hears onTooltipFailed instead.
            if (anchor == null || anchor.windowToken == null) {
                builder.callback?.onTooltipFailed(this)
                return
            }
            val bubble = TextView(context).apply {
                text = builder.text
                typeface = builder.typeface
                setPadding(24, 16, 24, 16)
                // Colours are ARGB, giving a nearly opaque dark bubble with opaque white text; the
                // padding values are in pixels.
                setBackgroundColor(0xEE333333.toInt())
                setTextColor(0xFFFFFFFF.toInt())
            }
            val window = PopupWindow(bubble, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false)
            window.isOutsideTouchable = builder.cancelable
            // Any dismiss of the window, whether through hide or through the popup itself, reports
            // onTooltipHidden.
            window.setOnDismissListener { builder.callback?.onTooltipHidden(this) }
            // A tap on the bubble hides it only when both clickToHide and cancelable hold, and it
            // counts as coming from the user.
            bubble.setOnClickListener { if (builder.clickToHide && builder.cancelable) hide(true) }
            popup = window
            window.showAsDropDown(anchor)
            builder.callback?.onTooltipShown(this)
            // A duration of zero or less keeps the tooltip up; if the tooltip is already hidden
            // when the delayed hide(false) runs, it returns early.
            if (builder.autoHideDuration > 0) {
                Handler(Looper.getMainLooper()).postDelayed({ hide(false) }, builder.autoHideDuration)
            }
        }

        fun isShown(): Boolean = popup?.isShowing == true

        fun hide(fromUser: Boolean = false) {
            val window = popup ?: return
            // Cleared before dismissing, so a second hide, such as the auto-hide after a tap,
            // finds null and reports nothing twice.
            popup = null
            // fromUser is also passed as containsTouch.
            builder.callback?.onTooltipClose(this, fromUser, fromUser)
            window.dismiss()
        }
    }

    /**
     * A tooltip's settings. Built with an id, it is configured with [anchor], [text] and the rest,
     * then given to [make]; built around an anchor, it is configured with the set* calls and shown
     * with [show].
     */
    class Builder(val id: Int = 0) {
        internal var anchor: View? = null
        internal var text: CharSequence? = null
        internal var typeface: Typeface? = null
        internal var callback: Callback? = null
        internal var autoHideDuration = 0L
        internal var clickToHide = true
        internal var cancelable = true
        private var textRes = 0

        /**
         * In this anchored form the id is 0, and the text comes from setText or from a resource id
         * that show resolves.
         */
        constructor(anchor: View, clickToHide: Boolean = true, align: Align = Align.START) : this(0) {
            this.anchor = anchor
            this.clickToHide = clickToHide
        }

        fun withStyleId(styleId: Int) = this
        fun anchor(view: View, gravity: Gravity) = apply { anchor = view }
        fun closePolicy(policy: ClosePolicy, autoHideDuration: Long) = apply { this.autoHideDuration = autoHideDuration }
        fun fitToScreen(fit: Boolean) = this
        fun text(text: CharSequence?) = apply { this.text = text }
        fun typeface(typeface: Typeface?) = apply { this.typeface = typeface }
        fun withCallback(callback: Callback?) = apply { this.callback = callback }
        fun withOverlay(overlay: Boolean) = this
        fun withArrow(arrow: Boolean) = this
        fun build() = this

        fun setBackgroundColor(color: Int) = this
        fun setTextColor(color: Int) = this
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setText(resId: Int) = apply { textRes = resId }
        fun setText(text: String?) = apply { this.text = text }
        fun setTypeface(typeface: Typeface?) = apply { this.typeface = typeface }
        fun setGravity(gravity: Int) = this

        /** Shows this tooltip under [anchor]; a [Callback] context hears of its dismissal. */
        fun show(context: Context, anchor: View, showArrow: Boolean): TooltipView {
            this.anchor = anchor
            // A resource id, when set, wins over text that was set as a string.
            if (textRes != 0) text = context.getString(textRes)
            val listener = context as? Callback
            // Replaces any callback set earlier: failure and hiding both become onDismiss(null) on
            // the context, and a context that is not a Callback hears nothing, with ?: Unit
            // keeping each override's result Unit.
            callback = object : Callback {
                override fun onTooltipClose(view: TooltipView?, fromUser: Boolean, containsTouch: Boolean) {}
                override fun onTooltipFailed(view: TooltipView?) = listener?.onDismiss(null) ?: Unit
                override fun onTooltipShown(view: TooltipView?) {}
                override fun onTooltipHidden(view: TooltipView?) = listener?.onDismiss(null) ?: Unit
            }
            // Shown at once; the returned view can be hidden later with hide.
            return make(context, this).also { it.show() }
        }
    }
}
