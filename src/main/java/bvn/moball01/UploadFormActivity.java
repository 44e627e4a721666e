/*
 * Hosts the upload form for a URI and type passed in the intent. When the form reports success, a
 * success fragment replaces it, and SendActivity is started on the next back-stack change.
 */
package bvn.moball01;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import bvn.moball01.fragments.UploadFormFragment;
import bvn.moball01.fragments.UploadSuccessFragment;

public class UploadFormActivity extends TemplateActivity implements UploadFormFragment.OnUploadSuccessListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLABEL_TEXT(getString(R.string.title_activity_send));
        super.onCreate(savedInstanceState);

        // Read before the recreation check, but used only when the form is first added.
        Uri selectedUri = getIntent().getParcelableExtra(UploadFormFragment.URI);
        String type = getIntent().getStringExtra(UploadFormFragment.TYPE);

        if (findViewById(R.id.content_placeholder) != null) {
            if (savedInstanceState != null) {
                return;
            }
            UploadFormFragment uploadForm = new UploadFormFragment();
            Bundle b = new Bundle();
            b.putParcelable(UploadFormFragment.URI, selectedUri);
            b.putString(UploadFormFragment.TYPE, type);
            uploadForm.setArguments(b);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_placeholder, uploadForm);
            transaction.commit();
        }

    }

    /**
     * UploadFormFragment calls this back on success. The form is replaced with
     * UploadSuccessFragment. The listener registered here starts SendActivity whenever the
     * fragment manager's back stack changes. That intent carries no extras, so SendActivity gets
     * no title and keeps its plain back behaviour.
     */
    @Override
    public void onUploadSuccessSelected() {
        UploadSuccessFragment uploadSuccess = new UploadSuccessFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final Intent sendActivity = new Intent(this, SendActivity.class);
        transaction.replace(R.id.content_placeholder, uploadSuccess);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                UploadFormActivity.this.startActivity(sendActivity);
            }
        });
        transaction.commit();
    }
}
