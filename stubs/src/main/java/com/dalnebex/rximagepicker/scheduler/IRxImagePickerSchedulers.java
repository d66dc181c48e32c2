// Stand-in for RxImagePicker's IRxImagePickerSchedulers (library not served here): only the members the app calls.
package com.dalnebex.rximagepicker.scheduler;

import io.reactivex.Scheduler;

/** The schedulers a pick is started on (io) and answered on (ui). */
public interface IRxImagePickerSchedulers {
    Scheduler io();

    Scheduler ui();
}
