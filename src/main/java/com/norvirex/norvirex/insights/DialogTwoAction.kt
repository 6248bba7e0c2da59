/*
 * Builds a two-button dialog from a Builder. The Builder collects a layout, button texts and click
 * actions, then show() creates the fragment, attaches itself to it and shows it under the tag
 * "dialog_two_action". onCreateDialog reads those settings, stacks the inflated layout and the
 * buttons in a vertical LinearLayout, and wraps the result in an AlertDialog. Buttons are kept by
 * DialogAction so callers can reach them through getActionButton once the dialog exists.
 */
package com.norvirex.norvirex.insights

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.norvirex.norvirex.R

/** A dialog's two buttons. */
enum class DialogAction { POSITIVE, NEGATIVE }

/**
 * A dialog of a content layout over a positive button (id btnAction) and, when it has a text, a
 * negative one (btnCancel); each button's action gets the dialog.
 */
class DialogTwoAction : DialogFragment() {
    /**
     * Set only by Builder.show and not stored in the arguments, so a fragment the system recreates
     * finds it null.
     */
    private var builder: Builder? = null
    /**
     * Filled by addButton during onCreateDialog, so it is empty before the dialog is created.
     */
    private val buttons = HashMap<DialogAction, Button>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no builder, the dialog dismisses itself at once and returns the default dialog
        // instead of building one.
        val b = builder ?: return super.onCreateDialog(savedInstanceState).also { dismissAllowingStateLoss() }
        val root = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 16) }
        // A contentView of 0 means no layout was set, so only the buttons are shown.
        if (b.contentView != 0) root.addView(LayoutInflater.from(requireContext()).inflate(b.contentView, root, false))
        addButton(root, DialogAction.POSITIVE, R.id.btnAction, b.positiveText, b.positiveAction)
        addButton(root, DialogAction.NEGATIVE, R.id.btnCancel, b.negativeText, b.negativeAction)
        return AlertDialog.Builder(requireContext()).setView(root).create()
    }

    private fun addButton(root: LinearLayout, action: DialogAction, id: Int, text: String?, onClick: ((DialogTwoAction) -> Unit)?) {
        // A null text leaves the button out, so that action never appears in buttons.
        if (text == null) return
        val button = Button(requireContext()).apply {
            this.id = id
            this.text = text
            setOnClickListener { onClick?.invoke(this@DialogTwoAction) }
        }
        buttons[action] = button
        root.addView(button)
    }

    /**
     * getValue throws NoSuchElementException for a button that was not added, such as NEGATIVE
     * when negativeButton was never called, or any button before onCreateDialog has run.
     */
    fun getActionButton(action: DialogAction): Button = buttons.getValue(action)

    fun cancel() = dismissAllowingStateLoss()

    class Builder(private val activity: FragmentActivity) {
        internal var contentView = 0
        internal var positiveText: String? = null
        internal var negativeText: String? = null
        internal var positiveAction: ((DialogTwoAction) -> Unit)? = null
        internal var negativeAction: ((DialogTwoAction) -> Unit)? = null

        fun contentView(layout: Int) = apply { contentView = layout }

        fun positiveButton(text: String, action: (DialogTwoAction) -> Unit) = apply { positiveText = text; positiveAction = action }

        fun negativeButton(text: String, action: (DialogTwoAction) -> Unit) = apply { negativeText = text; negativeAction = action }

        fun show(): DialogTwoAction = DialogTwoAction().also {
            it.builder = this
            it.show(activity.supportFragmentManager, "dialog_two_action")
        }
    }
}
