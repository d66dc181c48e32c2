// Stand-in for RxImagePicker's SourcesFrom (library not served here): only the members the app calls.
package com.dalnebex.rximagepicker.entity.sources;

/** Where a picked image comes from. */
public enum SourcesFrom {
    CAMERA,
    GALLERY
}
