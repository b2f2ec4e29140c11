/*
 * Wraps an AlertDialog.Builder in a chainable API for simple prompts with up to three buttons and
 * an optional text field. Each setter returns the same AlertBox. Button labels are read when their
 * listener is set, so each set*Text call must come before the matching set*Listener. Every button
 * dismisses the dialog and then passes this AlertBox to the caller's BoxInterface, which can read
 * the typed value through getEditTextValue.
 */
package com.pelbeza.onesutherland.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

public class AlertBox {


    Context context;
    AlertDialog.Builder builder;
    private String confirmText = "ok";
    private String cancelText = "cancel";
    /**
     * Empty by default, so a neutral button added without setNeutralText has no label.
     */
    private String neutralText = "";



    /**
     * Null until setEditBox runs.
     */
    public EditText input;

    public AlertBox(Context context){
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }
    public AlertBox setConfirmText(String text){
        confirmText = text;
        return this;
    }

    public AlertBox setCancelText(String text){
        cancelText = text;
        return this;
    }

    public AlertBox setNeutralText(String text){
        neutralText = text;
        return this;
    }
    public AlertBox setMessage(String title, String message){
        builder.setTitle(title)
                .setMessage(message);
        return this;
    }

    public AlertBox setConfirmListener(final BoxInterface boxInterface){
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // The callback receives this box rather than the dialog, so it can reach the text
                // field through getEditTextValue.
                boxInterface.clickListener(AlertBox.this);
            }
        });
        return this;
    }

    public AlertBox setCancelListener(final BoxInterface boxInterface){
        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                boxInterface.clickListener(AlertBox.this);
            }
        });
        return this;
    }


    public AlertBox setNeutralListener(final BoxInterface boxInterface){
        builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                boxInterface.clickListener(AlertBox.this);
            }
        });
        return this;
    }



    /**
     * Builds one EditText with phone-class input, prefilled with info, inside a FrameLayout with
     * 20-pixel margins on the left, right and top, and sets it as the dialog's view. A second call
     * replaces both the field and the view.
     */
    public AlertBox setEditBox(String info, int inputType){

        FrameLayout container = null;
        input = new EditText(context);

        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setText(info);

        input.setPadding(20,0,20,20);
        container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin =  20;
        params.rightMargin = 20;
        params.topMargin = 20;
        input.setLayoutParams(params);
        container.addView(input);
        builder.setView(container);
        return this;
    }

    public String getEditTextValue(){
        if(input != null){
            return input.getText().toString();
        }
        // Empty string when no text field was added.
        return "";
    }


    public AlertBox show(){
        if(builder != null){
            // Non-cancelable, so back presses and outside taps do not close it and only a button
            // does.
            builder.setCancelable(false);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        return this;
    }

    /**
     * One callback type shared by all three buttons. Which button fired is known only from which
     * listener the caller registered it with.
     */
    public interface BoxInterface{
        void clickListener(AlertBox alertBox);
    }
}
