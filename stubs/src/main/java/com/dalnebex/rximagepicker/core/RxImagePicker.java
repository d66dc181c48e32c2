// Stand-in for RxImagePicker's RxImagePicker (library not served here): only the members the app calls.
package com.dalnebex.rximagepicker.core;

import android.content.Context;

import com.dalnebex.rximagepicker.entity.ConfigProvider;
import com.dalnebex.rximagepicker.entity.Result;
import com.dalnebex.rximagepicker.entity.sources.SourcesFrom;
import com.dalnebex.rximagepicker.ui.ActivityPickerViewController;

import io.reactivex.Observable;

/** Entry point: RxImagePicker.create().openGallery(activity) / .openCamera(activity). */
public final class RxImagePicker {
    private static final DefaultImagePicker PICKER = new DefaultImagePicker() {
        @Override
        public Observable<Result> openGallery(Context context) {
            return pick(context, SourcesFrom.GALLERY);
        }

        @Override
        public Observable<Result> openCamera(Context context) {
            return pick(context, SourcesFrom.CAMERA);
        }
    };

    private RxImagePicker() {
    }

    public static DefaultImagePicker create() {
        return PICKER;
    }

    /** The system picker answers on the main thread, where the result is emitted. */
    private static Observable<Result> pick(Context context, SourcesFrom from) {
        ActivityPickerViewController controller = ActivityPickerViewController.getInstance();
        controller.display(new ConfigProvider(from, false, controller, context));
        return controller.pickImage();
    }
}
