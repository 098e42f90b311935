/*
 * Shows the profile of the user row with id 1 and lets each field be edited. The name is edited in
 * place through a dialog. Sex, birthday, height and weight open their own screens with the User
 * passed as an extra, and a RESULT_OK reply makes this screen reload the row from the database and
 * redraw. The avatar goes through the take-photo flow set up in onCreate: a temp file and 256×256
 * crop options are prepared up front, and a successful crop is copied into app storage and saved
 * as the photo path.
 */
package com.renvedor.hiband_v3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.renvedor.hiband_v3.base.BaseActivity;
import com.renvedor.hiband_v3.base.MySharedPf;
import com.renvedor.hiband_v3.model.User;
import com.renvedor.hiband_v3.myview.CircleImageView;
import com.renvedor.hiband_v3.myview.EditTextDialog;
import com.renvedor.hiband_v3.popuwindow.PopuPicture;
import com.renvedor.hiband_v3.sql.SqlHelper;
import com.renvedor.hiband_v3.utils.BitmapUtil;

import java.io.File;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup gender_lin, birthday_lin, height_lin, weight_lin;
    private TextView txt_sex, txt_birth, txt_height, txt_weight, edt_name;
    private MySharedPf mysharePf;
    private SqlHelper sqlHelper;
    private User u;
    /**
     * Copy of the "unit_inch" preference; 1 selects feet/inches and pounds, anything else metres
     * and kilograms.
     */
    private int flag_distance;
    private CircleImageView avatar;

    private ViewGroup modify_name_lin;
    private EditTextDialog confirmDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);

        gender_lin = (LinearLayout) findViewById(R.id.gender_lin);
        birthday_lin = (LinearLayout) findViewById(R.id.birthday_lin);
        height_lin = (LinearLayout) findViewById(R.id.height_lin);
        weight_lin = (LinearLayout) findViewById(R.id.weight_lin);

        modify_name_lin = (RelativeLayout) findViewById(R.id.modify_name_lin);
        modify_name_lin.setOnClickListener(this);
        avatar = (CircleImageView) findViewById(R.id.avatar);

        gender_lin.setOnClickListener(this);
        birthday_lin.setOnClickListener(this);
        height_lin.setOnClickListener(this);
        weight_lin.setOnClickListener(this);
        avatar.setOnClickListener(this);
        titlebar_btnleft.setOnClickListener(this);
        titlebar_title.setText(R.string.title_myinfo);

        mysharePf = MySharedPf.getInstance(this);
        flag_distance = mysharePf.getInt("unit_inch");
        txt_sex = (TextView) findViewById(R.id.txt_sex);
        txt_birth = (TextView) findViewById(R.id.txt_birth);
        txt_height = (TextView) findViewById(R.id.txt_height);
        txt_weight = (TextView) findViewById(R.id.txt_weight);
        edt_name = (TextView) findViewById(R.id.txt_uname);

        sqlHelper = new SqlHelper(this);
        // Everything on this screen edits the user with id 1, both here and in the later reloads
        // and updates.
        u = sqlHelper.getUser(1);
        // The avatar is only drawn when a stored path exists and decodes to a bitmap; otherwise
        // the layout's default image stays.
        if (u.getPhotoUrl() != null && !u.getPhotoUrl().equals("")) {
            Bitmap bmp = BitmapFactory.decodeFile(u.getPhotoUrl());
            if (bmp != null) {
                avatar.setImageBitmap(BitmapUtil.scale(200, 200, bmp));
            }
        }
        edt_name.setText(u.getuName());

        initData();

        // Each opening gets a new timestamp-named temp file, and its parent folder is created
        // first so the camera or gallery crop has somewhere to write.
        tempFile = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        imageUri = Uri.fromFile(tempFile);
        CropOptions.Builder builder = new CropOptions.Builder();
        // The crop output is fixed at 256×256, and the library's own cropper is used instead of an
        // external app.
        builder.setOutputX(256).setOutputY(256);
        builder.setWithOwnCrop(true);
        cropOptions = builder.create();
    }

    private void initData() {
        // Sex 0 shows the woman string; any other value shows man.
        txt_sex.setText(u.getSex() == 0 ? getResources().getString(R.string.woman) : getResources().getString(R.string.man));
        txt_birth.setText(u.getBirthday());
        if (flag_distance == 1) {
            String height = u.getHeightInch();
            if (height != null) {
                String[] heights;
                // The imperial height is stored as feet and inches joined by a comma or a dot, so
                // "5,7" and "5.7" both become "5ft7in". A null height shows "0ft".
                if (height.contains(",")) {
                    heights = height.split(",");
                } else {
                    heights = height.split("\\.");
                }

                txt_height.setText(Integer.parseInt(heights[0]) + "ft" + Integer.parseInt(heights[1]) + "in");
            } else {
                txt_height.setText("0ft");
            }
            txt_weight.setText(u.getWeightInch() + "lbs");
        } else {
            // In metric mode the height and weight strings are shown as stored, with "m" and "kg"
            // added.
            if (u.getHeight() != null) {
                txt_height.setText(u.getHeight() + "m");
            } else {
                txt_height.setText("0m");
            }
            txt_weight.setText(u.getWeight() + "kg");
        }
    }

    /**
     * 将米转为英尺和英寸并显示
     *
     * @param mi
     */
    public void Mi2Chi(float mi) {
        // Whole feet and the leftover inches are both truncated. For example, 1.75 m gives
        // 1.75/0.3048 ≈ 5.74, so 5 ft. The remainder 0.226 m divided by 0.0254 gives ≈ 8.9, so 8
        // in. The text becomes "5ft8in".
        int chi = (int) (mi / 0.3048f);
        int cun = (int) (mi % 0.3048f / 0.0254f);
        txt_height.setText(chi + "ft" + cun + "in");
    }

    File tempFile;
    Uri imageUri;
    CropOptions cropOptions;
    Intent intent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btnleft:
                finish();
                break;
            case R.id.avatar:
                // A PopuPicture menu choice of 1 captures from the camera and 2 picks from the
                // gallery. Both crop into imageUri and report back through takeSuccess, takeFail
                // or takeCancel.
                PopuPicture popuAvatar = new PopuPicture(this) {
                    @Override
                    public void onSelect(int p) {
                        super.onSelect(p);
                        if (p == 1) {
                            getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptions);
                        } else if (p == 2) {
                            getTakePhoto().onPickFromGalleryWithCrop(imageUri, cropOptions);
                        }
                    }
                };
                View content = findViewById(R.id.layout_all);
                // The menu is anchored to the bottom of layout_all, and is shown only when that
                // view exists and the menu is not already open.
                if (content != null) {
                    if (!popuAvatar.isShowing()) {
                        popuAvatar.showAtLocation(content,
                                Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.modify_name_lin:
                confirmDialog = new EditTextDialog(this, edt_name.getText().toString());
                confirmDialog.show();
                confirmDialog.setCancellistener(new EditTextDialog.ICancelListener() {
                    @Override
                    public void doCancel() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.setOkListener(new EditTextDialog.IOkListener() {
                    @Override
                    public void doOk(String content) {
                        confirmDialog.dismiss();
                        // An empty name is ignored. Otherwise the uName column and the label are
                        // updated together.
                        if (content.length() > 0) {
                            sqlHelper.updateUser("uName", content);
                            edt_name.setText(content);
                        }
                    }
                });
                break;
            case R.id.gender_lin:
                intent = new Intent(this, SexActivity.class);
                // Each editor receives the current User and answers under its own request code: 8
                // sex, 3 birthday, 5 height, 6 weight.
                intent.putExtra("user", u);
                startActivityForResult(intent, 8);
                break;
            case R.id.birthday_lin:
                intent = new Intent(this, BirthdayActivity.class);
                intent.putExtra("user", u);
                startActivityForResult(intent, 3);
                break;
            case R.id.height_lin:
                intent = new Intent(this, HeightActivity.class);
                intent.putExtra("user", u);
                startActivityForResult(intent, 5);
                break;
            case R.id.weight_lin:
                intent = new Intent(this, WeightActivity.class);
                intent.putExtra("user", u);
                startActivityForResult(intent, 6);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
            case 5:
            case 6:
            case 8:
                // After a RESULT_OK reply from any of those editors, the user is read again from
                // the database, not from the reply Intent, and every label is redrawn.
                if (resultCode == RESULT_OK) {
                    u = new SqlHelper(this).getUser(1);
                    initData();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        if (result.getImage() != null) {
            // The cropped image is copied to a fixed file in the app's files directory and that
            // path is stored as photoUrl, so a new avatar overwrites the previous one.
            File lastFile = new File(getFilesDir().getAbsolutePath() + "/" + 1 + "_crop.jpg");
            BitmapUtil.copyFile(result.getImage().getPath(), lastFile.getPath(), true);
            sqlHelper.updateUser("photoUrl", lastFile.getPath());
            Bitmap bmp = BitmapFactory.decodeFile(lastFile.getPath());
            if (bmp != null) {
                avatar.setImageBitmap(BitmapUtil.scale(200, 200, bmp));
            }
            // The temp file made in onCreate is removed once its contents have been copied.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
}
