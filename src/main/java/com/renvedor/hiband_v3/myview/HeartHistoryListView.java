/*
 * A list row for heart history that inflates heart_history_item into itself and passes icon, text,
 * color and count settings on to the child views in that layout. Only the constructor that takes
 * attributes inflates the layout and looks up the children, and every setter uses the child views
 * that lookup stores.
 */
package com.renvedor.hiband_v3.myview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvedor.hiband_v3.R;

public class HeartHistoryListView extends LinearLayout {

    private Context ct;
    private View view;
    private Resources rs;
    private ImageView icon;
    private TextView sportStatusTxt;
    private TextView durationTxt;
    private TextView percentageTxt;
    private ProgerssView progerssView;

    public HeartHistoryListView(Context context) {
        super(context);
    }

    public HeartHistoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ct = context;
        rs = context.getResources();
        initView();
    }

    private void initView() {
        // Passing this with attachToRoot true adds the inflated children directly under this
        // LinearLayout.
        view = LayoutInflater.from(ct).inflate(R.layout.heart_history_item, this, true);

        icon=(ImageView)view.findViewById(R.id.icon);
        sportStatusTxt=(TextView)view.findViewById(R.id.sport_status);
        durationTxt=(TextView)view.findViewById(R.id.duration);
        percentageTxt=(TextView)view.findViewById(R.id.percentage);
        progerssView=(ProgerssView) view.findViewById(R.id.progressview);

    }

    /**
     * Takes a color resource id and resolves it; setTxtColorValue takes a color value that is already
     * resolved.
     */
    public void setTxtColor(int color) {
        sportStatusTxt.setTextColor(rs.getColor(color));
        durationTxt.setTextColor(rs.getColor(color));
        percentageTxt.setTextColor(rs.getColor(color));
        // The progress view gets the same color as the three labels, so the whole row is tinted at
        // once.
        progerssView.setPaintColor(rs.getColor(color));
    }
    public void setTxtColorValue(int color){
        sportStatusTxt.setTextColor(color);
        durationTxt.setTextColor(color);
        percentageTxt.setTextColor(color);
        progerssView.setPaintColor(color);
    }

    public void setBgd(int rId) {
        icon.setImageResource(rId);
    }
    public void setPercentVisible(boolean flag){
        // GONE rather than INVISIBLE, so a hidden percentage takes no space in the row.
        percentageTxt.setVisibility(flag ? View.VISIBLE:View.GONE);

    }
    public void setMaxCount(int time){
        // The max count and the current count are passed on unchanged to the ProgerssView child.
        progerssView.setMaxCount(time);
    }
    public void setCurrCount(int time){
        progerssView.setCurrentCount(time);
    }

    public void setSportTxt(String str){
        sportStatusTxt.setText(str);
    }
    public void setDurationTxt(String str){
        durationTxt.setText(str);
    }
    public void setPercentageTxt(String str){
        percentageTxt.setText(str);
    }

}
