/*
 * Hosts the directory registration fragment and forwards the launching intent's "entryid" string
 * to it in the argument bundle.
 */
package bvn.moball01;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.fragments.RegisterDirectoryFragment;

public class RegisterDirectoryActivity extends TemplateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title reuses the register-event string resource.
        setLABEL_TEXT(getString(R.string.title_activity_register_event));
        super.onCreate(savedInstanceState);

        if (findViewById(R.id.content_placeholder) != null) {
            // On recreation the fragment manager restores the fragment added earlier, so none is
            // added again.
            if (savedInstanceState != null) {
                return;
            }
            RegisterDirectoryFragment registerDirectoryFragment = new RegisterDirectoryFragment();

            //Pass data from the starting intent
            Bundle d = this.getIntent().getExtras();
            Bundle args = new Bundle();

            registerDirectoryFragment.setArguments(args);
            // The launching intent must carry extras, because d is used here without a null check.
            args.putString("entryid", d.getString("entryid"));

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_placeholder, registerDirectoryFragment);
            transaction.commit();

        }

    }
}
