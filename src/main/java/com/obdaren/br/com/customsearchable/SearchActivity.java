/*
 * Runs a full-screen search bar that suggests, submits and scans. Each text change queries a
 * content provider named in the manifest on an AsyncTask. That provider is either a direct
 * SearchRecentSuggestionsProvider subclass or a custom one. The rows go into a fresh RecyclerView
 * adapter. Submitting from the keyboard or voice input sends ACTION_SEARCH with the query to the
 * searchable activity named in the manifest, while tapping a row sends ACTION_VIEW with the item.
 * QR codes beginning with "ObdaRen" carry an album id that opens AlbumPhotoDetailsActivity. The
 * scanner camera follows onResume/onPause, and the mic icon's selected state marks whether the bar
 * holds text.
 */
package com.obdaren.br.com.customsearchable;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.activities.AlbumPhotoDetailsActivity;
import com.obdaren.app.ObdaRen;
import com.obdaren.br.com.customsearchable.adapter.SearchAdapter;
import com.obdaren.br.com.customsearchable.model.CustomSearchableInfo;
import com.obdaren.br.com.customsearchable.model.ResultItem;
import com.obdaren.br.com.customsearchable.util.ManifestParser;
import com.obdaren.br.com.customsearchable.util.RecyclerViewOnItemClickListener;
import com.obdaren.permission.PermissionsActivity;
import com.obdaren.permission.PermissionsChecker;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements ZXingScannerView.ResultHandler so that handleResult() receives decoded scans once
 * onResume() registers this activity with the scanner view.
 */
