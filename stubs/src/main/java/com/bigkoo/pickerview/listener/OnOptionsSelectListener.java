// Stand-in for Android-PickerView's OnOptionsSelectListener (library not served here): only the members the app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the picked index of each option level when the user confirms. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
