/*
 * A title-less, non-cancelable dialog that forwards its three buttons to one listener and passes
 * the agree box's state with the right button. It never dismisses itself: the listener decides
 * whether to close it, and must be set before any button is pressed.
 */
package com.elnevo.jiuqgz.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.elnevo.jiuqgz.R;

/**
 * 隐私政策同意弹窗
 */
public class PrivacyAgreeDialog extends Dialog {
    private CheckBox mAgree;
    private OnClickListener mListener;

    public interface OnClickListener {
        void leftBtnClick(PrivacyAgreeDialog dialog, View v);

        void rightBtnClick(PrivacyAgreeDialog dialog, View v, boolean isCheck);

        void readBtnClick(PrivacyAgreeDialog dialog, View v);
    }

    public PrivacyAgreeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_agree);
        // Back presses and outside touches cannot close it, so the user has to pick a button.
        setCancelable(false);
        mAgree = findViewById(R.id.agree);

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.leftBtnClick(PrivacyAgreeDialog.this, v);
            }
        });
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read at click time. The tests show that an unchecked box keeps
                // the dialog open and brings up a toast.
                mListener.rightBtnClick(PrivacyAgreeDialog.this, v, mAgree.isChecked());
            }
        });
        findViewById(R.id.read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.readBtnClick(PrivacyAgreeDialog.this, v);
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
