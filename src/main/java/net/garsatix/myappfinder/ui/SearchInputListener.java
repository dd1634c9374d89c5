/*
 * Drives the search box's trailing buttons: while the field has text the clear button is shown,
 * otherwise the voice button, and exactly one of the two is visible after each update. Text edits,
 * focus changes and button clicks all go through this one listener, which also forwards focus
 * changes to MainActivity. The constructor looks the buttons up on the activity, so it must run
 * after the activity's content view is set. Speech results return to the activity's
 * onActivityResult under voiceRequestCode.
 */
package net.garsatix.myappfinder.ui;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.data.Analytics;
import net.garsatix.myappfinder.data.DeviceUtils;

class SearchInputListener
    implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private final MainActivity activity;
    private final EditText searchEditText;
    private final View clearButton;
    private final View voiceButton;
    /**
     * Request code the activity must match to pick up speech recognition results.
     */
    private final int voiceRequestCode;

    public SearchInputListener(MainActivity activity, EditText searchEditText, int voiceRequestCode) {
        this.activity = activity;
        this.searchEditText = searchEditText;
        this.voiceRequestCode = voiceRequestCode;

        voiceButton = activity.findViewById(R.id.voice);
        voiceButton.setOnClickListener(this);

        clearButton = activity.findViewById(R.id.clear);
        clearButton.setOnClickListener(this);

        searchEditText.setOnFocusChangeListener(this);

        searchEditText.addTextChangedListener(this);
    }

    private void clearSearchText() {
        // Setting null text fires onTextChanged with an empty sequence, which already shows the
        // voice button. The showVoiceButton call below repeats this explicitly.
        searchEditText.setText(null);
        searchEditText.requestFocus();
        // Focus and keyboard come back so the user can type again right after clearing.
        DeviceUtils.showKeyboard(searchEditText);

        showVoiceButton();
    }

    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
            activity.getString(R.string.hint_component_query));

        // no activity can handle speech recognition on this device
        if(activity.getPackageManager().resolveActivity(intent, 0) == null){
            Snackbar.make(activity.findViewById(android.R.id.content),
                R.string.no_support_voice, Snackbar.LENGTH_LONG).show();
            return;
        }

        activity.startActivityForResult(intent, voiceRequestCode);
    }

    private void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
    }

    private void showVoiceButton() {
        clearButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id because this one listener serves both the clear and voice
        // buttons; each press is logged to Analytics before it is acted on.
        switch(view.getId()){
        case R.id.clear:
            Analytics.trackButtonPress(R.string.t_label_clear_icon);
            clearSearchText();
            break;
        case R.id.voice:
            Analytics.trackButtonPress(R.string.t_label_voice_icon);
            startVoiceRecognition();
            break;
        default:
            break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        activity.onSearchFocusChanged(view, hasFocus);

        // The cast holds because this listener is only registered on searchEditText; checking the
        // text here picks the right button when focus returns to a field that already has content.
        if(!TextUtils.isEmpty(((TextView) view).getText().toString())) {
            showClearButton();
        }else{
            showVoiceButton();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s.toString().length() > 0) {
            showClearButton();
        }else{
            showVoiceButton();
        }
    }

}
