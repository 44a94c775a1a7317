// Stand-in for GalleryFinal (cn.finalteam; not served): the picker opens the system image picker
// and hands the chosen photos back through GalleryFinal.OnHandlerResultCallback.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.widget.ImageView;

public class GFImageView extends ImageView {
    public GFImageView(Context context) {
        super(context);
    }
}
