/*
 * A RecyclerView subclass that adds no behaviour; its three constructors forward to the
 * superclass, so it can be inflated from a layout with or without a style.
 */
package com.syvatro.quista.ui.download;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The post viewer's horizontal list of a saved post's images (activity_view_post).
 */
public class SavedPostRecyclerView extends RecyclerView {

    public SavedPostRecyclerView(Context context) {
        super(context);
    }

    public SavedPostRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SavedPostRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
