package bvn.moball01.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of the login field spinner. The last item is the field's label: the spinner shows it
 * while nothing is chosen, and the dropdown leaves it out.
 */
public class LoginSpinnerAdapter extends ArrayAdapter<String> {

	public LoginSpinnerAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public int getCount() {
		// hide the trailing label from the dropdown
		return super.getCount() - 1;
	}
}
