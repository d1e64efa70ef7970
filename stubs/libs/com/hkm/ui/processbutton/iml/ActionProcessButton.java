// Stand-in for com.hkm.ui.processbutton.iml.ActionProcessButton: a Button whose text and clicks follow a progress state.
package com.hkm.ui.processbutton.iml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Saves its text whenever progress is set while at 0, shows the error text below 0, and once
 * build() runs passes clicks only to the normal or error listener; between 0 and 100 exclusive it
 * draws a bottom bar.
 */
public class ActionProcessButton extends Button {

    public enum Mode {PROGRESS, ENDLESS}

    private final Paint paint = new Paint();
    private Mode mode = Mode.ENDLESS;
    private int progress;
    private CharSequence normalText, errorText;
    private OnClickListener normalClick, errorClick;

    public ActionProcessButton(Context context) {
        this(context, null);
    }

    public ActionProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x66FFFFFF);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        invalidate();
    }

    public ActionProcessButton setOnClickNormalState(OnClickListener listener) {
        normalClick = listener;
        return this;
    }

    public ActionProcessButton setOnErrorClickState(OnClickListener listener) {
        errorClick = listener;
        return this;
    }

    public void build() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickListener listener = progress == 0 ? normalClick : progress < 0 ? errorClick : null;
                if (listener != null) listener.onClick(v);
            }
        });
    }

    public void setErrorText(CharSequence errorText) {
        this.errorText = errorText;
        if (progress < 0) setText(errorText);
    }

    /** 0 normal, 1-99 busy, 100 done, below 0 error. */
    public void setProgress(int progress) {
        if (this.progress == 0) normalText = getText();
        this.progress = progress;
        setText(progress < 0 && errorText != null ? errorText : normalText);
        setClickable(progress <= 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0 || progress >= 100) return;
        float w = getWidth(), top = getHeight() - getHeight() / 10f;
        if (mode == Mode.PROGRESS) {
            canvas.drawRect(0, top, w * progress / 100, getHeight(), paint);
        } else {
            float x = SystemClock.uptimeMillis() % 1500 / 1500f * w * 1.5f - w / 2;
            canvas.drawRect(x, top, x + w / 2, getHeight(), paint);
            postInvalidateDelayed(30);
        }
    }
}
