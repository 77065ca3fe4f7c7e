/*
 * Lists saved notes from the Note content provider in a ListView and lets the user add, open, edit
 * or delete them. onCreate sets edge-to-edge window flags and starts an AdView that stays hidden
 * until an ad loads. It then fills in the header buttons, defaults the intent's data to
 * Note.CONTENT_URI and queries that URI into a SimpleCursorAdapterNotesList. Tapping a row opens
 * NotesView. A long press builds a context menu whose edit and delete items act on the row's _id
 * appended to the same URI. The query, the context menu and the item handlers all read the intent
 * data set in onCreate, so it must be set before they run.
 */
package com.dortalin.android.pillreminder.free;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dortalin.android.pillreminder.free.adapter.SimpleCursorAdapterNotesList;
import com.dortalin.android.pillreminder.free.add.AddNotes;
import com.dortalin.android.pillreminder.free.db.Note;

public class NotesList extends AppCompatActivity {
    /**
     * Base context captured in onCreate; the add button uses it to start AddNotes.
     */
    Context context;
    private ListView listView;
    AdView mAdView;

    /**
     * Columns read from the provider. _id is included because cursor adapters need it, and the row
     * ids passed to the click and menu handlers come from it.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            Note.DATE,
            Note.NOTE,
            Note.CREATED_DATE
    };
    private SimpleCursorAdapter adapter;
    Button addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            EdgeToEdge.enable(this);
        } catch (Exception e) {
        }
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        // The completion callback is empty, and ad loading below does not wait for it.
        MobileAds.initialize(getBaseContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        try {
            mAdView = findViewById(R.id.adView);
            // The ad view starts hidden and is shown only from onAdLoaded, so a failed or slow
            // request leaves no empty ad space. Any exception while setting up ads is printed, and
            // the rest of onCreate still runs.
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    mAdView.setVisibility(View.VISIBLE);
                }

                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.

                    mAdView.setVisibility(View.GONE);
                }

            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView title = findViewById(R.id.title);
        Utils.setTitleFont(title, getBaseContext());
        title.setText(R.string.notes);

        context = getBaseContext();
        Intent intent = getIntent();
        // Without data the activity falls back to Note.CONTENT_URI, and every later query and note
        // URI in this class is built from getIntent().getData().
        if (intent.getData() == null) {
            intent.setData(Note.CONTENT_URI);
        }

        Button back = findViewById(R.id.back);
        back.setBackgroundResource(R.drawable.back_bg);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();
            }
        });
        Button icon1 = findViewById(R.id.icon1);
        // The left header slot is hidden; the right slot becomes the add button.
        icon1.setVisibility(View.GONE);
        addButton = findViewById(R.id.icon2);
        addButton.setBackgroundResource(R.drawable.add_bg);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddNotes.class);
                startActivity(intent);
            }
        });
        listView = findViewById(android.R.id.list);
        // Registers this activity for long-press menus, which routes them to onCreateContextMenu
        // below.
        listView.setOnCreateContextMenuListener(this);
        // managedQuery ties the cursor to the activity's lifecycle; rows come back in
        // Note.DEFAULT_SORT_ORDER.
        Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null, Note.DEFAULT_SORT_ORDER);
        String[] dataColumns = {Note.NOTE, Note.CREATED_DATE};
        // The note text goes to text1 and its creation date to text2, paired by index with
        // dataColumns.
        int[] viewIDs = {android.R.id.text1, android.R.id.text2};
        adapter = new SimpleCursorAdapterNotesList(this, R.layout.list, cursor, dataColumns, viewIDs);
        // A transparent divider with an 8-dip height leaves gaps between rows without drawing a
        // visible line.
        ColorDrawable divider = new ColorDrawable(getResources().getColor(android.R.color.transparent));

        listView.setDivider(divider);
        listView.setDividerHeight(Utils.getPixelsFromDips(8, context));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // id is the row's _id from the cursor, sent as a String extra such as "7", which
                // NotesView reads with getStringExtra.
                Intent intent = new Intent(getBaseContext(), NotesView.class);
                intent.putExtra("_id", "" + id);
                startActivity(intent);
            }
        });
        applyDisplayCutouts();
    }

    private void applyDisplayCutouts() {
        final View rootView = findViewById(R.id.header);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout());
            // Apply the insets as padding to the views.
            v.setPadding(0, insets.top, 0, 0);
            // The top inset pads the header, the left and right insets pad the title bar and
            // content, and the bottom inset pads the list area, so each edge is padded once.
            findViewById(R.id.header_title_bar).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.content).setPadding(insets.left, 0, insets.right, 0);
            findViewById(R.id.list_layout).setPadding(0, 0, 0, insets.bottom);
            // Return CONSUMED if you don't want want the window insets to keep being
            // passed down to descendant views.
            return windowInsets;

        });
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterContextMenuInfo info;
        try {
            // A menuInfo of another type means the long press did not come from an adapter row, so
            // no menu is built.
            info = (AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        // The adapter item at that position is the cursor moved to that row, so the column reads
        // below are for the pressed note.
        Cursor cursor = (Cursor) listView.getAdapter().getItem(info.position);

        if (cursor == null) {
            return;
        }

        getMenuInflater().inflate(R.menu.list_context_menu, menu);

        // Setup the menu header
        menu.setHeaderTitle(getTitleFromNote(cursor.getString(cursor.getColumnIndex(Note.NOTE))));

        // Builds a URI for the pressed note by appending its id, such as the base URI plus /7.
        // addIntentOptions then adds a menu item for each activity that handles this URI in the
        // alternative category.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

        // Add all alternative menu items for this note.
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, NotesList.class), null, intent, 0, null);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info;
        try {
            info = (AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        // info.id is the row's _id, so this rebuilds the same note URI that onCreateContextMenu
        // built.
        Uri noteUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId()) {
            case R.id.context_delete:
                // Delete the note that the context menu is for
                getContentResolver().delete(noteUri, null, null);
                return true;
            case R.id.context_edit:
                Intent i = new Intent(getBaseContext(), AddNotes.class);
                // Edit passes the id as a String extra, the same form NotesView reads.
                i.putExtra("_id", "" + info.id);
                startActivity(i);
                return true;
        }
        // Any other item id, including the intent options added in onCreateContextMenu, goes to
        // the default handling.
        return super.onContextItemSelected(item);

    }

    public static String getTitleFromNote(String note) {
        // A null note gives an empty header title.
        if (note == null) {
            return "";
        }

        // Limit the title to just 50 characters
        if (note.length() < 50) {
            // Notes shorter than 50 characters come back unchanged, and longer ones are cut to
            // their first 50. A 120-character note gives its first 50 characters, and a
            // 50-character one is returned whole.
            return note;
        }

        return note.substring(0, 50);
    }

}
