/*
 * Stand-in for the SurveyMonkey Android SDK (a cloud survey service, not rebuilt here): opens the
 * survey's web link, https://www.surveymonkey.com/r/<hash> with the custom variables as query
 * parameters, in the browser for a result. The answer comes back to the caller's
 * onActivityResult, with the extras "smRespondent" (the respondent's JSON text) or "smError" (an
 * SMError) where the opened page supplies them.
 */
package com.surveymonkey.surveymonkeyandroidsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;

import java.util.Iterator;

public class SurveyMonkey {

    private static final String SURVEY_URL = "https://www.surveymonkey.com/r/";

    public SurveyMonkey() {
    }

    /** Opens the survey with the given hash for a result under requestCode. */
    public void startSMFeedbackActivityForResult(Activity activity, int requestCode, String surveyHash,
            JSONObject... customVariables) {
        Uri.Builder url = Uri.parse(SURVEY_URL).buildUpon().appendPath(surveyHash);
        if (customVariables != null) {
            for (JSONObject variables : customVariables) {
                if (variables == null) {
                    continue;
                }
                Iterator<String> keys = variables.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    url.appendQueryParameter(key, variables.optString(key));
                }
            }
        }
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, url.build()), requestCode);
    }

    /**
     * Where the real SDK may invite the user to take the survey later. The stand-in does not
     * invite: the caller opens the survey itself.
     */
    public void onStart(FragmentActivity activity, String appName, int requestCode, String surveyHash,
            JSONObject... customVariables) {
    }
}
