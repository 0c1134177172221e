// Stand-in for the droidninja file picker's FilePickerUtils: notifyMediaStore makes a file known to
// the media store.
package droidninja.filepicker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class FilePickerUtils {

    public static void notifyMediaStore(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }
}
