// Stand-in for the leanback library's SearchFragment (not served here): a search box, an optional speech button and the provider's result rows.
package android.support.v17.leanback.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * In this stub SearchFragment extends RowsFragment, so the results list is the fragment itself,
 * whereas leanback's SearchFragment extends Fragment and holds a RowsFragment of its own.
 */
public class SearchFragment extends RowsFragment {

    /** Gives the results for the text typed or spoken. */
    public interface SearchResultProvider {
        ObjectAdapter getResultsAdapter();

        boolean onQueryTextChange(String newQuery);

        boolean onQueryTextSubmit(String query);
    }

    private SearchResultProvider provider;
    private SpeechRecognitionCallback speechCallback;
    private EditText searchText;
    private ImageButton speechButton;

    public void setSearchResultProvider(SearchResultProvider provider) {
        this.provider = provider;
        if (provider != null) {
            setAdapter(provider.getResultsAdapter());
        }
    }

    /** The speech button shows only with a callback, which it calls when pressed. */
    public void setSpeechRecognitionCallback(SpeechRecognitionCallback callback) {
        // Here the speech button is hidden without a callback; leanback's search bar keeps the
        // speech button and runs its own SpeechRecognizer instead.
        speechCallback = callback;
        if (speechButton != null) {
            speechButton.setVisibility(callback == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Adds no prompt extra, while leanback's adds the search bar's hint as EXTRA_PROMPT when there
     * is one.
     */
    public Intent getRecognizerIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        return intent;
    }

    /** Takes the best match of a recognizer's answer as the query, and submits it if asked. */
    public void setSearchQuery(Intent intent, boolean submit) {
        // A null intent is ignored here, while leanback's reads the extra from it directly and so
        // throws.
        ArrayList<String> matches = intent == null ? null : intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (matches == null || matches.isEmpty()) {
            return;
        }
        String query = matches.get(0);
        if (searchText != null) {
            // The text watcher passes the new text to onQueryTextChange.
            searchText.setText(query);
            searchText.setSelection(query.length());
        } else if (provider != null) {
            provider.onQueryTextChange(query);
        }
        if (submit && provider != null) {
            provider.onQueryTextSubmit(query);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rows = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, inflater.getContext().getResources().getDisplayMetrics());

        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setPadding(pad, pad, pad, pad);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        speechButton = new ImageButton(inflater.getContext());
        speechButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        speechButton.setVisibility(speechCallback == null ? View.GONE : View.VISIBLE);
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speechCallback != null) {
                    speechCallback.recognizeSpeech();
                }
            }
        });
        bar.addView(speechButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        searchText = new EditText(inflater.getContext());
        searchText.setSingleLine(true);
        searchText.setTextColor(Color.WHITE);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (provider != null) {
                    provider.onQueryTextChange(s.toString());
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP;
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || enter) && provider != null) {
                    return provider.onQueryTextSubmit(v.getText().toString());
                }
                return false;
            }
        });
        bar.addView(searchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        root.addView(rows, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onDestroyView() {
        searchText = null;
        speechButton = null;
        super.onDestroyView();
    }
}
