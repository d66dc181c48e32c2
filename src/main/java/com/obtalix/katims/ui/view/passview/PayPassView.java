/*
 * Inflates core_view_pay_pass into itself and takes the first six children of the box row as digit
 * boxes. Each keypad key that carries a tag is wired to onKey with that tag's text. The digits
 * live only in the password builder, and showBoxes draws one dot per digit, so the digits never
 * appear. A finished entry stays in the builder after onPassFinish, so a caller who wants a new
 * try must call cleanAllTv.
 */
package com.obtalix.katims.ui.view.passview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalix.katims.R;

/**
 * 交易密码输入: six boxes filled from the view's own number pad. The sixth digit hands the
 * password to OnPayClickListener.onPassFinish; the close mark and the forget text call
 * onPayClose and onPayForget.
 */
public class PayPassView extends LinearLayout {

    public interface OnPayClickListener {
        void onPassFinish(String pwd);

        void onPayClose();

        void onPayForget();
    }

    /**
     * This is both the number of boxes and the password length, so the box row needs at least six
     * TextView children.
     */
    private static final int LENGTH = 6;

    private final StringBuilder password = new StringBuilder();
    private final TextView[] boxes = new TextView[LENGTH];
    private final TextView forgetView;
    private OnPayClickListener listener;

    public PayPassView(Context context) {
        this(context, null);
    }

    public PayPassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.core_view_pay_pass, this, true);
        ViewGroup boxRow = findViewById(R.id.core_pay_boxes);
        // Each of the row's first six children is cast to TextView, so any other view type there
        // throws at construction.
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = (TextView) boxRow.getChildAt(i);
        }
        forgetView = findViewById(R.id.core_pay_forget);
        forgetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPayForget();
            }
        });
        findViewById(R.id.core_pay_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPayClose();
            }
        });
        ViewGroup keypad = findViewById(R.id.core_pay_keypad);
        // Keys are found two levels down, keypad rows and then keys. A child with no tag gets no
        // listener, and a tagged key types its tag text as it stands, with "del" acting as the
        // erase key.
        for (int r = 0; r < keypad.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keypad.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                final View key = row.getChildAt(k);
                final Object tag = key.getTag();
                if (tag == null) continue;
                key.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(tag.toString());
                    }
                });
            }
        }
    }

    private void onKey(String key) {
        // del on an empty entry changes nothing and only redraws.
        if ("del".equals(key)) {
            if (password.length() > 0) password.deleteCharAt(password.length() - 1);
        } else if (password.length() < LENGTH) {
            password.append(key);
        }
        showBoxes();
        // The sixth digit fires onPassFinish. A digit tapped while already full is not appended,
        // but it still fires onPassFinish again with the same six digits.
        if (password.length() == LENGTH && !"del".equals(key)) {
            String pwd = password.toString();
            if (listener != null) listener.onPassFinish(pwd);
        }
    }

    private void showBoxes() {
        for (int i = 0; i < LENGTH; i++) {
            // With 3 digits typed, boxes 0 to 2 show a dot and boxes 3 to 5 are blank.
            boxes[i].setText(i < password.length() ? "●" : "");
        }
    }

    /** Empties the boxes for a new try. */
    public void cleanAllTv() {
        // setLength(0) empties the builder in place, and the redraw blanks every box.
        password.setLength(0);
        showBoxes();
    }

    public void setPayClickListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    /** The text of the forget link; an empty text hides it. */
    public void setForgetText(String text) {
        forgetView.setText(text);
        // A null text also hides the link.
        forgetView.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public String getForgetText() {
        return forgetView.getText().toString();
    }
}
