/*
 * Adapts a list of BillEntryComponent items for a spinner-style widget, showing each item's
 * componentName in black in both the closed view and the drop-down rows. It keeps the list it was
 * given and answers counts and items from it, while ArrayAdapter supplies the row views.
 */
package com.pelbeza.onesutherland.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelbeza.onesutherland.model.BillEntryComponent;

import java.util.ArrayList;

public class BillEntryComponentAdapter extends ArrayAdapter<BillEntryComponent> {
    private Context context;
    private ArrayList<BillEntryComponent> values;

    public BillEntryComponentAdapter(Context context, int textViewResourceId,
                                     ArrayList<BillEntryComponent> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public BillEntryComponent getItem(int position) {
        return values.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row from the given resource, so the cast requires
        // that resource to be a TextView. The text is then replaced with componentName instead of
        // the item's toString().
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position).componentName);

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position).componentName);

        return label;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
