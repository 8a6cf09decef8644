package com.evvivio.bus;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evvivio.bus.utils.CustomerUtils;
import com.evvivio.bus.utils.ToastUtils;

/**
 * Base of every screen. A screen's layout includes the title bar (layout bus_header): a back
 * button btn_left, the title title_value, and the buttons btn_share and btn_right, all three
 * buttons gone until a showTop* / showShareBtn call shows them.
 */
public class BaseActivity extends FragmentActivity {

    private Dialog loadingDialog;

    /**
     * Also wires the title bar's buttons: back finishes, the right button calls
     * onTopRightClick and the share button onShareClick. xUtils' inject, which runs after
     * this, may replace these listeners with the screen's own @OnClick.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View left = findViewById(R.id.btn_left);
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        View right = findViewById(R.id.btn_right);
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTopRightClick(v);
                }
            });
        }
        View share = findViewById(R.id.btn_share);
        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareClick(v);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing would leak the window.
        hideLoadingDialog();
        super.onDestroy();
    }

    /**
     * Shows the back button; with no text and no icon it shows the back arrow.
     */
    public void showTopLeftBtn(int textRes, int iconRes) {
        if (textRes == 0 && iconRes == 0) {
            iconRes = R.drawable.icon_back;
        }
        showBarButton(findViewById(R.id.btn_left), textRes, iconRes);
    }

    public void showTopTitle(int strRes) {
        showTopTitle(getString(strRes));
    }

    public void showTopTitle(String title) {
        TextView tvTitle = (TextView) findViewById(R.id.title_value);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Shows the right button; its click stays as wired (onTopRightClick, or the screen's own
     * @OnClick).
     */
    public void showTopRightBtn(int textRes, int iconRes) {
        showBarButton(findViewById(R.id.btn_right), textRes, iconRes);
    }

    public void showTopRightBtn(int textRes, int iconRes, View.OnClickListener listener) {
        View right = findViewById(R.id.btn_right);
        showBarButton(right, textRes, iconRes);
        if (right != null) {
            right.setOnClickListener(listener);
        }
    }

    public void showShareBtn(int textRes, int iconRes) {
        showBarButton(findViewById(R.id.btn_share), textRes, iconRes);
    }

    /**
     * Called by a tap on the title bar's right button.
     */
    public void onTopRightClick(View view) {
    }

    /**
     * Called by a tap on the title bar's share button.
     */
    public void onShareClick(View view) {
    }

    public void showLoadingDialog() {
        if (isFinishing() || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        loadingDialog = CustomerUtils.loadingDialog(this);
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void showToast(String text) {
        ToastUtils.show(this, text);
    }

    /**
     * Makes a title-bar button visible with the text (0 = none) and the icon left of it
     * (0 = none).
     */
    static void showBarButton(View view, int textRes, int iconRes) {
        if (view == null) {
            return;
        }
        TextView button = (TextView) view;
        button.setVisibility(View.VISIBLE);
        if (textRes != 0) {
            button.setText(textRes);
        } else {
            button.setText("");
        }
        button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }
}
