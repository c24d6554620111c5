// Stand-in for the QuantityView library (me.himanshusoni.quantityview), which no registry here serves; only the members the app calls.
package me.himanshusoni.quantityview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of "-", the quantity and "+", declared in layout XML. The quantity starts at 1 and the
 * buttons step it by one, never below 1.
 */
public class QuantityView extends LinearLayout {
    private static final int MIN_QUANTITY = 1;

    private final TextView quantityText;
    private int quantity = MIN_QUANTITY;

    /**
     * Only the standard LinearLayout attributes take effect in this stub, since it reads none of
     * its own; the real library reads its own qv_ layout attributes, such as the starting quantity
     * and the button texts.
     */
    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button minus = new Button(context);
        minus.setText("-");
        quantityText = new TextView(context);
        quantityText.setGravity(Gravity.CENTER);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        quantityText.setPadding(pad, 0, pad, 0);
        Button plus = new Button(context);
        plus.setText("+");

        addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(quantityText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQuantity(quantity - 1);
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setQuantity(quantity + 1);
            }
        });
        setQuantity(MIN_QUANTITY);
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int newQuantity) {
        quantity = Math.max(MIN_QUANTITY, newQuantity);
        quantityText.setText(String.valueOf(quantity));
    }
}
