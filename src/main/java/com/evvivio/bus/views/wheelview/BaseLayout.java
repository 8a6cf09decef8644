package com.evvivio.bus.views.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lidroid.xutils.ViewUtils;

/**
 * A view built from its own layout: the constructor inflates onInitLayoutResId() into this view,
 * fills the subclass's @ViewInject fields and then calls onInit(). Subclass field initialisers run
 * only after that, so onInit must not rely on them.
 */
public abstract class BaseLayout extends FrameLayout {

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(onInitLayoutResId(), this);
        ViewUtils.inject(this, view);
        onInit();
    }

    protected abstract int onInitLayoutResId();

    protected void onInit() {
    }
}
