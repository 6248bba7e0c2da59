/*
 * Binds chat messages to rows of a single layout. The side, bubble and colours of each row come
 * from the message's item type. Both types are registered to the same layout, so convert alone
 * makes them look different.
 */
package com.norvirex.norvirex.chat.adapter;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvirex.norvirex.R;
import com.norvirex.norvirex.chat.model.ChatMessage;
import com.norvirex.norvirex.chat.model.ChatUserMessage;

import java.util.List;

/** A chat's messages: the user's own on the right in green, the other player's on the left. */
public class ChatAdapter extends BaseMultiItemQuickAdapter<ChatMessage, BaseViewHolder> {
    /**
     * Used in convert to look up strings and colours.
     */
    private final Context context;
    /** Whether the load-more header is attached (it takes row 0). */
    private boolean headerViewAsFlow;

    public ChatAdapter(Context context, List<ChatMessage> messages, ChatUserMessage player) {
        super(messages);
        this.context = context;
        addItemType(ChatMessage.CHAT_MY_MSG, R.layout.raw_chat_message);
        addItemType(ChatMessage.CHAT_OTHER_MSG, R.layout.raw_chat_message);
    }

    public boolean isHeaderViewAsFlow() {
        return headerViewAsFlow;
    }

    public void setHeaderViewAsFlow(boolean headerViewAsFlow) {
        this.headerViewAsFlow = headerViewAsFlow;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessage item) {
        // Only CHAT_MY_MSG counts as the user's own message. Every other type is drawn on the
        // left, with a gray bubble and dark text.
        boolean mine = item.getItemType() == ChatMessage.CHAT_MY_MSG;
        ((LinearLayout) helper.itemView).setGravity(mine ? Gravity.END : Gravity.START);
        // A message with isDeleted equal to 1 shows the deleted-message string instead of its
        // text. Taps on the bubble go to the adapter's child-click listener.
        helper.setText(R.id.tvMsg, item.isDeleted() == 1 ? context.getString(R.string.msg_deleted) : item.getText())
                .setText(R.id.tvTime, item.getCreatedDate())
                .setBackgroundRes(R.id.tvMsg, mine ? R.drawable.round_corner_green_fill : R.drawable.round_corner_gray_fill)
                .setTextColor(R.id.tvMsg, context.getColor(mine ? R.color.white : R.color.black_text))
                .addOnClickListener(R.id.tvMsg);
    }
}
