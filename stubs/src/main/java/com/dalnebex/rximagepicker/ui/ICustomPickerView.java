// Stand-in for RxImagePicker's ICustomPickerView (library not served here): only the members the app calls.
package com.dalnebex.rximagepicker.ui;

import com.dalnebex.rximagepicker.entity.Result;

import io.reactivex.Observable;

/** Something that lets the user pick one image. */
public interface ICustomPickerView {
    /** Emits the picked image and completes, or completes without one when the pick is cancelled. */
    Observable<Result> pickImage();
}
