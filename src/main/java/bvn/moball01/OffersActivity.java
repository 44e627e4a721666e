/*
 * Directory screen for offers, given a title, a type from string resources and an icon name before
 * the base class's onCreate runs.
 */
package bvn.moball01;

import android.os.Bundle;

public class OffersActivity extends DirectoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLabel(getString(R.string.title_activity_offers));
        setType(getString(R.string.offers_type));
        setIcon("icon_offer");
        super.onCreate(savedInstanceState);
    }

}
