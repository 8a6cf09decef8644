/*
 * Mutable parameter object for a dialog: the context is fixed at construction, while the title,
 * content and the two button labels are set afterwards and stay null until then.
 */
package com.evvivio.bus.utils;

import android.content.Context;

/**
 * The texts of a DialogUtils dialog and the context that shows it.
 */
public class DialogBean {

    /**
     * Held by a strong reference, so an Activity passed in stays reachable for as long as the bean
     * does.
     */
    private Context context;
    private String title;
    private String content;
    private String positiveBtn;
    private String negtiveBtn;

    /**
     * The context is the only required value, and it has no setter.
     */
    public DialogBean(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPositiveBtn() {
        return positiveBtn;
    }

    public void setPositiveBtn(String positiveBtn) {
        this.positiveBtn = positiveBtn;
    }

    public String getNegtiveBtn() {
        return negtiveBtn;
    }

    public void setNegtiveBtn(String negtiveBtn) {
        this.negtiveBtn = negtiveBtn;
    }
}
