/*
 * Shows a dialog listing sort options passed in as fragment arguments, and reports the chosen one
 * to a listener found when the fragment is created. onCreate finds the listener by checking the
 * target fragment, then the parent fragment, then the activity. onViewCreated reads the title,
 * options, preselected value and optional note from the arguments, wires the buttons and calls
 * setupFilterList last. The nested adapter keeps the selection as both a model and its value
 * string: a row click toggles it and redraws every row, and Done hands the current model, or null,
 * to the listener before dismissing.
 */
package com.norvirex.norvirex.booking

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.android.util.Utils
import com.norvirex.android.view.Button
import com.norvirex.norvirex.R
import com.norvirex.norvirex.api.ApiCallManager
import com.norvirex.norvirex.model.TitleValueModel

class SortByDialogFragmentKt : DialogFragment() {

    var listener: SortByListener? = null
   /**
    * Filled from the "filter_data_list" argument, and only when "dialog_title" is also present,
    * because setupFilterList asserts it is non-null.
    */
   var filterDataList: ArrayList<TitleValueModel>? = null
    var adapter: SortByAdapterKt? = null
   /**
    * Set from the "selectedFilter" argument. If that key is missing, getString returns null and
    * toString() turns it into the text "null".
    */
   internal var defaultSortBy = ""

