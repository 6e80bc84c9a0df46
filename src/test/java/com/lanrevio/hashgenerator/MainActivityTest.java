/*
 * Drives MainActivity and SettingsActivity under Robolectric and checks, through the views alone,
 * that typed text is hashed, picked files are hashed and rehashed, errors are toasted, and
 * settings change theme and default function. setUp calls start(), which builds the activity,
 * drains the main looper and caches both pager screens' root views for the helpers. Helpers type
 * text, choose spinner positions, answer the file chooser with a faked result, and wait for the
 * file worker before draining the looper again.
 */
package com.lanrevio.hashgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tests expect MD5_ABC for "abc" from the default function, and SHA256_ABC after position
     * 2 is selected.
     */
    static final String MD5_ABC = "900150983cd24fb0d6963f7d28e17f72";
    static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    /**
     * Each test gets a fresh folder, so fileWith can create data.txt again in every test, but only
     * once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ActivityController<MainActivity> controller;
    MainActivity activity;
    View text;
    View file;

    @Before
    public void setUp() {
        start();
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drains queued main-thread work so the pager's fragments have views before screen() looks
        // them up.
        idle();
        text = screen(TextFragment.class).getView();
        file = screen(FileFragment.class).getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Fragment> T screen(Class<T> type) {
        // With two pages both fragments are created at once, so either type can be found whichever
        // page is current.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError(type + " is not shown");
    }

    static String shown(View root, int id) {
        return ((TextView)root.findViewById(id)).getText().toString();
    }

    /**
     * The same spinner id exists on both screens, so root decides which one is set. Idling
     * afterwards lets the queued selection callback run.
     */
    static void select(View root, int position) {
        ((Spinner)root.findViewById(R.id.spinner)).setSelection(position);
        idle();
    }

    void type(String s) {
        ((TextView)text.findViewById(R.id.editText1)).setText(s);
    }

    /** Clicks the file button and answers the chooser; then waits for the worker, if any. */
    Intent pick(int resultCode, Uri uri) throws InterruptedException {
        file.findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // A null uri sends no data Intent, which is how a cancelled chooser answers.
        shadowOf(activity).receiveResult(chooser, resultCode, uri == null ? null : new Intent().setData(uri));
        finishRun();
        return chooser;
    }

    void finishRun() throws InterruptedException {
        // previousThread is null until a file run has started. Joining first makes the worker's
        // main-thread updates ready for idle() to apply.
        UpdatingThread worker = screen(FileFragment.class).previousThread;
        if (worker != null)
            worker.join();
        idle();
    }

    /**
     * The file is always named data.txt, which the file-name assertions expect.
     */
    Uri fileWith(String content) throws IOException {
        File f = tmp.newFile("data.txt");
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return Uri.fromFile(f);
    }

    @Test
    public void startShowsTextAndFileScreens() {
        assertNotNull(MainActivity.mPreferences);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertSame(pager, text.getParent());
        assertSame(pager, file.getParent());
        pager.setCurrentItem(1);
        assertEquals("File", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void typedTextIsHashedWithTheSelectedFunction() {
        type("abc");
        assertEquals(MD5_ABC, shown(text, R.id.textView3));
        type("a");
        select(text, 5);
        // CRC32 of "a" is 0xe8b7be43: shown unsigned.
        assertEquals("3904355907", shown(text, R.id.textView3));
    }

    @Test
    public void clearEmptiesTheFieldAndShowsTheEmptyDigest() {
        type("abc");
        // The clear button should leave the digest of empty input under the default function.
        text.findViewById(R.id.imageButton).performClick();
        assertEquals("", shown(text, R.id.editText1));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", shown(text, R.id.textView3));
    }

    @Test
    public void copyPutsTheResultOnTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
        type("abc");
        text.findViewById(R.id.imageButton2).performClick();
        assertEquals(MD5_ABC, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast is the platform "copy" string, a space, then the copied value.
        assertEquals(activity.getString(android.R.string.copy) + " " + MD5_ABC, ShadowToast.getTextOfLatestToast());

        ((TextView)file.findViewById(R.id.textView4)).setText(SHA256_ABC);
        // No file was picked; the copy button copies whatever the result label shows.
        file.findViewById(R.id.imageButton).performClick();
        assertEquals(SHA256_ABC, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pickedFileIsHashedAndRehashedOnAFunctionChange() throws Exception {
        Intent chooser = pick(Activity.RESULT_OK, fileWith("abc"));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent request = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("*/*", request.getType());
        assertEquals(activity.getString(R.string.select_file), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());

        assertEquals(activity.getString(R.string.file_name) + " data.txt", shown(file, R.id.textView));
        assertEquals(MD5_ABC, shown(file, R.id.textView4));
        assertEquals(View.GONE, file.findViewById(R.id.progressBar).getVisibility());

        // Changing the function starts a new run on the same file, so it must be waited for again.
        select(file, 2);
        finishRun();
        assertEquals(SHA256_ABC, shown(file, R.id.textView4));
        assertEquals(View.GONE, file.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void fileMistakesAreReported() throws Exception {
        // With no file chosen, a function change leaves the result empty and the progress bar
        // hidden.
        select(file, 1);
        assertEquals("", shown(file, R.id.textView4));
        assertEquals(View.GONE, file.findViewById(R.id.progressBar).getVisibility());

        pick(Activity.RESULT_OK, fileWith("abc"));
        // A cancelled pick keeps the earlier file and its result, computed with the function
        // selected at position 1.
        pick(Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.file_name) + " data.txt", shown(file, R.id.textView));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", shown(file, R.id.textView4));

        // The path does not exist, which should give the open error rather than the read error.
        pick(Activity.RESULT_OK, Uri.fromFile(new File(tmp.getRoot(), "missing")));
        assertEquals("Cannot open file", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown(file, R.id.textView4));

        Uri broken = Uri.parse("content://test/broken");
        // This stream opens but throws on its first read, which exercises the read-error toast.
        shadowOf(activity.getContentResolver()).registerInputStream(broken, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        pick(Activity.RESULT_OK, broken);
        assertEquals("Error reading file!", ShadowToast.getTextOfLatestToast());
        assertEquals("", shown(file, R.id.textView4));
        assertEquals(View.GONE, file.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void settingsSetTheThemeAndTheDefaultFunction() {
        MenuItem item = shadowOf(activity).getOptionsMenu().getItem(0);
        assertEquals(activity.getString(R.string.settings), item.getTitle().toString());
        shadowOf(activity).clickMenuItem(item.getItemId());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Stops the main activity as it would be when the settings screen covers it.
        controller.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((Spinner)settings.findViewById(R.id.theme)).setSelection(1);
        ((Spinner)settings.findViewById(R.id.function)).setSelection(2);
        // Lets both spinner callbacks run so the theme and function positions are written before
        // finishing.
        idle();
        settings.finish();
        // Restarting the main activity should apply the theme stored at position 1 to the text
        // screen.
        controller.restart().resume();
        assertEquals(0xff222222, ((ColorDrawable)text.getBackground()).getColor());
        assertEquals(0xffffffff, ((TextView)text.findViewById(R.id.editText1)).getCurrentTextColor());

        // A new MainActivity is built, so its text screen starts with the default function stored
        // at position 2.
        start();
        type("abc");
        assertEquals(SHA256_ABC, shown(text, R.id.textView3));
    }
}
