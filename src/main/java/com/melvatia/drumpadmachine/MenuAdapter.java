package com.melvatia.drumpadmachine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A side menu list: each entry's keys are bound to the item layout's views, the selected entry is
 * highlighted, and in the more-apps list (menu mode 6, as the last argument names the list's
 * menu) each entry has the store package it opens.
 */
class MenuAdapter extends SimpleAdapter {
    private final List<String> links = new ArrayList<>();
    private int selection = -1;

    MenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, byte mode) {
        super(context, data, resource, from, to);
    }

    void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    void addLink(String packageName) {
        links.add(packageName);
    }

    String getLink(int position) {
        return links.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(position == selection ? Color.DKGRAY : Color.TRANSPARENT);
        return view;
    }
}
