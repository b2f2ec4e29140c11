/*
 * Stand-in for TedBottomPicker (gun0912:tedbottompicker), an image picker: a dialog lists the
 * image files in the public Pictures folder by name, newest first; the one ticked goes to the
 * listener as a file:// Uri when the complete button is pressed.
 */
package gun0912.tedbottompicker;

import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class TedBottomPicker {

    public static Builder with(FragmentActivity activity) {
        return new Builder(activity);
    }

    public static class Builder {

        private final FragmentActivity activity;
        private boolean showTitle = true;
        private String title = "Select Image";
        private String completeButtonText = "Done";
        private String emptySelectionText = "No Select";
        private int checked = -1;

        Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        /** The visible height of the real bottom sheet; the dialog sizes itself. */
        public Builder setPeekHeight(int peekHeight) {
            return this;
        }

        public Builder showTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        /** The dialog offers the existing images only, never the camera. */
        public Builder showCameraTile(boolean showCameraTile) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCompleteButtonText(String completeButtonText) {
            this.completeButtonText = completeButtonText;
            return this;
        }

        /** The text shown when the complete button is pressed with no image ticked. */
        public Builder setEmptySelectionText(String emptySelectionText) {
            this.emptySelectionText = emptySelectionText;
            return this;
        }

        /** Shows the images of the Pictures folder; the ticked one goes to the listener. */
        public void show(final TedBottomSheetDialogFragment.OnImageSelectedListener listener) {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File[] found = folder.listFiles(file -> file.isFile()
                    && file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|webp|gif|bmp)"));
            final File[] images = found == null ? new File[0] : found;
            Arrays.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            String[] names = new String[images.length];
            for (int i = 0; i < images.length; i++) {
                names[i] = images[i].getName();
            }
            checked = -1;
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(names, -1, (d, which) -> checked = which)
                    .setPositiveButton(completeButtonText, (d, which) -> {
                        if (checked < 0) {
                            Toast.makeText(activity, emptySelectionText, Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onImageSelected(Uri.fromFile(images[checked]));
                        }
                    });
            if (showTitle) {
                dialog.setTitle(title);
            }
            dialog.show();
        }
    }
}
