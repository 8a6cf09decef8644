/*
 * A single-wheel picker over an array of strings that reports the selected string after scrolling
 * settles. onInit(datas) attaches the adapter and a scroll-end listener to the wheel. Each scroll
 * end removes any pending pick message and posts a new one 200 ms later. The handler then passes
 * the wheel's current string to the listener, so a burst of scroll ends produces one callback.
 */
package com.evvivio.bus.views.wheelview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.evvivio.bus.R;
import com.evvivio.bus.views.wheelview.adapter.ArrayWheelAdapter;
import com.evvivio.bus.views.wheelview.adapter.WheelAdapter;
import com.evvivio.bus.views.wheelview.scroll.ScrollableView;
import com.lidroid.xutils.view.annotation.ViewInject;

public class StringPicker extends BaseLayout {

    private static final int MSG_TIME_PICKED = 0;

	@ViewInject(R.id.wheel_view_string) private WheelView mWheelString;

    private WheelAdapter mAdapterString;

    private StringPickerListener mStringPickerListener;

    //************************* Call Back Listener Interface ******************************

    /**
     * The String Picker Listener Interface, called with the selected string
     * once scrolling has stopped.
     *
     */
    public interface StringPickerListener {
    	public void onPick(final String value);
    }

    //************************* Constructor ******************************

    public StringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //************************* Initial Layout ******************************

    @Override
    protected int onInitLayoutResId() {
        return R.layout.string_picker_layout;
    }
    
    /**
     * The items must be supplied through this method before the wheel has an adapter or a scroll
     * listener.
     */
    protected void onInit(String[] datas) {
        buildAdapters(datas);
        mWheelString.setAdapter(mAdapterString);
        ScrollableView.ScrollListener l = createScrollListener();
        mWheelString.setScrollListener(l);
    }

    private ScrollableView.ScrollListener createScrollListener() {
    	
        return new ScrollableView.ScrollListener() {
            @Override
            public void onScrollEnd(View v) {                	                               	
            	// Example: scroll ends at 0 ms and 100 ms yield one onPick at 300 ms.
            	mHandler.removeMessages(MSG_TIME_PICKED);
                mHandler.sendEmptyMessageDelayed(MSG_TIME_PICKED, 200);            	
            }
        };
    }

    //************************** Secondary Function Task *************************
    private void buildAdapters(String[] datas) {
        mAdapterString = new ArrayWheelAdapter(datas);
    }

    public String getString() {
    	return mWheelString.getCurrentItemString();
    }

    //****************************** Open Interface *******************************

    public void setTimePickerListener(StringPickerListener l) {
    	// Only stores the listener. Unlike DatePicker, no selection is reported when it is set.
    	mStringPickerListener = l;
    }

    /**
     * A Handler built without a Looper uses the constructing thread's Looper, so onPick runs on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_PICKED:
                    if (mStringPickerListener != null) {
                    	// The string is read when the message is handled, so it reflects the wheel
                    	// after the delay.
                    	mStringPickerListener.onPick(getString());                    	
                    }
                    break;
            }
        }
    };
}
