package com.renvedor.hiband_v3.popuwindow;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.renvedor.hiband_v3.R;
import com.renvedor.hiband_v3.adapter.ShareAdapter;
import com.renvedor.hiband_v3.model.ShareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom share sheet: a grid of platforms. A tap calls onSelect with the platform's code, then
 * dismisses. Codes: 1 WeChat, 2 Moments, 3 QQ, 4 Qzone, 5 Facebook, 6 Twitter, 7 Skype,
 * 8 Instagram, 9 WhatsApp (the grid position plus one). While it is shown, the host activity's
 * window is dimmed to half opacity.
 */
public class PopuShare extends PopuBottom implements View.OnClickListener {

    public PopuShare(Activity context) {
        super(context, R.layout.popu_share);
        View view = getContentView();
        GridView grid = (GridView) view.findViewById(R.id.grid_share);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this);

        // In code order, so that a grid position is the code minus one.
        List<ShareInfo> list = new ArrayList<ShareInfo>();
        list.add(new ShareInfo(context.getString(R.string.popu_share_wechat), R.drawable.share_ic_wechat));
        list.add(new ShareInfo(context.getString(R.string.popu_share_moments), R.drawable.share_ic_moments));
        list.add(new ShareInfo(context.getString(R.string.popu_share_qq), R.drawable.share_ic_qq));
        list.add(new ShareInfo(context.getString(R.string.popu_share_qzone), R.drawable.share_ic_qzone));
        list.add(new ShareInfo(context.getString(R.string.popu_share_facebook), R.drawable.share_ic_facebook));
        list.add(new ShareInfo(context.getString(R.string.popu_share_twitter), R.drawable.share_ic_twitter));
        list.add(new ShareInfo(context.getString(R.string.popu_share_skype), R.drawable.share_ic_skype));
        list.add(new ShareInfo(context.getString(R.string.popu_share_instagram), R.drawable.share_ic_instagram));
        list.add(new ShareInfo(context.getString(R.string.popu_share_whatsapp), R.drawable.share_ic_whatsapp));
        ShareAdapter adapter = new ShareAdapter(context, list);
        adapter.setGridViewOnItemListener(new ShareAdapter.GridViewOnItemListener() {
            @Override
            public void onGridViewOnItemListener(int selectPostion) {
                onSelect(selectPostion + 1);
                dismiss();
            }
        });
        grid.setAdapter(adapter);
    }

    /**
     * Empty hook, called with the platform code just before dismissing. Override it to share.
     */
    public void onSelect(int i) {

    }

    @Override
    public void onClick(View v) {
        // Only txt_cancel is registered.
        this.dismiss();
    }
}
