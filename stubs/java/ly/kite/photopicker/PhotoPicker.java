// Stand-in for Kite's PhotoPicker: picks images with the system's ACTION_GET_CONTENT chooser
// (several at once where the picker allows it) instead of Kite's own gallery screen.
package ly.kite.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

public class PhotoPicker {
    public static void startPhotoPickerForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The photos of a picker result: every item of its ClipData, or else its data Uri.
     */
    public static Photo[] getResultPhotos(Intent data) {
        ClipData clip = data.getClipData();
        if (clip != null) {
            Photo[] photos = new Photo[clip.getItemCount()];
            for (int i = 0; i < photos.length; i++) {
                photos[i] = new Photo(clip.getItemAt(i).getUri());
            }
            return photos;
        }
        return data.getData() != null ? new Photo[]{new Photo(data.getData())} : new Photo[0];
    }
}
