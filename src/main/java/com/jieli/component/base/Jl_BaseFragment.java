package com.jieli.component.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jieli.component.utils.ToastUtil;

/**
 * Base fragment of the library's screens.
 */
public class Jl_BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    /**
     * Data the host activity passed in with setBundle.
     */
    protected Bundle mBundle;

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public void showToastShort(int resId) {
        ToastUtil.showToastShort(resId);
    }
}
