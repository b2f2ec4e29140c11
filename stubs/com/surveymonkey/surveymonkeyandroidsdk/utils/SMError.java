/*
 * Stand-in for the SurveyMonkey Android SDK's error (a cloud survey service, not rebuilt here):
 * what went wrong with a survey, sent back in the "smError" extra.
 */
package com.surveymonkey.surveymonkeyandroidsdk.utils;

import java.io.Serializable;

public class SMError implements Serializable {

    private final String description;

    public SMError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
