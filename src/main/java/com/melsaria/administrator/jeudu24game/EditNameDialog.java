/*
 * Asks the user for a name in a black, title-less dialog and passes it back to the host activity.
 * onCreateView builds the view, shows the soft keyboard on the text field and registers the
 * fragment as that field's editor-action listener. onEditorAction waits for the keyboard's Done
 * action on non-empty text, hands the text to the activity through EditNameDialogListener and
 * dismisses the dialog.
 */
package com.melsaria.administrator.jeudu24game;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class EditNameDialog extends DialogFragment implements TextView.OnEditorActionListener{
       private EditText mEditText;
       private TextView textName;

        /**
         * The host activity must implement this, because onEditorAction casts getActivity() to it
         * and any other host makes that cast throw a ClassCastException.
         */
        public interface EditNameDialogListener {
            void onFinishNameDialog(String inputText);
        }

        public EditNameDialog() {
            // Empty constructor is required for DialogFragment
            // Make sure not to add arguments to the constructor
        }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_enter_name, container);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        textName = (TextView) view.findViewById(R.id.textYourName);
        textName.setText(R.string.enter_a_name);
        mEditText = (EditText) view.findViewById(R.id.etName);
        // requestFeature must run before the window's content is set, and DialogFragment sets that
        // content only after onCreateView returns, so this call is still in time.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        mEditText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEditText.setOnEditorActionListener(this);

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        String textEdit = mEditText.getText().toString();
        // Any other action, or Done on an empty field, returns false, so the dialog stays open and
        // the key event goes on to its default handling.
        if (! textEdit.isEmpty() && EditorInfo.IME_ACTION_DONE == actionId ) {
            // Return input text to activity
            EditNameDialogListener activity = (EditNameDialogListener) getActivity();
            activity.onFinishNameDialog(mEditText.getText().toString());
            this.dismiss();
            handled = true;
        }
        return handled;
    }




}
