/*
 * Supplies spinner rows whose text colour follows the saved theme, reading the preference each
 * time a row is drawn.
 */
package com.lanrevio.hashgenerator;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<String> {
    private Activity context = null;
    private ArrayList<String> arr = null;
    private int res;

    public SpinnerAdapter(Activity context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);

        this.context = context;
        this.arr = objects;
        this.res = resource;
    }

    @Override
    @NonNull
    public View getView(int pos, View v, @NonNull ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates the layout only otherwise.
        if (v == null) {
            v = context.getLayoutInflater().inflate(this.res, null);
        }

        TextView tv = v.findViewById(R.id.spinner_item);
        tv.setText(arr.get(pos));

        // Theme 0 gives black text and any other value white, to go with the dark background both
        // fragments draw for theme 1.
        if (MainActivity.mPreferences.getInt("theme", 0) == 0)
            tv.setTextColor(0xff000000);
        else
            tv.setTextColor(0xffffffff);

        return v;
    }
}
