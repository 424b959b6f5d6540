/*
 * Compound view that shows an amount with a title and unit, either as read-only text or as an
 * editable field. Which one is visible comes from the amountEditState XML attribute and later
 * setEditState calls. Each call to pointLimit, and the first call to maxValueLimit with a positive
 * maximum, adds a TextWatcher that rewrites the field's text. setAmount writes both views, so
 * switching states shows the same value.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.R;

public class EditAmountView extends LinearLayout {
    private final EditText amountEdit;
    private final TextView amountText;
    private boolean maxLimit;

    public EditAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_edit_amount, this);
        // The attribute array is read for title, unit and edit state, then recycled at the end of
        // the constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AmountAttr);

        TextView titleText = findViewById(R.id.text_title);
        TextView unitText = findViewById(R.id.text_ml);
        amountEdit = findViewById(R.id.edit_amount);
        amountText = findViewById(R.id.text_amount);

        titleText.setText(typedArray.getString(R.styleable.AmountAttr_amountTitle));
        unitText.setText(typedArray.getString(R.styleable.AmountAttr_amountUnit));
        // Without the attribute, the view starts read-only: the text is shown and the edit field
        // hidden.
        setEditState(typedArray.getBoolean(R.styleable.AmountAttr_amountEditState, false));
        typedArray.recycle();
    }

    /**
     * 限制输入两位小数
     */
    public void pointLimit() {
        // Whichever of pointLimit and maxValueLimit runs last sets the input type, because
        // maxValueLimit sets plain numbers without the decimal flag. Each call adds another
        // watcher.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText inside afterTextChanged runs this watcher again. Each rewrite leaves
                // text the next pass does not change, so it stops after one more pass.
                int position = getAmount().indexOf(".");
                // Any text that starts with a point is replaced as a whole by "0.", with the
                // cursor after the point.
                if (position == 0) {
                    //开头输入点自动补0
                    amountEdit.setText("0.");
                    amountEdit.setSelection(2);
                } else {
                    int length = getAmount().length();
                    // Example: "1.234" has its point at 1 and length 5; 5 - 1 = 4 > 3, so it is
                    // cut to substring(0, 4) = "1.23".
                    if (position > 0 && length - position > 3) {
                        //输入点之后超过两位小数
                        String cutString = getAmount().substring(0, position + 3);
                        amountEdit.setText(cutString);
                        amountEdit.setSelection(cutString.length());
                    }
                }
            }
        });
    }

    /**
     * 限制输入数值是最大值
     */
    public void maxValueLimit(final int max) {
        // Only the first call with max > 0 installs a watcher; later calls are ignored even with
        // another max. A call with max ≤ 0 does nothing and leaves later calls free to install
        // one.
        if (!maxLimit) {
            if (max > 0) {
                maxLimit = true;
                // Input is numeric only; parsed as a double, a digit string beyond the int range
                // is still compared with max instead of throwing.
                amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                amountEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The empty check lets the field be cleared without parseDouble throwing.
                        // Example with max 100: "150" parses to 150.0 > 100, so the text becomes
                        // "100" with the cursor at the end. The rewrite runs the watcher again,
                        // and 100 is not > 100, so it stops.
                        if (!s.toString().isEmpty() && Double.parseDouble(s.toString()) > max) {
                            String maxString = String.valueOf(max);
                            amountEdit.setText(maxString);
                            amountEdit.setSelection(maxString.length());
                        }
                    }
                });
            }
        }
    }

    /**
     * Setting the edit field runs any installed watchers, so the field may be clipped or capped
     * while amountText keeps the value exactly as given.
     */
    public void setAmount(String amount) {
        amountText.setText(amount);
        amountEdit.setText(amount);
    }

    /**
     * Reads the edit field even while it is hidden, so in read-only mode it returns what setAmount
     * last wrote there, as the watchers left it.
     */
    public String getAmount() {
        return amountEdit.getText().toString();
    }

    /**
     * Exactly one of the two views is visible at a time; GONE also frees its layout space.
     */
    public void setEditState(boolean editState) {
        //设置编辑状态
        amountText.setVisibility(editState ? GONE : VISIBLE);
        amountEdit.setVisibility(editState ? VISIBLE : GONE);
    }
}
