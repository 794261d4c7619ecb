package com.solberel.stone.jean.poweredit;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down list of options, each with its icon at the left. Picking one sets the label to it,
 * passes its index to the ValueListener and closes the list.
 */
class StylePickerDialog implements AdapterView.OnItemClickListener
{
	private PopupWindow popup;

	private TextView label;

	private String[] options;

	private ValueListener listener;

	/**
	 * options and icons go to IconListAdapter together; selectedIndex is an index into options.
	 */
	StylePickerDialog(EditActivity host, int selectedIndex, TextView label, String[] options,
			Integer[] icons)
	{
		ListView list = new ListView(host);

		this.label = label;
		this.options = options;
		list.setAdapter(new IconListAdapter(host, options, icons));
		list.setOnItemClickListener(this);
		// Scrolls the list to the current option.
		list.setSelection(selectedIndex);
		// The final true makes the popup focusable.
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a background set, a touch outside the list closes it.
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(host.getResources().getColor(
				R.color.dropdown_background)));
	}

	void setValueListener(ValueListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Shows the list below the anchor, as wide as the anchor.
	 */
	void showAt(View anchor)
	{
		popup.setWidth(anchor.getWidth());
		popup.showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		// No listener updates the label, so the picker sets it here.
		label.setText(options[index]);
		// setValueListener must be called before any item is picked.
		listener.onValueChanged(index);
		popup.dismiss();
	}
}
