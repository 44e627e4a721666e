/*
 * Content screen for photos, given a title, the literal type "photos" and an icon name before the
 * base onCreate runs.
 */
package bvn.moball01;

import android.os.Bundle;

public class PhotosActivity extends ContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLabel(getString(R.string.title_activity_photos));
        setType("photos");
        setIcon("icon_photo");
        super.onCreate(savedInstanceState);
    }

}
