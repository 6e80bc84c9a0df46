/*
 * Hashes the text typed into the edit field and shows the digest live, recomputing on every edit
 * and every change of algorithm in the spinner. The work runs synchronously on the UI thread
 * inside updateChanges, with no background thread. Theme colours and the default algorithm come
 * from the preferences MainActivity exposes. They are read once when the view is built and again
 * on each resume.
 */
package com.lanrevio.hashgenerator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.util.ArrayList;
import java.util.Arrays;

public class TextFragment extends Fragment {
    Spinner spinner;
    ImageButton imageButton, imageButton2;
    EditText editText;
    TextView resultTextView;
    int defaultFunction = 0;
    int themeOption = 0;
    ScrollView mainLayout;
    ArrayAdapter<String> adapter;
    SharedPreferences mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text, container, false);
        mainLayout = rootView.findViewById(R.id.fragment_text);
        spinner = rootView.findViewById(R.id.spinner);
        imageButton = rootView.findViewById(R.id.imageButton);
        imageButton2 = rootView.findViewById(R.id.imageButton2);
        editText = rootView.findViewById(R.id.editText1);
        resultTextView = rootView.findViewById(R.id.textView3);

        // Preferences are taken from MainActivity's static field, which must be set before this
        // view is built.
        mPreferences = MainActivity.mPreferences;
        defaultFunction = mPreferences.getInt("function", 0);
        themeOption = mPreferences.getInt("theme", 0);

        // Theme 1 draws light text on a dark background; any other value uses the light scheme.
        if (themeOption == 1) {
            mainLayout.setBackgroundColor(0xff222222);
            editText.setTextColor(0xffffffff);
            resultTextView.setTextColor(0xffffffff);
        }
        else {
            mainLayout.setBackgroundColor(0xfffafafa);
            editText.setTextColor(0xff000000);
            resultTextView.setTextColor(0xff000000);
        }

        // The adapter's item order must match the positions handled in updateChanges, where 0 to 6
        // each name one algorithm.
        adapter = new SpinnerAdapter(getActivity(), R.layout.spinner_item, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.function))));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Starts on the user's default algorithm, which is stored as a spinner position.
        spinner.setSelection(defaultFunction);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field fires onTextChanged, so the result is recomputed for the
                // empty text.
                editText.setText("");
            }
        });
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipBoard(resultTextView.getText());
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateChanges();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateChanges();
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        defaultFunction = mPreferences.getInt("function", 0);
        themeOption = mPreferences.getInt("theme", 0);

        if (themeOption == 1) {
            mainLayout.setBackgroundColor(0xff222222);
            editText.setTextColor(0xffffffff);
            resultTextView.setTextColor(0xffffffff);
        }
        else {
            mainLayout.setBackgroundColor(0xfffafafa);
            editText.setTextColor(0xff000000);
            resultTextView.setTextColor(0xff000000);
        }

        // Setting the adapter again rebuilds the spinner's views so SpinnerAdapter applies the
        // current theme colour. The position is saved first because setAdapter resets the
        // selection.
        int i = spinner.getSelectedItemPosition();
        spinner.setAdapter(adapter);
        spinner.setSelection(i);
        super.onResume();
    }

    /**
     * Copies text to the clipboard under the label "Copy Output" and shows the platform Copy
     * string plus the text as a toast.
     */
    void copyToClipBoard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copy Output", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), getResources().getString(android.R.string.copy) + " " + text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Encodes the text as UTF-8 and hashes it with the algorithm at the spinner position; a
     * position outside 0 to 6 leaves the previous result in place.
     */
    void updateChanges() {
        String input = editText.getText().toString();

        switch (spinner.getSelectedItemPosition()) {
            case 0: {
                // Digest algorithms print as lowercase hex through HashCode.toString.
                resultTextView.setText(Hashing.md5().hashString(input, Charsets.UTF_8).toString());
                break;
            }
            case 1: {
                resultTextView.setText(Hashing.sha1().hashString(input, Charsets.UTF_8).toString());
                break;
            }
            case 2: {
                resultTextView.setText(Hashing.sha256().hashString(input, Charsets.UTF_8).toString());
                break;
            }
            case 3: {
                resultTextView.setText(Hashing.sha384().hashString(input, Charsets.UTF_8).toString());
                break;
            }
            case 4: {
                resultTextView.setText(Hashing.sha512().hashString(input, Charsets.UTF_8).toString());
                break;
            }
            case 5: {
                // CRC32 and Adler-32 give 32-bit values. padToLong turns each into a non-negative
                // long printed in decimal, the same way FileFragment shows them.
                resultTextView.setText(String.valueOf(Hashing.crc32().hashString(input, Charsets.UTF_8).padToLong()));
                break;
            }
            case 6: {
                resultTextView.setText(String.valueOf(Hashing.adler32().hashString(input, Charsets.UTF_8).padToLong()));
                break;
            }
        }
    }
}