public class SearchActivity extends AppCompatActivity implements
        ZXingScannerView.ResultHandler {
    /**
     * Request code passed to startActivityForResult() for speech recognition and matched in
     * onActivityResult().
     */
    public static final int VOICE_RECOGNITION_CODE = 1;
    public static Activity mContext;
    private static final String TAG = "SearchActivity";
    private static final String QR_TAG = "QrCodeScan's";
    /**
     * Request code matched by the barcode branch of onActivityResult().
     */
    private static final int RC_BARCODE_CAPTURE = 9001;
    /**
     * Application context, used for the permission check, the "save_search" preferences and the
     * album Intent in startIntent().
     */
    private Context cContext;
    private EditText searchInput;
    private RecyclerView searchResultList;
    private RelativeLayout voiceInput;
    private RelativeLayout dismissDialog;
    private ImageView micIcon;
    private AppCompatImageButton qrIcon;
    /**
     * Current search text; read by both provider queries and by sendSearchIntent(), and kept in
     * step with the bar by the TextWatcher.
     */
    private String query;
    /**
     * Content provider authority from the manifest; it forms the base of every suggestions URI and
     * is passed to SearchRecentSuggestions when saving a query.
     */
    private String providerAuthority;
    /**
     * Fully qualified class name of the searchable activity, loaded with Class.forName() each time
     * a search or suggestion Intent is built.
     */
    private String searchableActivity;
    private String providerName;
    /**
     * Picks the query path in onTextChanged(): true reads "display1"/"display2" from the
     * recent-suggestions table, false uses queryCustomSuggestionProvider(). It stays true if the
     * manifest lists no provider.
     */
    private Boolean isRecentSuggestionsProvider = true;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private String statusMessage;
    private String barcodeValue;
    /**
     * Built in onCreate() but only shown when the QR button replaces the content view with it; its
     * camera runs from onResume() to onPause() either way.
     */
    private ZXingScannerView scannerView;

    /**
     * Called only from the barcode branch of onActivityResult() to put the album name into the
     * search bar.
     */
    private String getAlbumName(String value) {
        String valueN;
        // Takes the text between the last '-' and the first ','. Example: "ObdaRen-12-Summer,
        // 2 photos" gives "Summer". If there is no ',' after the last '-', substring throws
        // StringIndexOutOfBoundsException.
        valueN = value.substring(value.lastIndexOf('-') + 1, value.indexOf(','));
        return valueN.trim();
    }

    /**
     * Uses ManifestParser utility class to access the manifest meta-data/properties. Gets the
     * authority of the Content Provider and the fully qualified name of the
     * searchable activity and assigns them top the class level variables.
     * Also, determines if the authority references a derivative of the
     * SearchRecentsSuggestionProvider.
     */
    private void getManifestConfig() {
        Map<String, String> providerMap;
        try {
            // Maps each provider class name to its authority. With several providers, the loop
            // stops at the first recent-suggestions subclass. Otherwise the last one visited
            // supplies the authority and the flag ends false.
            providerMap = ManifestParser.getProviderNameAndAuthority(this);
            for (String name : providerMap.keySet()) {
                providerAuthority = providerMap.get(name).toString();
                providerName = name;

                // Checks only the direct superclass, so a provider that extends a subclass of
                // SearchRecentSuggestionsProvider is treated as a custom provider.
                if ((Class.forName(providerName).getSuperclass().equals(SearchRecentSuggestionsProvider.class))) {
                    isRecentSuggestionsProvider = true;
                    break;
                } else isRecentSuggestionsProvider = false;

            }
            // Skipped if Class.forName() above throws, leaving searchableActivity null while the
            // provider fields keep whatever the loop had set.
            searchableActivity = ManifestParser.getSearchableActivity(this);


        } catch (ClassNotFoundException e) {
            // Swallows the failure, so the activity keeps running with partial configuration.
            e.printStackTrace();
        }
    }

    /**
     * Used by onActivityResult() to get the album id from a scanned barcode's display value.
     */
    private int getQrResult(String value) {
        String valueNa;
        int valuer = -1;
        // Takes the text between the first and second '-' and parses it as an int. Example:
        // "ObdaRen-12-Summer" gives 12. Fewer than two '-' or a non-numeric middle throws.
        valueNa = value.substring(value.indexOf('-') + 1, value.indexOf('-', value.indexOf('-') + 1));
        valuer = Integer.parseInt(valueNa.trim());
        return valuer;
    }

    /**
     * Same parsing as getQrResult(), used by handleResult() for ZXing scans.
     */
    private int getQrResults(String value) {
        String valueNa;
        int valuer = -1;
        // Same parsing as getQrResult(): "ObdaRen-7-Trip" gives 7.
        valueNa = value.substring(value.indexOf('-') + 1, value.indexOf('-', value.indexOf('-') + 1));
        valuer = Integer.parseInt(valueNa.trim());
        return valuer;
    }

    /**
     * Implements a listener to dismiss activity and stay/go to the current Activity
     */
    private void implementDismissListener() {
        dismissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the application-wide ObdaRen.isFinishAll flag before closing this screen;
                // onBackPressed() sets it the same way.
                ObdaRen.isFinishAll = true;
                finish();
            }
        });
    }

    /**
     * Implements a listener that replaces the content view with the QR code scanner
     */
    private void implementQrCodeRederListener() {
        qrIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the whole layout for the camera preview. The search views stay referenced
                // by the fields but are no longer displayed, and scans then arrive in
                // handleResult().
                setContentView(scannerView);
            }
        });
    }


    /**
     * Marks all activities to be finished and closes this one
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the same application-wide flag as the dismiss button.
        ObdaRen.isFinishAll = true;
        finish();
    }


    /**
     * Implements an onItemClick Listener to send the text of the clicked item onto another activity
     */
    private void implementResultListOnItemClickListener() {

        searchResultList.addOnItemTouchListener(new RecyclerViewOnItemClickListener(this, new RecyclerViewOnItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The adapter is replaced on every search, so the position is resolved against
                // whichever result list is showing at the time of the tap.
                ResultItem item = ((SearchAdapter) (searchResultList.getAdapter())).getItem(position);
                sendSuggestionIntent(item);
            }
        })
        );
    }

    /**
     * Implements TextWatcher to handle swapping the mic icon to the delete icon, as well as
     * query the provider and populate the result list.
     */
    private void implementSearchTextListener() {

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action with non-empty text submits. The Intent carries the
                // query field, which the TextWatcher has already copied from the bar.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !(searchInput.getText().toString().equals(""))) {
                    sendSearchIntent();
                }
                // Returns true for every action id, so the editor action is consumed even when
                // nothing was submitted.
                return true;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the EditText rather than s, which holds the same text. Each non-empty
                // change starts a new background query, so typing "sun" starts three tasks.
                if (!"".equals(searchInput.getText().toString())) {
                    query = searchInput.getText().toString();
                    setClearTextIcon();
                    // The flag was set by getManifestConfig(), which onCreate() runs before any
                    // user input can reach this listener.
                    if (isRecentSuggestionsProvider) {
                        mapResultsFromRecentProviderToList();
                    } else {
                        mapResultsFromCustomProviderToList();
                    }
                } else {
                    // Clearing the text only resets the icons; the adapter keeps showing the last
                    // results.
                    setMicIcon();
                    setQrSearchIcon();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Implements a listener to populate searchInput.text with the string returned from voice input
     */
    private void implementVoiceInputListener() {

        voiceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the bar holds text (see setClearTextIcon()), so the same button
                // acts as clear when text is present and as voice input otherwise.
                if (micIcon.isSelected()) {
                    // This setText("") also fires onTextChanged(), which resets the mic and QR
                    // icons through its empty-text branch.
                    searchInput.setText("");
                    query = "";
                    micIcon.setSelected(false);
                    micIcon.setImageResource(R.drawable.mic_icon);
                } else {
                    // The recognizer's result comes back in onActivityResult() under
                    // VOICE_RECOGNITION_CODE.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now");
                    startActivityForResult(intent, VOICE_RECOGNITION_CODE);
                }
            }
        });
    }

    /**
     * Implements settings for the custom appearance defined in the CustomSearchableInfo singleton
     */
    private void initializeUiConfiguration() {

        // Each CustomSearchableInfo getter returns -1 when that setting is not configured, so the
        // layout's own value is kept in that case.
        if (CustomSearchableInfo.getTransparencyColor() != -1) {
            LinearLayout relativeLayout = (LinearLayout) findViewById(R.id.custom_searchable_wrapper);
            relativeLayout.setBackgroundColor(CustomSearchableInfo.getTransparencyColor());
        }

        if (CustomSearchableInfo.getPrimaryColor() != -1) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.cs_header);
            relativeLayout.setBackgroundColor(CustomSearchableInfo.getPrimaryColor());

        }

        if (CustomSearchableInfo.getSearchTextSize() != -1) {
            // The value is taken in raw pixels, not sp, because of COMPLEX_UNIT_PX.
            searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, CustomSearchableInfo.getSearchTextSize());

        }
        if (CustomSearchableInfo.getTextPrimaryColor() != -1) {
            searchInput.setTextColor(CustomSearchableInfo.getTextPrimaryColor());

        }
        if (CustomSearchableInfo.getTextHintColor() != -1) {
            searchInput.setHintTextColor(CustomSearchableInfo.getTextHintColor());

        }
        if (CustomSearchableInfo.getBarDismissIcon() != -1) {
            ImageView dismissIcon = (ImageView) findViewById(R.id.custombar_return);
            dismissIcon.setImageResource(CustomSearchableInfo.getBarDismissIcon());
        }

        if (CustomSearchableInfo.getBarMicIcon() != -1) {
            ImageView dismissMicIcon = (ImageView) findViewById(R.id.custombar_mic);
            dismissMicIcon.setImageResource(CustomSearchableInfo.getBarMicIcon());

        }
        // Layout params height is in pixels; for example 168 makes the header 168 px tall on any
        // screen density. Both this block and the primary color block act on cs_header.
        if (CustomSearchableInfo.getBarHeight() != -1) {
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.cs_header);
            ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
            params.height = CustomSearchableInfo.getBarHeight();
            headerLayout.setLayoutParams(params);

        }
    }

    /**
     * Case-sensitive check of the first seven characters.
     */
    private boolean isObdaRen(String value) {
        String prefix;
        // The prefix "ObdaRen" is 7 characters. Shorter input makes substring throw, which is
        // why handleResult() checks the length first.
        prefix = value.substring(0, 7);
        if (prefix.equals("ObdaRen")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Invoked from implementSearchTextListener().
     * Queries the provider off the UI thread, and populates the result list with prospective search results.
     */
    private void mapResultsFromCustomProviderToList() {
        // Each call starts its own task; since every onPostExecute() sets a new adapter, the task
        // that finishes last decides which list is shown.
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                Cursor cursor = queryCustomSuggestionProvider();
                // The first text column is required by the loop below, while the other three are
                // optional and fall back when getColumnIndex() returns -1.
                Integer col_1 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                Integer col_2 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2);
                Integer col_3 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1);
                Integer col_4 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_2);

                List<ResultItem> resultList = new ArrayList<>();

                while (cursor.moveToNext()) {

                    String text1 = cursor.getString(col_1);
                    // Missing columns become null text or icon id 0; for example a cursor without
                    // SUGGEST_COLUMN_TEXT_2 yields items whose second line is null.
                    String text2 = (col_2 == -1) ? null : cursor.getString(col_2);
                    Integer icon1 = (col_3 == -1) ? 0 : cursor.getInt(col_3);
                    Integer icon2 = (col_4 == -1) ? 0 : cursor.getInt(col_4);

                    resultList.add(new ResultItem(text1, text2, icon1, icon2));
                }
                cursor.close();
                return resultList;
            }

            @Override
            protected void onPostExecute(List resultList) {

                // Runs on the UI thread; a new adapter replaces the old one instead of updating it
                // in place.
                SearchAdapter adapter = new SearchAdapter(resultList);
                searchResultList.setAdapter(adapter);

            }
        }.execute();
    }

    /**
     * Invoked from implementSearchTextListener().
     * Queries the provider off the UI thread, and populates the result list with prospective search results.
     */
    private void mapResultsFromRecentProviderToList() {
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                Cursor cursor = queryRecentSuggestionsProvider();

                // Uses the recent-suggestions table's own column names. With the one-line
                // projection "display2" is absent, so col_2 is -1 and every item gets null as its
                // second text.
                Integer col_1 = cursor.getColumnIndex("display1");
                Integer col_2 = cursor.getColumnIndex("display2");
                Integer col_3 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1);
                Integer col_4 = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_2);

                List<ResultItem> resultList = new ArrayList<>();

                while (cursor.moveToNext()) {

                    String text1 = cursor.getString(col_1);
                    // In two-line mode "display2" is part of the projection and fills the second
                    // text.
                    String text2 = (col_2 == -1) ? null : cursor.getString(col_2);
                    Integer icon1 = (col_3 == -1) ? 0 : cursor.getInt(col_3);
                    Integer icon2 = (col_4 == -1) ? 0 : cursor.getInt(col_4);

                    resultList.add(new ResultItem(text1, text2, icon1, icon2));
                }
                cursor.close();
                return resultList;
            }

            @Override
            protected void onPostExecute(List resultList) {

                SearchAdapter adapter = new SearchAdapter(resultList);
                searchResultList.setAdapter(adapter);

            }
        }.execute();
    }

    /**
     * Performs a query on the custom suggestion ContentProvider.
     *
     * @return cursor over all records matching the search query
     */
    private Cursor queryCustomSuggestionProvider() {
        Uri uriForSuggestionProvider = Uri.parse("content://".concat(providerAuthority).concat("/suggestions/").concat(query));
        String[] projection = new String[1];
        projection[0] = "display1";
        // Substring match: "sun" becomes "%sun%", which matches "Summer sun" but not "Sunday" only
        // if the provider's LIKE is case-sensitive.
        String selection = "display1 LIKE ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = "%" + query + "%";

        // Newest rows come first through the "date DESC" order.
        return getContentResolver().query(uriForSuggestionProvider, SearchRecentSuggestions.QUERIES_PROJECTION_1LINE, selection, selectionArgs, "date DESC");
    }

    /**
     * Performs a query on the SearchRecentsSuggestionsProvider.
     * Uses 1LINE/2LINE projection.
     *
     * @return cursor over all records matching the search query
     */
    private Cursor queryRecentSuggestionsProvider() {
        // Unlike the custom query, the search text is not in the URI; filtering is left to the
        // LIKE selection.
        Uri uriForSuggestionProvider = Uri.parse("content://" + providerAuthority.concat("/suggestions"));

        String selection = "display1 LIKE ?";
        // The two-line projection adds "display2"; the same flag also stops sendSearchIntent()
        // from saving recent queries.
        String[] projection = (CustomSearchableInfo.getIsTwoLineExhibition()) ? SearchRecentSuggestions.QUERIES_PROJECTION_2LINE : SearchRecentSuggestions.QUERIES_PROJECTION_1LINE;
        String[] selectionArgs = new String[1];
        selectionArgs[0] = "%" + query + "%";

        return getContentResolver().query(uriForSuggestionProvider, projection, selection, selectionArgs, "date DESC");
    }

    /**
     * Creates and starts an explicit Intent for the Search Activity with the "query" String extra.
     * Saves the search query through SearchRecentSuggestions(...).saveRecentQuery(...)
     * unless two-line exhibition is enabled, then finishes this activity.
     */
    private void sendSearchIntent() {
        try {
            Intent activityIntent;
            // Builds an explicit Intent from the manifest class name, so it reaches the configured
            // activity without any intent filter.
            activityIntent = new Intent(this, Class.forName(searchableActivity));
            activityIntent.setAction(Intent.ACTION_SEARCH);
            // With CLEAR_TOP and SINGLE_TOP, an instance already on top of the task receives the
            // Intent in onNewIntent() and is not recreated.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activityIntent.putExtra(SearchManager.QUERY, query);
            // Saving happens before the activity starts, so a suggestion query in the next session
            // can already find this text.
            if (!CustomSearchableInfo.getIsTwoLineExhibition()) {
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, providerAuthority, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
                suggestions.saveRecentQuery(query, null);
            }
            startActivity(activityIntent);
            // Closes the search screen after handing off the query.
            finish();
        } catch (ClassNotFoundException e) {
            // If the class cannot be loaded, no Intent is sent and the search screen stays open.
            e.printStackTrace();
        }

    }

    /**
     * Creates and starts an explicit Intent for the Search Activity for suggestions.
     * Adds "clicked_result_item" Parcelable extra to the Intent.
     *
     * @param clickedItem - the item that was clicked in the result list
     */
    private void sendSuggestionIntent(ResultItem clickedItem) {
        try {
            Intent activityIntent;
            activityIntent = new Intent(this, Class.forName(searchableActivity));
            // Uses ACTION_VIEW so the receiver can tell a tapped suggestion from a typed search;
            // this screen stays open afterwards.
            activityIntent.setAction(Intent.ACTION_VIEW);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle extras = new Bundle();
            extras.putParcelable("clicked_result_item", clickedItem);
            activityIntent.putExtras(extras);
            startActivity(activityIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void setClearTextIcon() {
        // The selected state is what implementVoiceInputListener() reads to choose between
        // clearing and voice input.
        micIcon.setSelected(true);
        micIcon.setImageResource(R.drawable.delete_icon);
        micIcon.invalidate();
    }

    private void setMicIcon() {
        micIcon.setSelected(false);
        micIcon.setImageResource(R.drawable.mic_icon);
        micIcon.invalidate();
    }

    private void setQrSearchIcon() {
        // Resets the QR button to its normal look whenever the search bar becomes empty.
        qrIcon.setSelected(false);
        qrIcon.setImageResource(R.drawable.ic_qr_search);
        qrIcon.invalidate();
    }

    /**
     * Opens the album screen for an id parsed from a barcode; for "ObdaRen-12-Summer, 2 photos"
     * albumId is 12.
     */
    private void startIntent(int albumId) {
        Log.i("SearchActivity", "album Id : " + albumId);
        Intent intenta = new Intent(cContext, AlbumPhotoDetailsActivity.class);
        // NEW_TASK is added because the Intent is built with the application context rather than
        // this activity.
        intenta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intenta.putExtra("album", albumId);
        startActivity(intenta);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 from startPermissionsActivity() matches no case, so the permission result
        // is not acted on here.
        switch (requestCode) {
            case VOICE_RECOGNITION_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // Takes the first transcription from the list the recognizer returns.
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // setText() fires the TextWatcher, which updates query before
                    // sendSearchIntent() reads it, so this order of calls matters.
                    searchInput.setText(matches.get(0));
                    sendSearchIntent();
                }
                break;

            case RC_BARCODE_CAPTURE:
                if (requestCode == RC_BARCODE_CAPTURE) {
                    // CommonStatusCodes.SUCCESS is 0; other result codes leave statusMessage
                    // unchanged.
                    if (resultCode == CommonStatusCodes.SUCCESS) {
                        if (data != null) {
                            Barcode barcode = data.getParcelableExtra("Barcode");
                            statusMessage = getString(R.string.barcode_success);
                            // For a value like "ObdaRen-12-Summer, 2 photos", the bar shows
                            // "Summer" and album 12 opens.
                            barcodeValue = barcode.displayValue;
                            String albumName = getAlbumName(barcodeValue);
                            Log.d(QR_TAG, "Barcode read: " + barcode.displayValue);
                            // Setting the text also fires the TextWatcher, so a suggestion query
                            // runs for the album name.
                            searchInput.setText(getAlbumName(barcodeValue));
                            // Puts the cursor after the last character of the inserted name.
                            searchInput.setSelection(searchInput.getText().toString().length());
                            Log.e("QrCodeResult:-", "" + getQrResult(barcode.displayValue));
                            // The album id is the integer between the first and second '-'.
                            startIntent(getQrResult(barcode.displayValue));
                        } else {
                            statusMessage = getString(R.string.barcode_failure);
                            Log.d(QR_TAG, "No barcode captured, intent data is null");
                        }
                    }
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the layout first, because every findViewById() below depends on it.
        setContentView(R.layout.custom_searchable);

        cContext = getApplicationContext();


        // If the camera permission is missing, a permission screen is launched over this one with
        // request code 0.
        if (new PermissionsChecker(cContext).lacksPermissions(
                ObdaRen.PERMISSIONS_CAMERA)) {
            startPermissionsActivity(ObdaRen.PERMISSIONS_CAMERA);
        }

        // Created early, so onResume(), which runs after onCreate(), can always start its camera.
        scannerView = new ZXingScannerView(this);
        scannerView.setAutoFocus(true);

        // setStatusBarColor() exists only from API 21 (Lollipop) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // change the status bar color
            window.setStatusBarColor(getResources().getColor(R.color.textPrimaryColor));
        }

        cContext = getApplicationContext();
        // Starts empty, so a later query never concatenates a null string.
        query = "";
        searchResultList = (RecyclerView) findViewById(R.id.cs_result_list);
        searchInput = (EditText) findViewById(R.id.custombar_text);
        voiceInput = (RelativeLayout) findViewById(R.id.custombar_mic_wrapper);
        dismissDialog = (RelativeLayout) findViewById(R.id.custombar_return_wrapper);
        micIcon = (ImageView) findViewById(R.id.custombar_mic);
        micIcon.setSelected(false);
        qrIcon = (AppCompatImageButton) findViewById(R.id.ic_qr_search_image);
        qrIcon.setSelected(false);


        // Private preferences file "save_search"; a non-empty "item" value is restored into the
        // bar below.
        sharedPreferences = cContext.getSharedPreferences("save_search", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        String savedValue = sharedPreferences.getString("item", "");
        // The restored text is set before the TextWatcher is attached, so no provider query runs
        // for it; query and the clear icon are set by hand instead.
        if (!(savedValue.equals(""))) {
            searchInput.setText(savedValue);
            searchInput.setSelection(savedValue.length());
            query = searchInput.getText().toString();
            setClearTextIcon();
        }

        // Runs after searchInput is found, because it styles that view.
        initializeUiConfiguration();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        searchResultList.setLayoutManager(layoutManager);
        // An empty SearchAdapter is set up front so the RecyclerView has an adapter before the
        // first search completes.
        SearchAdapter adapter = new SearchAdapter(new ArrayList<ResultItem>());
        searchResultList.setAdapter(adapter);

        searchInput.setMaxLines(1);
        // The listeners are attached after the saved text was restored, so restoring it does not
        // trigger them.
        implementSearchTextListener();
        implementDismissListener();
        implementVoiceInputListener();
        implementResultListOnItemClickListener();
        implementQrCodeRederListener();
        // Reads manifest configuration last. It only needs to finish before the first user action,
        // which cannot arrive while onCreate() is still running.
        getManifestConfig();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground; onResume() starts it
        // again.
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera();          // Start camera on resume
    }


    @Override
    public void handleResult(Result rawResult) {
        Log.v("SearchActivityre", rawResult.getText());

        Log.v("SearchActivityQr", rawResult.getBarcodeFormat().toString());

        // Compares the ZXing format name, so any other barcode type only shows a toast.
        if (rawResult.getBarcodeFormat().toString().equals("QR_CODE")) {
            // Guards isObdaRen(), whose substring(0, 7) needs at least 7 characters.
            if (rawResult.getText().length() >= 11) {
                // For "ObdaRen-5-X" (11 characters), the id 5 between the first two '-' opens
                // album 5 in AlbumPhotoDetailsActivity.
                if (isObdaRen(rawResult.getText())) {
                    // Opens the album whose id sits between the first and second '-' of the
                    // scanned text.
                    startActivity(new Intent(SearchActivity.this, AlbumPhotoDetailsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("album", getQrResults(rawResult.getText())));
                } else {
                    // Text of 11 or more characters that does not begin with "ObdaRen".
                    Toast.makeText(SearchActivity.this, "inValid Qr-Code...", Toast.LENGTH_SHORT).show();
                }
            } else {
                // QR text shorter than 11 characters is rejected before any parsing.
                Toast.makeText(SearchActivity.this, "Only Read ObdaRen Qr-Code...", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(SearchActivity.this, "Only Read The Qr-Code...", Toast.LENGTH_SHORT).show();
        }

        // Resume scanning
        scannerView.resumeCameraPreview(this);

    }

    /**
     * Launches PermissionsActivity with request code 0 for the given permissions.
     */
    private void startPermissionsActivity(String[] value) {
        PermissionsActivity.startActivityForResult(this, 0,
                value);
    }

}
