/*
 * Hosts one fragment chosen by a string tag inside a shared layout with a title bar and left and
 * right icons. Callers start it with toFragmentByTag, which stores the tag and an optional Bundle
 * in the Intent. onCreate reads them back and passes them to switchFragmentByTag. Hosted fragments
 * can then change the title, the icons and their click handlers through the public setters. The
 * left icon falls back to back navigation when no handler is set.
 */
package com.jieli.ai_commonlib.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.fragments.alarm.DefaultAlarmListFrament;
import com.jieli.ai_commonlib.ui.fragments.alarm.DefaultAlarmSettingFragment;
import com.jieli.ai_commonlib.utils.Constant;
import com.jieli.component.base.Jl_BaseActivity;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.component.utils.SystemUtil;

/**
 * 基础的存放fragment的Activity
 * <p>
 * {@link #toFragmentByTag(Context, String)}的参数对应的fragment必须在{@link #switchFragmentByTag(String, Bundle)}中创建
 */
public class FragmentContainerActivity extends Jl_BaseActivity {
    private ImageView rightIv;
    private ImageView leftIv;
    private String TAG = "GenericActivity";
    /**
     * Optional handlers set by the hosted fragment; when null, the icon click listeners installed
     * in onCreate fall back to defaults.
     */
    private View.OnClickListener leftOClickListener;
    private View.OnClickListener rightOClickListener;

    public static void toFragmentByTag(Context context, String fragmentTag) {
        toFragmentByTag(context, fragmentTag, null);
    }

    /**
     * The tag must be the simple class name of a fragment that switchFragmentByTag knows how to
     * create; a null bundle is stored as a null extra.
     */
    public static void toFragmentByTag(Context context, String fragmentTag, Bundle bundle) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra(Constant.KEY_FRAGMENT_TAG, fragmentTag);
        intent.putExtra(Constant.KEY_BUNDLE_DATA, bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment_comtainer);
        SystemUtil.setImmersiveStateBar(getWindow(), false);
        rightIv = (ImageView) findViewById(R.id.iv_common_top_right);
        leftIv = (ImageView) findViewById(R.id.iv_common_top_left);
        rightIv.setVisibility(View.VISIBLE);
        leftIv.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (intent != null) {
            String fragmentTag = intent.getStringExtra(Constant.KEY_FRAGMENT_TAG);
            Bundle bundle = intent.getBundleExtra(Constant.KEY_BUNDLE_DATA);
            // A missing tag extra gives null, which matches no fragment type, so no fragment is
            // shown.
            switchFragmentByTag(fragmentTag, bundle);
        }
        rightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right icon does nothing until a fragment installs a handler.
                if (rightOClickListener != null) {
                    rightOClickListener.onClick(v);
                }
            }
        });

        leftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a custom handler, the left icon acts as the back button.
                if (leftOClickListener != null) {
                    leftOClickListener.onClick(v);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    private void switchFragmentByTag(String tag, Bundle bundle) {
        // An existing fragment with this tag in the fragment manager is reused instead of creating
        // a new one.
        Jl_BaseFragment fragment = (Jl_BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        // Only the two alarm fragments' simple class names create new instances; any other tag
        // shows a fragment only if one was already registered under it.
        if (DefaultAlarmListFrament.class.getSimpleName().equals(tag)) {
            if (null == fragment) {
                fragment = DefaultAlarmListFrament.newInstance();
            }
        } else if (DefaultAlarmSettingFragment.class.getSimpleName().equals(tag)) {
            if (fragment == null) {
                fragment = DefaultAlarmSettingFragment.newInstance();
            }
        }

        if (null != fragment) {
            // The bundle is attached before the fragment is placed, and only when one was passed.
            if (null != bundle) {
                fragment.setBundle(bundle);
            }
            // Places the fragment into the generic container under the same tag, so a later
            // findFragmentByTag lookup can find it.
            changeFragment(R.id.generic_container, fragment, tag);
        }
    }

    /**
     * 设置标题
     **/
    public void setTitle(String title) {
        // Takes a String, so it is chosen over the Activity title setters for String arguments. It
        // writes only while the activity is not destroyed, and null or empty titles are ignored.
        if (!isDestroyed()) {
            TextView tvTitle = (TextView) findViewById(R.id.tv_common_top_title);
            if (null != tvTitle && null != title && !TextUtils.isEmpty(title)) {
                tvTitle.setSelected(true);
                tvTitle.setText(title);
            }
        }
    }

    /**
     * 更新标题
     **/
    public void updateTitle(String title) {
        // Unlike setTitle, this skips the destroyed check. Setting the text view selected lets a
        // marquee-style title scroll.
        TextView tvTitle = (TextView) findViewById(R.id.tv_common_top_title);
        if (null != tvTitle && null != title && !TextUtils.isEmpty(title)) {
            tvTitle.setSelected(true);
            tvTitle.setText(title);
        }
    }

    /**
     * 更新左上角图标
     */
    public void updateLeftViewIcon(int drawableId) {
        if (null != leftIv) {
            leftIv.setImageResource(drawableId);
        }
    }
    /**
     * Expects a View visibility constant such as View.GONE; both icons start VISIBLE in onCreate.
     */
    public void setLeftViewVisibable(int visiable){
        if (null != leftIv) {
            leftIv.setVisibility(visiable);
        }
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftOClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightOClickListener = listener;
    }

    /**
     * 更新右上角图标
     */
    public void updateRightViewIcon(int drawableId) {
        if (null != rightIv) {
            rightIv.setImageResource(drawableId);
        }
    }

    public void setRightViewVisibable(int visiable){
        if (null != rightIv) {
            rightIv.setVisibility(visiable);
        }
    }

}
