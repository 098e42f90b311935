package com.renvedor.hiband_v3.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base of the three home pages (SportFrag, SleepFrag, LoveFrag), so MainActivity can hand
 * back the page on screen as one type.
 */
public class BaseFrag extends Fragment {
}
