/*
 * Directory screen for places, given a title, a type from string resources and an icon name before
 * the base class's onCreate runs.
 */
package bvn.moball01;

import android.os.Bundle;

public class PlacesActivity extends DirectoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLabel(getString(R.string.title_activity_places));
        setType(getString(R.string.places_type));
        setIcon("icon_place");
        super.onCreate(savedInstanceState);
    }

}
