/*
 * Shows the upload success screen, with the app logo taken from the stored settings and loaded
 * through the common helper.
 */
package bvn.moball01.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bvn.moball01.R;
import bvn.moball01.datahandler.DatabaseHandler;
import bvn.moball01.helper.CommonHelper;

public class UploadSuccessFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        View v = inflater.inflate(R.layout.upload_success, container, false);
        ImageView img = (ImageView) v.findViewById(R.id.splash_logo);
        // The logo is the file stored under the "IconAppLogo" setting.
        img.setImageDrawable(new CommonHelper(getActivity()).getImageInternal(db.getSetting("IconAppLogo").getValue(), "mainLogo"));

        return v;
    }

}
