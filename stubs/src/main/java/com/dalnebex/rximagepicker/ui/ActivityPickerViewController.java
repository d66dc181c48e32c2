// Stand-in for RxImagePicker's ActivityPickerViewController (library not served here): only the members the app calls.
package com.dalnebex.rximagepicker.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.dalnebex.rximagepicker.entity.ConfigProvider;
import com.dalnebex.rximagepicker.entity.Result;
import com.dalnebex.rximagepicker.entity.sources.SourcesFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Picks with the device's own gallery or camera: a small headless (framework) fragment, added
 * to the picking screen (any Activity), starts the system picker and hands back the Uri it
 * answers with. A cancelled pick completes without a result. No activity of its own is needed.
 */
public final class ActivityPickerViewController implements ICustomPickerView {
    private static final String TAG = "ActivityPickerViewController";
    private static final ActivityPickerViewController INSTANCE = new ActivityPickerViewController();

    private volatile ConfigProvider configProvider;

    private ActivityPickerViewController() {
    }

    public static ActivityPickerViewController getInstance() {
        return INSTANCE;
    }

    /** Sets up the pick that the next pickImage() makes. */
    public void display(ConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    /**
     * Makes the pick set up by the last display() call, once per subscription. The system
     * picker is started on the main thread, and the result is emitted there.
     */
    @Override
    public Observable<Result> pickImage() {
        final ConfigProvider config = configProvider;
        return Observable.<Result>create(emitter -> start(config, emitter))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private static void start(ConfigProvider config, ObservableEmitter<Result> emitter) {
        if (config == null) {
            emitter.onError(new IllegalStateException("No pick is set up: call display() first"));
            return;
        }
        if (!(config.getContext() instanceof Activity)) {
            emitter.onError(new IllegalArgumentException("A pick starts from an Activity"));
            return;
        }
        Activity activity = (Activity) config.getContext();
        if (activity.isFinishing()) {
            emitter.onComplete();
            return;
        }
        PickerFragment fragment = new PickerFragment();
        fragment.source = config.getSourcesFrom();
        fragment.emitter = emitter;
        activity.getFragmentManager().beginTransaction()
                .add(fragment, TAG)
                .commitNowAllowingStateLoss();
    }

    /** Starts the system picker when added, and removes itself once it has the answer. */
    public static final class PickerFragment extends Fragment {
        private static final int REQUEST_PICK = 0x5a17;

        SourcesFrom source;
        ObservableEmitter<Result> emitter;
        private Uri cameraOutput;
        private boolean launched;

        public PickerFragment() {
            // Kept across configuration changes (e.g. rotation while the camera is open), so the
            // answer still reaches the emitter.
            setRetainInstance(true);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (emitter == null) {
                // Recreated by the system with nobody waiting for an answer.
                remove();
                return;
            }
            if (!launched) {
                launched = true;
                launch();
            }
        }

        private void launch() {
            if (source == SourcesFrom.CAMERA) {
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraOutput = newCameraOutput(getActivity());
                if (cameraOutput != null) {
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
                    capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (!tryStart(capture)) {
                    deleteCameraOutput();
                    finish(null);
                }
                return;
            }
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (tryStart(pick)) {
                return;
            }
            Intent getContent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            if (!tryStart(getContent)) {
                finish(null);
            }
        }

        private boolean tryStart(Intent intent) {
            try {
                startActivityForResult(intent, REQUEST_PICK);
                return true;
            } catch (ActivityNotFoundException | SecurityException e) {
                // No app answers, or the camera permission was not granted.
                Log.w(TAG, "Could not start " + intent.getAction(), e);
                return false;
            }
        }

        /**
         * A new MediaStore image for the camera to write into; null where the app may not
         * write one (then the camera's thumbnail is kept instead).
         */
        private static Uri newCameraOutput(Context context) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            try {
                return context.getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                return null;
            }
        }

        private void deleteCameraOutput() {
            if (cameraOutput == null || getContext() == null) {
                return;
            }
            try {
                getContext().getContentResolver().delete(cameraOutput, null, null);
            } catch (RuntimeException e) {
                // Nothing more to tidy up.
            }
            cameraOutput = null;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_PICK) {
                return;
            }
            Uri picked = null;
            if (resultCode == Activity.RESULT_OK) {
                if (source == SourcesFrom.CAMERA) {
                    picked = cameraOutput != null ? cameraOutput : saveThumbnail(data);
                } else if (data != null) {
                    picked = data.getData();
                }
            } else {
                deleteCameraOutput();
            }
            finish(picked);
        }

        /** Keeps the camera's thumbnail as a JPEG in the cache folder; null if there is none. */
        private Uri saveThumbnail(Intent data) {
            Bitmap thumbnail = data == null ? null : (Bitmap) data.getParcelableExtra("data");
            if (thumbnail == null || getContext() == null) {
                return null;
            }
            File folder = new File(getContext().getCacheDir(), "rximagepicker");
            File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);
                return Uri.fromFile(file);
            } catch (IOException e) {
                return null;
            }
        }

        private void finish(Uri picked) {
            ObservableEmitter<Result> target = emitter;
            emitter = null;
            if (target != null && !target.isDisposed()) {
                if (picked != null) {
                    target.onNext(new Result(picked));
                }
                target.onComplete();
            }
            remove();
        }

        private void remove() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The picking screen is gone for good: the pick ends without a result.
            ObservableEmitter<Result> target = emitter;
            emitter = null;
            if (target != null && !target.isDisposed()) {
                target.onComplete();
            }
        }
    }
}
