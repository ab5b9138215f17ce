/*
 * Shows the WhatsNewText string in a TextView made in code, with no layout inflated, as the
 * fragment's whole view.
 */
package ch.selmevex.love.clock.pay;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tells what this version brings.
 */
public class WhatsNewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setText(R.string.WhatsNewText);
		return text;
	}
}
