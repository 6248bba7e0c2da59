/*
 * Lists the plans of an InsightPricingPlanPaymentKt in a RecyclerView and puts a check mark on the
 * one whose planId equals the current plan id. The tapped plan goes to the host, if the host is a
 * ProPlanSelectListener, and then the sheet closes. plan and currentPlanId are set only through
 * newInstance and are not saved, so a recreated sheet shows an empty list.
 */
package com.norvirex.norvirex.insights

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norvirex.norvirex.ProPlanSelectListener
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.InsightPricingPlanPaymentKt
import com.norvirex.norvirex.model.ProPlanItem

/** Sheet of the Pro plans: the picked one goes to the host screen (a ProPlanSelectListener). */
class GoProPlansBottomSheetFragmentKt : BottomSheetDialogFragment() {
    private var plan: InsightPricingPlanPaymentKt? = null
    private var currentPlanId: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_go_pro_plans_bottom_sheet, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewPlans)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // A null plan or plan list gives an empty list. Each price is the currency (empty when
        // null) followed by actualPrice, so currency "INR" and price 499 show "INR499".
        recyclerView.adapter = object : BaseQuickAdapter<ProPlanItem, BaseViewHolder>(R.layout.raw_go_pro_plan, plan?.plans ?: emptyList()) {
            override fun convert(holder: BaseViewHolder, item: ProPlanItem) {
                holder.setText(R.id.tvPlanName, item.title + if (item.planId == currentPlanId) " ✓" else "")
                    .setText(R.id.tvPrice, (item.currency ?: "") + item.actualPrice)
            }
        }
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            // The position indexes plan.plans, the same list the adapter shows. With no plan, the
            // listener receives null.
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                (activity as? ProPlanSelectListener)?.onPlanSelect(plan?.plans?.get(position))
                dismiss()
            }
        })
        return view
    }

    companion object {
        fun newInstance(plan: InsightPricingPlanPaymentKt?, planId: Int?) =
            GoProPlansBottomSheetFragmentKt().also { it.plan = plan; it.currentPlanId = planId }
    }
}
