package ch.selmevex.love.clock.pay;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Shows a fragment of the given class in the activity's content while its tab is selected. The
 * fragment is made once under the tag, or taken back from the fragment manager after the activity
 * is recreated.
 */
class FragmentTabListener<T extends Fragment> implements ActionBar.TabListener {

	private final Activity activity;
	private final String tag;
	private final Class<T> fragmentClass;
	private Fragment fragment;

	FragmentTabListener(Activity activity, String tag, Class<T> fragmentClass) {
		this.activity = activity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (fragment == null) {
			fragment = activity.getFragmentManager().findFragmentByTag(tag);
		}
		if (fragment == null) {
			fragment = Fragment.instantiate(activity, fragmentClass.getName());
			ft.add(android.R.id.content, fragment, tag);
		} else {
			ft.attach(fragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (fragment != null) {
			ft.detach(fragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
