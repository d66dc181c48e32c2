/*
 * Turns a picker configuration into the observable that runs the pick, choosing between the
 * activity-based controller's singleton and the config's own picker view, with the work subscribed
 * on the io scheduler and observed on the ui scheduler.
 */
package com.dalnebex.rximagepicker.core

import com.dalnebex.rximagepicker.entity.ConfigProvider
import com.dalnebex.rximagepicker.entity.sources.SourcesFrom
import com.dalnebex.rximagepicker.scheduler.IRxImagePickerSchedulers
import com.dalnebex.rximagepicker.ui.ActivityPickerViewController
import io.reactivex.Observable

internal class ConfigProcessor(private val schedulers: IRxImagePickerSchedulers) {
    fun process(configProvider: ConfigProvider): Observable<*> {
        // Wrapping the pick in flatMap over one dummy item means nothing starts until something
        // subscribes.
        return Observable.just(0)
            .flatMap { integer ->
                if (!configProvider.asFragment) {
                    ActivityPickerViewController.getInstance().pickImage()
                } else {
                    when(configProvider.sourcesFrom) {
                        SourcesFrom.GALLERY, SourcesFrom.CAMERA -> configProvider.pickerView.pickImage()
                    }
                }
            }
            .subscribeOn(schedulers.io())
            .observeOn(schedulers.ui())
    }

}
