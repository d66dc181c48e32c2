// Stand-in for Android-PickerView's (wheelview) IPickerViewData (library not served here): only the members the app calls.
package com.contrarywind.interfaces;

/** An item that gives the text a picker shows for it. */
public interface IPickerViewData {
    String getPickerViewText();
}
