/*
 * Shows the about screen with its title set from the about string resource. Taps on the title
 * bar's left button and on the about_lin row both go to the one onClick.
 */
package com.renvedor.hiband_v3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renvedor.hiband_v3.base.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout about_lin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        titlebar_btnleft.setOnClickListener(this);
        titlebar_title.setText(R.string.left_about);

        about_lin = (LinearLayout) findViewById(R.id.about_lin);
        about_lin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view id picks the action: the left button finishes this screen, and the row starts
        // AboutCompanyActivity on top of it.
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                this.finish();
                break;
            case R.id.about_lin:
                startActivity(new Intent(AboutActivity.this, AboutCompanyActivity.class));
                break;
        }
    }
}
