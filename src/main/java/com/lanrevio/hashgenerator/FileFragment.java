/*
 * Hashes a file the user picks, reading it on a background thread, and runs again whenever a new
 * file is picked or the algorithm changes. onActivityResult stores the chosen Uri. updateChanges
 * opens it, wraps the stream in a Guava HashingInputStream for the selected algorithm and starts
 * an UpdatingThread. That thread posts its outcome to the fragment's Handler, which writes the
 * result on the UI thread. Each new run asks the previous thread to stop, and pendingRuns keeps
 * the progress bar shown until every started run has reported back.
 */
package com.lanrevio.hashgenerator;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.hash.HashingInputStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class FileFragment extends Fragment {
    static int SELECT_FILE = 0;
    Button button;
    Spinner spinner;
    ImageButton imageButton;
    TextView fileTextView;
    TextView resultTextView;
    ProgressBar progressBar;
    /**
     * Set by onActivityResult and reopened by every updateChanges call, so changing the algorithm
     * reads the same file again from the start.
     */
    Uri uri;
    Handler handler;
    int defaultFunction = 0;
    int themeOption = 0;
    /**
     * Counts runs that have started but not finished; the progress bar hides only at zero.
     * Example: pick a file (1), then change the algorithm before it finishes (2). The stopped
     * thread posts 0 (back to 1, bar stays), then the new thread posts its hash (0, bar hides).
     */
    int pendingRuns = 0;
    ScrollView mainLayout;
    ArrayAdapter<String> adapter;
    SharedPreferences mPreferences;
    UpdatingThread previousThread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file, container, false);
        mainLayout = rootView.findViewById(R.id.fragment_file);
        button = rootView.findViewById(R.id.button);
        spinner = rootView.findViewById(R.id.spinner);
        imageButton = rootView.findViewById(R.id.imageButton);
        fileTextView = rootView.findViewById(R.id.textView);
        resultTextView = rootView.findViewById(R.id.textView4);
        progressBar = rootView.findViewById(R.id.progressBar);

        mPreferences = MainActivity.mPreferences;
        defaultFunction = mPreferences.getInt("function", 0);
        themeOption = mPreferences.getInt("theme", 0);

        // Theme value 1 selects dark colours; any other value, including the default 0, selects
        // light ones.
        if (themeOption == 1) {
            mainLayout.setBackgroundColor(0xff222222);
            fileTextView.setTextColor(0xffffffff);
            resultTextView.setTextColor(0xffffffff);
        }
        else {
            mainLayout.setBackgroundColor(0xfffafafa);
            fileTextView.setTextColor(0xff000000);
            resultTextView.setTextColor(0xff000000);
        }

        // Spinner positions index R.array.function, and updateChanges maps positions 0 to 6 to
        // algorithms in the same order, so the array and the switch must stay aligned.
        adapter = new SpinnerAdapter(getActivity(), R.layout.spinner_item, new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.function))));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(defaultFunction);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipBoard(resultTextView.getText());
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The count goes up before starting so the handler's later decrement balances it.
                // On failure no thread will post a message, so the catch undoes the increment
                // itself.
                ++pendingRuns;
                progressBar.setVisibility(View.VISIBLE);

                try {
                    updateChanges();
                } catch (Exception e) {
                    e.printStackTrace();
                    resultTextView.setText("");
                    --pendingRuns;

                    if (pendingRuns <= 0)
                        progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent().setType("*/*").setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_file)), SELECT_FILE);
            }
        });
        // Created on the UI thread in onCreateView, so handleMessage runs there and may touch
        // views that UpdatingThread must not.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what -1 is a read error, 1 a hash shown as hex, and 2 a 32-bit checksum shown as
                // a decimal long. 0 comes from a stopped thread and only lowers the count.
                if (msg.what == -1) {
                    resultTextView.setText("");
                    Toast.makeText(getContext(), "Error reading file!", Toast.LENGTH_LONG).show();
                }
                else if (msg.what == 1 || msg.what == 2) {
                    HashCode hashCode = (HashCode)msg.obj;
                    // padToLong turns the checksum bytes into a non-negative long, so CRC32 and
                    // Adler-32 print as plain numbers instead of hex.
                    resultTextView.setText(msg.what == 1 ? hashCode.toString() : String.valueOf(hashCode.padToLong()));
                }
                --pendingRuns;

                if (pendingRuns <= 0)
                    progressBar.setVisibility(View.GONE);
            }
        };

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, another request code or missing data leaves the current file and
        // result untouched.
        if (requestCode != SELECT_FILE || resultCode != Activity.RESULT_OK || data == null)
            return;

        uri = data.getData();
        fileTextView.setText(getResources().getString(R.string.file_name) + " " + getFileName(uri));
        ++pendingRuns;
        progressBar.setVisibility(View.VISIBLE);

        try {
            updateChanges();
        } catch (Exception e) {
            resultTextView.setText("");
            Toast.makeText(getContext(), "Cannot open file", Toast.LENGTH_LONG).show();
            --pendingRuns;

            if (pendingRuns <= 0)
                progressBar.setVisibility(View.GONE);

            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Re-reads theme and default function on each resume so new preference values apply when
        // the fragment is shown again.
        defaultFunction = mPreferences.getInt("function", 0);
        themeOption = mPreferences.getInt("theme", 0);

        if (themeOption == 1) {
            mainLayout.setBackgroundColor(0xff222222);
            fileTextView.setTextColor(0xffffffff);
            resultTextView.setTextColor(0xffffffff);
        }
        else {
            mainLayout.setBackgroundColor(0xfffafafa);
            fileTextView.setTextColor(0xff000000);
            resultTextView.setTextColor(0xff000000);
        }

        // Setting the same adapter again makes the spinner rebuild its views, so SpinnerAdapter
        // applies the current theme colour. The position is saved first because setAdapter resets
        // the selection.
        int i = spinner.getSelectedItemPosition();
        spinner.setAdapter(adapter);
        spinner.setSelection(i);
        super.onResume();
    }

    /**
     * Puts text on the system clipboard under the label "Copy Output" and confirms with a toast of
     * the platform's Copy string followed by the text.
     */
    void copyToClipBoard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copy Output", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), getResources().getString(android.R.string.copy) + " " + text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Prefers the provider's display name for content Uris and falls back to the last path
     * segment. For example, the path /storage/docs/report.pdf yields report.pdf, and a path with
     * no slash is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Opens a fresh stream on uri for each run and starts a new UpdatingThread. If opening throws,
     * no thread starts and the previous one keeps running.
     */
    void updateChanges() throws Exception {
        InputStream iStream = getContext().getContentResolver().openInputStream(uri);
        boolean padToLong = false;
        HashingInputStream his = new HashingInputStream(Hashing.md5(), iStream); // md5 unless the selected function replaces it

        // Positions 5 and 6 are 32-bit checksums and set padToLong so the handler prints a decimal
        // number; a position outside 0 to 6 keeps the MD5 stream.
        switch (spinner.getSelectedItemPosition()) {
            case 0: {
                his = new HashingInputStream(Hashing.md5(), iStream);
                break;
            }
            case 1: {
                his = new HashingInputStream(Hashing.sha1(), iStream);
                break;
            }
            case 2: {
                his = new HashingInputStream(Hashing.sha256(), iStream);
                break;
            }
            case 3: {
                his = new HashingInputStream(Hashing.sha384(), iStream);
                break;
            }
            case 4: {
                his = new HashingInputStream(Hashing.sha512(), iStream);
                break;
            }
            case 5: {
                his = new HashingInputStream(Hashing.crc32(), iStream);
                padToLong = true;
                break;
            }
            case 6: {
                his = new HashingInputStream(Hashing.adler32(), iStream);
                padToLong = true;
                break;
            }
        }
        // Stopping the old thread makes it post message 0 instead of a hash, so its count is
        // balanced without overwriting the newer result.
        if (previousThread != null)
            previousThread.quit();
        UpdatingThread runningThread = new UpdatingThread(his, handler, padToLong);
        runningThread.start();
        previousThread = runningThread;
    }
}
