/*
 * Shows one news item. The screen title is set before the base setup runs. A detail fragment is
 * then built from the launching intent's RSSItem and list position and placed in the content area.
 */
package bvn.moball01;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.datahandler.RSSItem;
import bvn.moball01.fragments.NewsDetailFragment;

public class NewsDetailsActivity extends TemplateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLABEL_TEXT(getString(R.string.title_activity_news));
        super.onCreate(savedInstanceState);

        if (findViewById(R.id.content_placeholder) != null) {
            // On recreation the fragment manager brings back the fragment added earlier, so adding
            // another here would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }
            NewsDetailFragment newsDetailFragment = new NewsDetailFragment();

            //Pass data from the starting intent
            Bundle b = this.getIntent().getExtras();
            // Without extras no fragment is added, and the content area stays empty.
            if (b != null) {
                RSSItem rssItem = (RSSItem) b.getSerializable("rssItem"); // Get RSSItem
                // getInt yields 0 when "position" is absent.
                Integer position = b.getInt("position");

                //Set bundle for fragment
                Bundle args = new Bundle();

                //Set position to args
                args.putInt(NewsDetailFragment.ARG_POSITION, position);
                newsDetailFragment.setArguments(args);

                //Set RSSItem to FragmentDetail
                newsDetailFragment.setRssItem(rssItem);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content_placeholder, newsDetailFragment);
                transaction.commit();

            }

        }
    }
}
