/*
 * Adapts a fixed array of Button views to an AdapterView. Each button itself serves as its row
 * view, and its view id serves as the item id. Positions outside the array give null or -1.
 */
package com.ixritia.mindmusic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

public class ButtonAdapter extends BaseAdapter {

	protected Activity activity;
	protected Button[] buttons;
	
	public ButtonAdapter(Activity act, Button[] buttons) {
		this.activity = act;
		this.buttons = buttons;
	}

	@Override
	public int getCount() {
		return (buttons != null) ? buttons.length : -1;
	}

	@Override
	public Object getItem(int position) {
		return (position >= 0 && position < getCount()) ? buttons[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return (position >= 0 && position < getCount()) ? buttons[position].getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= 0 && position < getCount()) {
			// Each position always shows its own button, even when the list offers a view to reuse.
			return buttons[position];
		}
		
		// Cannot find matching view 
		return null;
	}

}
