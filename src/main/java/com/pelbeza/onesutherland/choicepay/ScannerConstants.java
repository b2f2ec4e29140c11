/*
 * Process-wide static slots for one selected image bitmap, its extension and a PDF path.
 */
package com.pelbeza.onesutherland.choicepay;

import android.graphics.Bitmap;

public class ScannerConstants {

    public static Bitmap selectedImageBitmap;
    public static String selectedExtension;
    public static String selectedPDFPath;
}
