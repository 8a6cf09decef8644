// Stand-in for xUtils 2's ViewUtils (annotation-driven view and event binding).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Binds the handler's own annotated fields and methods to views found under root. An id that
     * is not found under root leaves its field and listener untouched, so one handler can be
     * injected against several roots.
     */
    public static void inject(Object handler, View root) {
        Class<?> cls = handler.getClass();
        for (Field field : cls.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            View view = root.findViewById(viewInject.value());
            if (view != null) {
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        for (Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick != null) {
                for (View view : found(root, onClick.value())) {
                    view.setOnClickListener(new Listener(handler, method));
                }
            }
            OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
            if (onItemClick != null) {
                for (View view : found(root, onItemClick.value())) {
                    ((AdapterView<?>) view).setOnItemClickListener(new Listener(handler, method));
                }
            }
            OnItemLongClick onItemLongClick = method.getAnnotation(OnItemLongClick.class);
            if (onItemLongClick != null) {
                for (View view : found(root, onItemLongClick.value())) {
                    ((AdapterView<?>) view).setOnItemLongClickListener(new Listener(handler, method));
                }
            }
            OnFocusChange onFocusChange = method.getAnnotation(OnFocusChange.class);
            if (onFocusChange != null) {
                for (View view : found(root, onFocusChange.value())) {
                    view.setOnFocusChangeListener(new Listener(handler, method));
                }
            }
            OnRadioGroupCheckedChange onRadioGroup = method.getAnnotation(OnRadioGroupCheckedChange.class);
            if (onRadioGroup != null) {
                for (View view : found(root, onRadioGroup.value())) {
                    ((RadioGroup) view).setOnCheckedChangeListener(new Listener(handler, method));
                }
            }
            OnCompoundButtonCheckedChange onCompoundButton = method.getAnnotation(OnCompoundButtonCheckedChange.class);
            if (onCompoundButton != null) {
                for (View view : found(root, onCompoundButton.value())) {
                    ((CompoundButton) view).setOnCheckedChangeListener(new Listener(handler, method));
                }
            }
        }
    }

    /** The views under root with these ids; an id not found under root is skipped. */
    private static List<View> found(View root, int[] ids) {
        List<View> views = new ArrayList<View>();
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * One listener type for every supported event; each callback hands its arguments to the
     * annotated method.
     */
    private static class Listener implements View.OnClickListener, AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener, View.OnFocusChangeListener,
            RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

        private final Object handler;
        private final Method method;

        Listener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
            method.setAccessible(true);
        }

        private Object call(Object... args) {
            try {
                return method.invoke(handler, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onClick(View v) {
            call(v);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            call(parent, view, position, id);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return (Boolean) call(parent, view, position, id);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            call(v, hasFocus);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            call(group, checkedId);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            call(buttonView, isChecked);
        }
    }
}
