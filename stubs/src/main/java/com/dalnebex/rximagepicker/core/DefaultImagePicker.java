// Stand-in for RxImagePicker's default picker interface (library not served here): only the members the app calls.
package com.dalnebex.rximagepicker.core;

import android.content.Context;

import com.dalnebex.rximagepicker.entity.Result;

import io.reactivex.Observable;

/**
 * The picker that RxImagePicker.create() returns. Each call picks one image from the device's
 * gallery or camera, starting from the given screen (an Activity), and emits it, or
 * completes without one when the user cancels.
 */
public interface DefaultImagePicker {
    Observable<Result> openGallery(Context context);

    Observable<Result> openCamera(Context context);
}
