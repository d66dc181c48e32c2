// Stand-in for RxImagePicker's ConfigProvider (library not served here): only the members the app calls.
package com.dalnebex.rximagepicker.entity;

import android.content.Context;

import com.dalnebex.rximagepicker.entity.sources.SourcesFrom;
import com.dalnebex.rximagepicker.ui.ICustomPickerView;

/**
 * How one pick is made: its source, whether a custom picker view makes it (asFragment), that
 * view, and the screen it starts from. The getters follow Java bean names so that Kotlin reads
 * them as properties (configProvider.asFragment, .sourcesFrom, .pickerView).
 */
public class ConfigProvider {
    private final SourcesFrom sourcesFrom;
    private final boolean asFragment;
    private final ICustomPickerView pickerView;
    private final Context context;

    public ConfigProvider(SourcesFrom sourcesFrom, boolean asFragment,
                          ICustomPickerView pickerView, Context context) {
        this.sourcesFrom = sourcesFrom;
        this.asFragment = asFragment;
        this.pickerView = pickerView;
        this.context = context;
    }

    public SourcesFrom getSourcesFrom() {
        return sourcesFrom;
    }

    public boolean getAsFragment() {
        return asFragment;
    }

    public ICustomPickerView getPickerView() {
        return pickerView;
    }

    /** The screen the pick starts from; the system picker answers to it. */
    public Context getContext() {
        return context;
    }
}
