// Stand-in for Android-PickerView's OptionsPickerView (library not served here): only the members the app calls.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * One or two linked option wheels; the second offers the sub-list of the item picked in the
 * first. Confirm reports the picked indices (the third is always 0). Nothing is reported while
 * there are no items.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private List<? extends T> items1;
    private List<? extends List<? extends T>> items2;
    private int selected1, selected2;
    private NumberPicker wheel1, wheel2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<? extends T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        items1 = options1Items;
        items2 = options2Items;
        selected1 = 0;
        selected2 = 0;
    }

    @Override
    protected View createWheels() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = newWheel();
        fill(wheel1, items1, selected1);
        row.addView(wheel1, wheelParams());
        wheel2 = null;
        if (items2 != null) {
            wheel2 = newWheel();
            fill(wheel2, subList(wheel1.getValue()), selected2);
            row.addView(wheel2, wheelParams());
            wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fill(wheel2, subList(newVal), 0));
        }
        return row;
    }

    @Override
    protected void onSubmit(View v) {
        if (items1 == null || items1.isEmpty()) return;
        selected1 = wheel1.getValue();
        selected2 = 0;
        if (wheel2 != null) {
            List<? extends T> sub = subList(selected1);
            if (sub == null || sub.isEmpty()) return;
            selected2 = wheel2.getValue();
        }
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(selected1, selected2, 0, v);
        }
    }

    private List<? extends T> subList(int index) {
        if (items2 == null || index < 0 || index >= items2.size()) return null;
        return items2.get(index);
    }

    private static void fill(NumberPicker wheel, List<?> items, int selected) {
        int n = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(1, n)];
        texts[0] = "";
        for (int i = 0; i < n; i++) texts[i] = textOf(items.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }

    private static String textOf(Object item) {
        String s = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        return s == null ? "" : s;
    }
}
