/*
 * Supplies share options for a grid, each a text label with its icon drawn above it. getView binds
 * a ShareInfo's name and icon to a recycled row. A tap on the text reports the row position to the
 * GridViewOnItemListener.
 */
package com.renvedor.hiband_v3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.model.ShareInfo;

import java.util.List;

/**
 * 分享项适配器
 *
 */
public class ShareAdapter extends BaseAdapter {

    private Context context;

    private List<ShareInfo> shareInfoList;

    public ShareAdapter(Context ct, List<ShareInfo> shareInfoList) {
        this.context = ct;
        this.shareInfoList = shareInfoList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing and never asks getView for a row.
        if(shareInfoList==null)
            return 0;
        else
            return shareInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        if(shareInfoList==null)
            return null;
        else
            return shareInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        if(shareInfoList==null)
            return 0L;
        else
            return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        final ShareInfo shareInfo = shareInfoList.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_share, null, true);
            holder.tx = (TextView) view.findViewById(R.id.share_item_txt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tx.setText(shareInfo.getName());
        setIcon(holder.tx, shareInfo.getIconId());
        // A new listener is set on each bind, so a recycled view reports its current position. The
        // listener field is read at tap time, so it may be set after binding.
        holder.tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gridViewOnItemListener!=null){
                    gridViewOnItemListener.onGridViewOnItemListener(position);
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView tx;
    }

    public void setIcon(TextView  textView,int rId){
        // The drawable goes in the top slot, above the label text.
        Drawable drawable= ContextCompat.getDrawable(context,rId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public interface GridViewOnItemListener{
        void onGridViewOnItemListener(int selectPostion);
    }

    private GridViewOnItemListener gridViewOnItemListener;

    public void setGridViewOnItemListener(GridViewOnItemListener gridViewOnItemListener) {
        this.gridViewOnItemListener = gridViewOnItemListener;
    }
}
