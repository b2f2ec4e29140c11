/*
 * Stand-in for TedBottomPicker's picker sheet (gun0912:tedbottompicker): only its listener, which
 * TedBottomPicker.Builder.show hands the chosen image to.
 */
package gun0912.tedbottompicker;

import android.net.Uri;

public class TedBottomSheetDialogFragment {

    public interface OnImageSelectedListener {
        /** Gets the chosen image as a file:// Uri. */
        void onImageSelected(Uri uri);
    }
}
