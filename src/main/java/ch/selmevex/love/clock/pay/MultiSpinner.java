/*
 * Replaces the spinner's usual drop-down with a multi-choice dialog over the labels passed to
 * setItems, and writes each check straight into the caller's boolean array. setItems must run
 * before the first click, because performClick, countSelected and updateDisplay all read items and
 * selected. Checks change the array as they happen. When the dialog is cancelled, the label is
 * rebuilt and the listener receives the array. The adapter always holds one string: the
 * comma-joined labels of the selected items, or the default text when every item is checked.
 */
package ch.selmevex.love.clock.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.List;

/* This class defines a SPINNER like a "MultiSelector" with a OnCancelListener and and OnMuliChoiceClick Listener to manage user dialog. 
 * Used to let the user select which date formats to display.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener {

	// keep track of the items to be shown as label and values
	private List items;
	private DateFormatListener listener;

	// keep trak of the selected data
	private boolean[] selected;
	/**
	 * Label shown when no item is left unchecked.
	 */
	private String defaultText;

	// define the constructors
	public MultiSpinner(Context context) {
		super(context);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// define the methods to be called when an item is selected
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the index of the clicked row, and the same index is used for items and
		// selected.
		if (isChecked) {
			// the item was selected
			selected[which] = true;
		} else {
			// the item was deselected, if this was the last selected, notify it to the user
			selected[which] = false;
			// Only a warning: the last item still becomes unchecked, and the empty selection is
			// kept.
			if (countSelected() == 0) {
				Toast.makeText(getContext(), this.getContext().getString(R.string.preferencesNotAnyDateformatsSelecetd), Toast.LENGTH_LONG).show();
			}
		}
	}

	/*
	 * When the dialog gets closed, the spinner text is updated and the listener is notified of the selection
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

		// update the string displayed on the spinner
		updateDisplay();
		// actualize the selection on the listener
		listener.onDateFormatsChanged(selected);

	}

	// opens the multi choice dialog, it is not closed on a selection to give the user the possibility to select multiple values
	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		if (items == null) {
			Log.d("MultiSpinner", "Why our items are NULL???");
		}

		// Passing selected as the checked states opens the dialog with the current choices. This
		// spinner is the click listener, so each toggle arrives in onClick.
		builder.setMultiChoiceItems((CharSequence[]) items.toArray(new CharSequence[items.size()]), selected, MultiSpinner.this);

		// set Ok button label and listeners
		builder.setPositiveButton(R.string.ok, new MultiChoiceOkListener(this));

		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	/**
	 * Counts over items.size(), not over the length of selected.
	 */
	private int countSelected() {
		int count = 0;
		for (int i = 0; i < items.size(); i++)
			if (selected[i])
				count++;
		return count;
	}

	private void updateDisplay() {

		// iterate over the selection adding the value of selected items
		boolean emptySelection = false;

		StringBuffer spinnerString = new StringBuffer();

		for (int i = 0; i < items.size(); i++) {
			if (selected[i]) {
				spinnerString.append(items.get(i));
				spinnerString.append(", ");
			} else {
				emptySelection = true;
			}
		}

		String spinnerText;
		if (emptySelection) {
			// some items are not selected, display the selected values in the Spinner
			spinnerText = spinnerString.toString();
			// Removes the trailing separator, so for items A, B, C with only B unchecked the
			// buffer "A, C, " becomes "A, C". With nothing selected the buffer is empty, is not
			// trimmed, and the label is blank.
			if (spinnerText.length() > 2)
				spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
		} else {
			// all items are selected, default value will be used
			spinnerText = defaultText;
		}

		// A one-element adapter, so the closed spinner shows only the summary text.
		ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, new String[] { spinnerText });
		setAdapter(adapter);

	}

	/**
	 * Keeps the references as given and renders the label at once.
	 */
	public void setItems(List items, String allText, DateFormatListener listener, boolean[] selected) {
		this.items = items;
		this.defaultText = allText;
		this.listener = listener;
		this.selected = selected;

		updateDisplay();

	}

	public boolean[] getSelectedList() {
		return selected;
	}

}
