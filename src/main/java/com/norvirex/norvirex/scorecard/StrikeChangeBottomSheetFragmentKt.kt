/*
 * Shows a bottom sheet where the user confirms or cancels a strike change, with two checkboxes for
 * a declared run and a short run. newInstance stores the strike change value in a field,
 * onSaveInstanceState and onCreate carry it across recreation, and onViewCreated wires both
 * buttons to onClick. On done, onClick passes the value and both checkbox states to the host
 * MatchScoreCardActivity, then dismisses; cancel only dismisses.
 */
package com.norvirex.norvirex.scorecard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvirex.android.view.Button
import com.norvirex.android.view.CheckBox
import com.norvirex.norvirex.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class StrikeChangeBottomSheetFragmentKt : BottomSheetDialogFragment(),
    View.OnClickListener {
    /**
     * Kept in this field, not in the arguments Bundle, and saved with the instance state so a
     * fragment the system recreates keeps its value.
     */
    var strikeChange = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null on first creation, so the value set by newInstance stands;
        // after recreation the saved value replaces it, falling back to the current field if the
        // key is missing.
        savedInstanceState?.let { strikeChange = it.getInt("strikeChange", strikeChange) }
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("strikeChange", strikeChange)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.strike_change_bottom_sheet_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound here rather than in onCreate because bindClickListeners reads view,
        // which is non-null only after onCreateView returns; earlier the !! would throw.
        bindClickListeners()

    }

    /**
     * Register click listeners
     */
    fun bindClickListeners() {
        view!!.findViewById<Button>(R.id.btnDone).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks are ignored unless the fragment is attached to a MatchScoreCardActivity, so the
        // cast below cannot fail.
        if (isAdded && activity!=null && activity is MatchScoreCardActivity) {
            if (v?.id == com.norvirex.stpl.R.id.btnDone) {
                (activity as MatchScoreCardActivity).applyStrikeChangeEffect(
                    strikeChange, view!!.findViewById<CheckBox>(R.id.cbDeclareRun).isChecked,
                    view!!.findViewById<CheckBox>(R.id.cbShortRun).isChecked
                )
                dialog?.dismiss()
            }else if (v?.id == com.norvirex.stpl.R.id.btnCancel) {
                dialog?.dismiss()
            }
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(strikeChange: Int): StrikeChangeBottomSheetFragmentKt {
            val strikeChangeBottomSheetDialog = StrikeChangeBottomSheetFragmentKt()
            // For example, newInstance(1) followed by a rotation saves 1 in onSaveInstanceState
            // and reads 1 back in onCreate.
            strikeChangeBottomSheetDialog.strikeChange = strikeChange
            return strikeChangeBottomSheetDialog
        }

    }

}
