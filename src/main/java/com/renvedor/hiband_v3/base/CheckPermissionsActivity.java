package com.renvedor.hiband_v3.base;

import com.jph.takephoto.app.TakePhotoFragmentActivity;

/**
 * Base of BaseActivity: a support FragmentActivity (getSupportFragmentManager for the home pager)
 * with the TakePhoto API (getTakePhoto, takeSuccess/takeFail/takeCancel, activity results handed
 * to TakePhoto) that MyInfoActivity uses for the avatar. Pages request their own permissions.
 */
public class CheckPermissionsActivity extends TakePhotoFragmentActivity {
}
