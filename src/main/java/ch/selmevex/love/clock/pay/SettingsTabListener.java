package ch.selmevex.love.clock.pay;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

/**
 * Shows its fragment in the settings container while its tab is selected: added the first time,
 * under its class name, attached after, detached when another tab is chosen.
 */
class SettingsTabListener implements ActionBar.TabListener {

	final Activity activity;
	final Fragment fragment;

	SettingsTabListener(Activity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (fragment.isAdded() || fragment.isDetached()) {
			ft.attach(fragment);
		} else {
			ft.add(R.id.settingsContainer, fragment, fragment.getClass().getName());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.detach(fragment);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
