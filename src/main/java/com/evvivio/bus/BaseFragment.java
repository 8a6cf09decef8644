package com.evvivio.bus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.evvivio.bus.utils.ToastUtils;

/**
 * Base of the screens' fragments. Their layouts include the same title bar as BaseActivity's
 * (layout bus_header); each method takes the fragment's root view.
 */
public class BaseFragment extends Fragment {

    /**
     * Shows the back button, which finishes the activity; with no text and no icon it shows
     * the back arrow.
     */
    public void showTopLeftBtn(View root, int textRes, int iconRes) {
        if (textRes == 0 && iconRes == 0) {
            iconRes = R.drawable.icon_back;
        }
        View left = root.findViewById(R.id.btn_left);
        BaseActivity.showBarButton(left, textRes, iconRes);
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    public void showTopTitle(View root, int strRes) {
        TextView tvTitle = (TextView) root.findViewById(R.id.title_value);
        if (tvTitle != null) {
            tvTitle.setText(strRes);
        }
    }

    /**
     * Shows the right button, whose tap calls onTopRightClick.
     */
    public void showTopRightBtn(View root, int textRes, int iconRes) {
        View right = root.findViewById(R.id.btn_right);
        BaseActivity.showBarButton(right, textRes, iconRes);
        if (right != null) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTopRightClick(v);
                }
            });
        }
    }

    /**
     * Called by a tap on the title bar's right button.
     */
    public void onTopRightClick(View view) {
    }

    /**
     * The activity's loading dialog.
     */
    public void showLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingDialog();
        }
    }

    public void hideLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoadingDialog();
        }
    }

    public void showToast(String text) {
        ToastUtils.show(getActivity(), text);
    }
}
