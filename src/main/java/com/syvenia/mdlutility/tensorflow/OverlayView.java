/*
 * Keeps a list of draw callbacks and runs them, in the order they were added, each time the view
 * draws. No member removes a callback, and adding one twice draws it twice.
 */
package com.syvenia.mdlutility.tensorflow;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that runs the added draw callbacks each time it is drawn.
 */
public class OverlayView extends View {

    public interface DrawCallback {
        void drawCallback(Canvas canvas);
    }

    private final List<DrawCallback> callbacks = new ArrayList<>();

    /**
     * The two-argument constructor is the one used when the view is inflated from a layout.
     */
    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(DrawCallback callback) {
        callbacks.add(callback);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (DrawCallback callback : callbacks) {
            callback.drawCallback(canvas);
        }
    }
}
