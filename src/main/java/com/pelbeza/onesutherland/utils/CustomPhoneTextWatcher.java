/*
 * Reformats a phone number as it is typed into dash-separated groups, writes the result back into
 * the same EditText and moves the cursor to the end. afterTextChanged keeps digits and periods and
 * caps the digits at ten, or eleven with a leading 1. It inserts dashes after the third and sixth
 * digit and after a leading 1, so "5551234567" becomes "555-123-4567" and "15551234567" becomes
 * "1-555-123-4567".
 */
package com.pelbeza.onesutherland.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class CustomPhoneTextWatcher implements TextWatcher {

    private final EditText editText;

    /**
     * Text seen on the previous call, used to tell a deletion from an insertion.
     */
    private String previousString;

    public CustomPhoneTextWatcher(EditText editText) {
        this.editText = editText;
    }


    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        //If length after change is less then before change dont insert dashes
        if(previousString != null && previousString.endsWith("-") && editable.toString().length() <  previousString.length()){
            // Deleting a trailing dash also drops the character before it, so "555-" cut to "555"
            // is rewritten as "55". previousString is updated before setText because setText calls
            // this method again, and that nested call must see the new value.
            previousString = editable.toString();
            String p = editable.toString().substring(0,editable.length()-1);
            editText.setText(p);
            int pos = editText.length();
            Selection.setSelection(editText.getText(), pos);
        }else {
            previousString = editable.toString();


            String phone = editable.toString();
            phone = phone.replaceAll("[^\\d.]", "");

            int countDigit = phone.length();
            int prefixLength = 0;
            int countryCodeLength = 1;
            if (phone.startsWith("1")) {
                prefixLength = 1;
            }
            // countDigit is counted before this cut, so with twelve typed digits it stays 12 while
            // phone keeps ten.
            phone = phone.substring(0, Math.min(countDigit, 10 + prefixLength));

            if (prefixLength + 6 <= countDigit) {
                // The later dash is inserted first, so the index prefixLength + 3 below still points
                // into undisturbed digits.
                phone = phone.substring(0, prefixLength + 6) + "-" + phone.substring(prefixLength + 6, phone.length());
            }

            // With exactly three digits the dash lands at the end, e.g. "555" becomes "555-". The
            // deletion branch above relies on this.
            if (prefixLength + 3 <= countDigit) {
                phone = phone.substring(0, prefixLength + 3) + "-" + phone.substring(prefixLength + 3, phone.length());
            }
            if (phone.startsWith("1")) {
                phone = phone.substring(0, countryCodeLength) + "-" + phone.substring(countryCodeLength, phone.length());
            }
            // Rewriting only when the text differs is what ends the recursion: setText re-enters
            // this method, which formats the already formatted text to itself and stops.
            if (!editable.toString().equals(phone)) {
                editText.setText(phone);
                int pos = editText.length();
                Selection.setSelection(editText.getText(), pos);
            }
        }

    }
}
