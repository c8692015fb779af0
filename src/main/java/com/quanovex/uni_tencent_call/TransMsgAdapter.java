/*
 * Shows translation entries in a RecyclerView, each row a name and content from a TransBean. The
 * name is black for the user's own entries and trans_text_color otherwise. The adapter owns its
 * list: setData copies in a whole list, addItem puts a new entry on top, setItem replaces one in
 * place and getDataList hands out a copy. Outside lists therefore never change what is shown
 * without a call here.
 */
package com.quanovex.uni_tencent_call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TransMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TransBean> dataList = new ArrayList<>();
    private Context mContext;

    public TransMsgAdapter(Context context) {
        this.mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_trans, parent, false);
        return new TransMsgAdapter.NormalHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransBean trans = dataList.get(position);
        NormalHolder normalHolder = (NormalHolder) holder;
        normalHolder.tv_name.setText(trans.getName());
        normalHolder.tv_name.setTextColor(ContextCompat.getColor(mContext, trans.isSelf() ? R.color.black : R.color.trans_text_color));
        normalHolder.tv_content.setText(trans.getContent());
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public void setData(List<TransBean> data) {
        this.dataList.clear();
        this.dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void addItem(TransBean trans) {
        // New entries go to index 0, so the newest shows first and every existing position moves
        // down by one; a full refresh follows because all positions change.
        this.dataList.add(0, trans);
        notifyDataSetChanged();
    }

    /**
     * position counts from the newest entry and must lie in 0 to size-1, otherwise List.set throws
     * IndexOutOfBoundsException; only that row is rebound.
     */
    public void setItem(int position, TransBean trans) {
        this.dataList.set(position, trans);
        notifyItemChanged(position);
    }

    public List<TransBean> getDataList(){
        return new ArrayList<>(dataList);
    }

    public static class NormalHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_content;
        public View divider;

        public NormalHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
