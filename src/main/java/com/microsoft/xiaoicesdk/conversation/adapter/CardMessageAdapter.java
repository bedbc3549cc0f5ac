/*
 * Feeds a RecyclerView with cards, one for each XICardMessageBean in the list given at
 * construction. onCreateViewHolder inflates the card layout, and onBindViewHolder hands the
 * holder, bean and position to bindCard. bindCard loads the cover with Glide, sets the title and
 * time, and wires two handlers. A tap opens XINewsDetailViewActivity with the card's URL and
 * title. A long press, when a multi-item listener was supplied, stamps the parent message id on
 * the bean and reports it.
 */
package com.microsoft.xiaoicesdk.conversation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.microsoft.xiaoicesdk.conversation.R;
import com.microsoft.xiaoicesdk.conversation.db.XICardMessageBean;
import com.microsoft.xiaoicesdk.conversation.listener.XIChatMessageDisplayConfigListener;
import com.microsoft.xiaoicesdk.conversation.ui.XINewsDetailViewActivity;
import com.microsoft.xiaoicesdk.conversation.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CardMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<XICardMessageBean> items = new ArrayList<XICardMessageBean>();
    private MessageAdapter.OnMultiItemLongClickListener multiItemListener;
    /**
     * Parent message id copied onto a card bean on long press; it stays 0 when the shorter
     * constructor is used.
     */
    private long messageId;
    public XIChatMessageDisplayConfigListener displayConfigListener;


    public CardMessageAdapter(Context context,
                              ArrayList<XICardMessageBean> ab,
                              long messageId, MessageAdapter.OnMultiItemLongClickListener multiItemListener, XIChatMessageDisplayConfigListener displayConfigListener) {
        super();
        this.context = context;
        this.items = ab;
        this.messageId = messageId;
        this.multiItemListener = multiItemListener;
        this.displayConfigListener = displayConfigListener;
    }

    /**
     * Leaves multiItemListener null, so long presses are consumed but reach no listener.
     */
    public CardMessageAdapter(Context context, ArrayList<XICardMessageBean> ab, XIChatMessageDisplayConfigListener displayConfigListener) {
        super();
        this.context = context;
        this.items = ab;
        this.displayConfigListener = displayConfigListener;
    }

    private void bindCard(final CardViewHolder holder, final XICardMessageBean bean, final int position) {
        String upic = null;
        if (bean.getMesgCoverurl() == null) {
            upic = "";
        } else {
            upic = bean.getMesgCoverurl();
        }
        if (upic != null) {
            // Decodes the cover at 300 by 300 pixels, crops it to fill the view, and shows the
            // error drawable on failure, including the empty string used for a missing URL.
            Glide.with(context).load(upic).override(300, 300).centerCrop().dontAnimate().error(R.drawable.xiconversation_loadpicture_error).into(holder.image);
        }
        holder.title.setText(bean.getMesgTitle());
        if (displayConfigListener != null) {
            // The stored time is multiplied by 1000 as a long, treating it as seconds: 1,500
            // becomes 1,500,000 milliseconds. The display listener, when set, chooses the format
            // instead of DateUtils.
            holder.time.setText(displayConfigListener.configCardNewsTimeFormat(((long) bean.getMesgTime()) * 1000));

        } else {
            holder.time.setText(DateUtils.formatTimestamp(((long) bean.getMesgTime()) * 1000));
        }
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (multiItemListener != null) {
                    // The id is written onto the shared bean just before the callback, so the
                    // listener sees which message the card belongs to.
                    bean.setMesgId(messageId);
                    // The position passed is the one captured when the card was bound.
                    multiItemListener.onMulItemLongClickListener(holder.container,
                            bean,
                            position);
                }
                // Returning true consumes the long press, so the tap handler does not also fire.
                return true;
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, XINewsDetailViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("xiconversation_currentURL", bean.getMesgUrl());
                bundle.putString("xiconversation_currentText", bean.getMesgTitle());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int location) {
        // The cast holds because onCreateViewHolder builds only CardViewHolder, whatever the view
        // type.
        bindCard((CardViewHolder) viewHolder, items.get(location), location);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching, because RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.xiconversation_multiplefrom_cardview_item, parent, false);
        CardViewHolder holder = new CardViewHolder(v);

        return holder;
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title, time;
        private LinearLayout container;

        public CardViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.xiconversation_frommultiple_card_image_message);
            title = (TextView) itemView.findViewById(R.id.xiconversation_frommultiple_card_text_title);
            time = (TextView) itemView.findViewById(R.id.xiconversation_frommultiple_card_time_title);
            container = (LinearLayout) itemView.findViewById(R.id.xiconversation_cardview_container);

        }
    }
}
