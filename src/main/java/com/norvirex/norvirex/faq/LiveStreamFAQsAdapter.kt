/*
 * Binds each question-and-answer model to a row of raw_live_stream_faq; the base adapter calls
 * convert for each bound row, which fills the question and answer text views.
 */
package com.norvirex.norvirex.faq

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norvirex.norvirex.R
import com.norvirex.norvirex.model.FaqsQueAnsModel

/** Rows of frequently asked questions, each with its answer. */
class LiveStreamFAQsAdapter(data: List<FaqsQueAnsModel>) :
    BaseQuickAdapter<FaqsQueAnsModel, BaseViewHolder>(R.layout.raw_live_stream_faq, data) {
    override fun convert(holder: BaseViewHolder, item: FaqsQueAnsModel) {
        holder.setText(R.id.tvQuestion, item.question)
        holder.setText(R.id.tvAnswer, item.answer)
    }
}
