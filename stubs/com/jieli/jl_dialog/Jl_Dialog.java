/*
 * Small stand-in for the vendor's dialog library (com.jieli.jl_dialog.Jl_Dialog): replaces its
 * dialog with a support DialogFragment built in code: an optional title, a caller's content view
 * and a left and a right button.
 */
package com.jieli.jl_dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.jl_dialog.interfaces.OnViewClickListener;

/**
 * A dialog made by builder(). It can be shown again after dismiss; the same content view then
 * moves into the new dialog's layout.
 */
public class Jl_Dialog extends DialogFragment {
    private String title;
    private String left;
    private String right;
    private View contentView;
    private boolean cancel = true;
    private OnViewClickListener leftClickListener;
    private OnViewClickListener rightClickListener;
    /**
     * Set from show until dismissed, so a second show before the first one's transaction ran is
     * refused by isShow callers.
     */
    private boolean showing;

    public static Builder builder() {
        return new Builder();
    }

    public boolean isShow() {
        return showing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        if (title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 0, 0, pad / 2);
            root.addView(titleView);
        }
        if (contentView != null) {
            // A view shown by an earlier opening still hangs in that opening's layout.
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(contentView);
            }
            root.addView(contentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttons, left, leftClickListener);
        addButton(buttons, right, rightClickListener);
        root.addView(buttons);
        return root;
    }

    /**
     * A button without a listener just closes the dialog.
     */
    private void addButton(LinearLayout buttons, String text, final OnViewClickListener listener) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v, Jl_Dialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Most of the screen's width, so lists in the content are not squeezed.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.85),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showing = false;
        super.onDismiss(dialog);
    }

    /**
     * Collects the dialog's texts, content and listeners; build makes the dialog.
     */
    public static class Builder {
        private final Jl_Dialog dialog = new Jl_Dialog();

        public Builder title(String title) {
            dialog.title = title;
            return this;
        }

        public Builder left(String left) {
            dialog.left = left;
            return this;
        }

        public Builder right(String right) {
            dialog.right = right;
            return this;
        }

        public Builder contentLayoutView(View view) {
            dialog.contentView = view;
            return this;
        }

        public Builder cancel(boolean cancel) {
            dialog.cancel = cancel;
            return this;
        }

        public Builder leftClickListener(OnViewClickListener listener) {
            dialog.leftClickListener = listener;
            return this;
        }

        public Builder rightClickListener(OnViewClickListener listener) {
            dialog.rightClickListener = listener;
            return this;
        }

        public Jl_Dialog build() {
            return dialog;
        }
    }
}
