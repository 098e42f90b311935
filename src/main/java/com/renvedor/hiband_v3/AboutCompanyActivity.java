/*
 * Shows the company details layout under the same about title, and finishes itself when the title
 * bar's left button is tapped, which returns to the screen that started it.
 */
package com.renvedor.hiband_v3;

import android.os.Bundle;
import android.view.View;

import com.renvedor.hiband_v3.base.BaseActivity;

public class AboutCompanyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_comp);
        titlebar_title.setText(R.string.left_about);
        titlebar_btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutCompanyActivity.this.finish();
            }
        });
    }
}
