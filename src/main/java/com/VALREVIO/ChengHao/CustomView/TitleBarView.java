/*
 * Title bar built from the view_titlebar layout, with a title, a left button area and a right
 * button that carries an image and a text. Both buttons register the view itself as their click
 * handler. onClick tells them apart by id and passes the click to the single
 * TitleBarButtonClickListener set through setClickListener. The setters change only the title, the
 * right button's text or image, and the left button's visibility.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

public class TitleBarView extends LinearLayout implements View.OnClickListener {
    private final TextView titleText;
    private final FrameLayout leftLayout;
    private final ImageView rightImage;
    private final TextView rightText;
    private TitleBarButtonClickListener clickListener;

    public interface TitleBarButtonClickListener {
        void leftButtonClick();

        void rightButtonClick();
    }

    /**
     * Views are looked up right after inflation, so the final fields are set before any setter can
     * run. The right button is found only to attach the listener and is not kept.
     */
    public TitleBarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this);
        titleText = findViewById(R.id.text_title);
        leftLayout = findViewById(R.id.btn_left);
        rightImage = findViewById(R.id.image_right);
        rightText = findViewById(R.id.text_right);
        leftLayout.setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks on either button are ignored.
        if (v.getId() == R.id.btn_right) {
            if (clickListener != null) {
                clickListener.rightButtonClick();
            }
        } else if (v.getId() == R.id.btn_left) {
            if (clickListener != null) {
                clickListener.leftButtonClick();
            }
        }
    }

    /**
     * textId is a string resource id; the String overload sets literal text.
     */
    public void setTitleText(int textId) {
        titleText.setText(textId);
    }

    /**
     * GONE, not INVISIBLE, so the left area takes no space and cannot be clicked.
     */
    public void hideLeftButton() {
        leftLayout.setVisibility(GONE);
    }

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * The right button's text and image are set separately; changing one leaves the other as the
     * layout or an earlier call left it.
     */
    public void setRightButtonText(int textId) {
        rightText.setText(textId);
    }

    public void setRightButtonText(String text) {
        rightText.setText(text);
    }

    public void setRightImage(int resourceId) {
        rightImage.setImageResource(resourceId);
    }

    /**
     * Replaces any earlier listener; passing null turns click handling off.
     */
    public void setClickListener(TitleBarButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
