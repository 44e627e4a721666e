package bvn.moball01.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bvn.moball01.R;
import bvn.moball01.datahandler.DatabaseHandler;

public class UploadSuccessFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        View v = inflater.inflate(R.layout.upload_success, container, false);
        ImageView img = (ImageView) v.findViewById(R.id.splash_logo);
        // Looks up the logo drawable by the name stored in the "IconAppLogo" setting, in this
        // app's package. An unknown name gives resource id 0.
        img.setImageResource(getActivity().getResources().getIdentifier(db.getSetting("IconAppLogo").getValue(), "drawable",
                getActivity().getApplicationContext().getPackageName()));

        return v;
    }

}
