/*
 * Lets the user pick a bank for net banking and returns it to the caller. The popular banks and
 * the rest arrive as serializable lists. They are joined, popular ones first, into one list that
 * the adapter shows, and a tap returns the bank at that position as selectedBank before closing.
 */
package com.norvirex.norvirex.insights

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.norvirex.norvirex.BaseActivity
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.PaymentDataModel

/** Net banking: lists the popular banks, then the others ("popularBankList", "bankList"); returns "selectedBank". */
class BankListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_list)
        setTitle(R.string.select_bank)
        @Suppress("UNCHECKED_CAST")
        val banks = ((intent.getSerializableExtra("popularBankList") as? List<PaymentDataModel>).orEmpty() +
                (intent.getSerializableExtra("bankList") as? List<PaymentDataModel>).orEmpty())
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewBanks)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = PaymentDataAdapterKt(R.layout.raw_upi_apps, banks)
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
                // banks is the same list the adapter shows, so position indexes it directly.
                setResult(Activity.RESULT_OK, Intent().putExtra("selectedBank", banks[position]))
                finish()
            }
        })
    }
}