    /**
     * Needs both the view and filterDataList to exist, which is why onViewCreated calls it last.
     * With options valued "a" and "b" and a default of "b", the second row starts selected. With
     * no match, selectedSortBy is null while selectedSortByValue still holds the default.
     */
    fun setupFilterList() {
        requireView().findViewById<RecyclerView>(R.id.rvFilters).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter = SortByAdapterKt(R.layout.raw_add_rounds, filterDataList!!)
        adapter?.selectedSortByValue = defaultSortBy
        adapter?.selectedSortBy = filterDataList!!.firstOrNull { it.value == defaultSortBy }
        requireView().findViewById<RecyclerView>(R.id.rvFilters).adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle)
        // The checks run in a fixed order, so a target fragment wins over a parent even if the
        // parent also implements the interface. A null host leaves listener null. A host of the
        // wrong type is rethrown with a clearer message.
        listener = try {
            when {
                targetFragment != null -> {
                    targetFragment as SortByListener?
                }
                parentFragment != null -> {
                    parentFragment as SortByListener?
                }
                else -> {
                    activity as SortByListener?
                }
            }
        } catch (e: ClassCastException) {
            throw ClassCastException("Calling Fragment must implement SortByListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent window background lets the inflated layout's own background show
        // through.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_filter_graph_data, container)
    }

    override fun onStop() {
        // These two named calls are cancelled every time the dialog stops, before the superclass
        // handles the stop.
        ApiCallManager.cancelCall("getUserPaymentDetails")
        ApiCallManager.cancelCall("removeRegisteredDevice")
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pb = view.findViewById<ProgressBar>(R.id.progressBar)
        // The options come ready in the arguments, so no loading state is shown.
        pb.visibility = View.GONE
        // The title, list and default are read only when both keys exist; otherwise the title and
        // note keep what the layout gives them.
        if (arguments != null && requireArguments().containsKey("dialog_title") &&
            requireArguments().containsKey("filter_data_list")) {
            filterDataList =
                requireArguments().getParcelableArrayList<TitleValueModel>("filter_data_list")
            defaultSortBy = arguments?.getString("selectedFilter").toString()
            view.findViewById<TextView>(R.id.tvTitle).text = requireArguments().getString("dialog_title", null)
            // The note is shown only when its key exists and Utils.isEmptyString rejects its text;
            // otherwise the note view is hidden.
            if (requireArguments().containsKey("filterExtraNote") &&
                (!Utils.isEmptyString(requireArguments().getString("filterExtraNote", "")))
            ) {
                view.findViewById<TextView>(R.id.tvInfoMsg).visibility = View.VISIBLE

                view.findViewById<TextView>(R.id.tvInfoMsg).text = requireArguments().getString("filterExtraNote", "")
            } else {
                view.findViewById<TextView>(R.id.tvInfoMsg).visibility = View.GONE
            }
        }

        view.findViewById<Button>(R.id.btnCancel).text = getString(R.string.btn_cancel)

        requireView().findViewById<RecyclerView>(R.id.rvFilters).addOnItemTouchListener(object :
            OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                if (this@SortByDialogFragmentKt.adapter != null) {
                    // The model is taken from the clicked adapter's own data at that position.
                    // onSortByClick then toggles the selection and redraws the rows.
                    val filterModel = adapter!!.data[position] as TitleValueModel
                    this@SortByDialogFragmentKt.adapter!!.onSortByClick(position, filterModel)
                }
            }

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                super.onItemChildClick(adapter, view, position)
                when (view!!.id) {

                }
            }
        })

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener { dialog!!.dismiss() }
        view.findViewById<AppCompatImageButton>(R.id.btnClose).setOnClickListener { dialog!!.dismiss() }
        view.findViewById<Button>(R.id.btnDone).setOnClickListener {
            // selectedSortBy starts from the row matching the default value and changes on click.
            // Clearing the selection passes null.
            if (listener != null){
                listener?.onSortByFilter(adapter?.selectedSortBy )
            }
            dialog!!.dismiss()

        }

        setupFilterList()
    }

    /**
     * The transaction is committed with state loss allowed, so showing the dialog after the host
     * has saved its state does not throw. Any other exception is printed, and the dialog is not
     * shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


   /**
    * Shows a yes/no alert through Utils.showAlert, with "YES" as the positive and "NO" as the
    * negative button. Either button only dismisses the alert.
    */
   fun deleteTeamConfirmation(trackerId: Int?) {
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog.dismiss()
                }
            }
        }
        Utils.showAlert(
            activity, getString(R.string.remove),
            getString(R.string.alert_msg_confirmed_remove_device), "YES", "NO", dialogClickListener, true
        )
    }

    companion object {

        /**
         * Returns a bare instance, so the caller must set the arguments before showing it.
         */
        fun newInstance(): SortByDialogFragmentKt {
            return SortByDialogFragmentKt()
        }
    }

    interface SortByListener {
        /**
         * Receives the selected row's model, or null when no row is selected at Done.
         */
        fun onSortByFilter(model: TitleValueModel?)
    }


    class SortByAdapterKt(layoutResId: Int, data: List<TitleValueModel>): BaseQuickAdapter<TitleValueModel, BaseViewHolder>(layoutResId, data) {
        /**
         * This starts from the row matching the caller's default, if any, and changes when a
         * row is clicked.
         */
        var selectedSortBy:TitleValueModel ?=null
        /**
         * Each row's value is compared with this in convert to choose its style, and onSortByClick
         * compares it with the clicked row to decide whether to clear or set the selection.
         */
        var selectedSortByValue= ""
        fun applyUnselectedStyle(holder: BaseViewHolder) {
            val card = holder.getView<View>(R.id.card_view) as CardView
            card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            card.cardElevation = 4f
        }

        /**
         * The selected style uses a green background and elevation 10, against white and 4 for
         * unselected rows, so the chosen row stands out.
         */
        fun applySelectedStyle(holder: BaseViewHolder) {
            val card = holder.getView<View>(R.id.card_view) as CardView
            card.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.green_background_color))
            card.cardElevation = 10f
        }

        // Toggles the selection: clicking the selected item clears it
        fun onSortByClick(position: Int,valueModel: TitleValueModel){
            if (selectedSortByValue==valueModel.value){
                selectedSortByValue=""
                selectedSortBy=null
            }else {
                selectedSortByValue=valueModel.value
                selectedSortBy=valueModel
            }
            // Every row is rebound because the previously selected row must lose its style too.
            // For example, clicking B while A is selected restyles both A and B.
            notifyDataSetChanged()


        }
        /**
         * Selection is decided only by value equality, so every row sharing the selected value is
         * drawn as selected, with the active tick image.
         */
        override fun convert(holder: BaseViewHolder, filterModel: TitleValueModel) {
            holder.setText(com.norvirex.stpl.R.id.tvName, filterModel.title)
                if( selectedSortByValue==filterModel.value){
               applySelectedStyle(holder)
                    holder.setImageResource(R.id.ivTick,R.drawable.player_selection_active)

                }else{
                applyUnselectedStyle(holder)
                    holder.setImageResource(R.id.ivTick,R.drawable.player_selection)

            }


        }
    }

}
