/*
 * Shows the win dialog with the number it was created with. Its button tells the hosting activity
 * "SERVIR" and then closes the dialog.
 */
package com.melsaria.administrator.jeudu24game;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class MyDialogFragment extends DialogFragment {
    public interface EditNameDialogListener {
        void onFinishEditDialog(String inputText);
    }

    /**
     * The number is put into the arguments bundle, which the framework keeps when it re-creates
     * the fragment. onCreate reads it back into mNum.
     */
    static MyDialogFragment newInstance(int num) {
        MyDialogFragment f = new MyDialogFragment();

        // Supply num as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments().getInt("num");
    }

    int mNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_win, container, false);
        View tv = v.findViewById(R.id.textDialog);
        ((TextView) tv).setText(getString(R.string.score) + mNum);

        // getDialog() is non-null only when the fragment is shown as a dialog, so it must be shown
        // with show() and not added as a plain view.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Button button = (Button) v.findViewById(R.id.declineButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity must implement EditNameDialogListener, or this cast throws
                // when the button is pressed.
                EditNameDialogListener activity = (EditNameDialogListener) getActivity();
                activity.onFinishEditDialog("SERVIR");
                dismiss();
            }
        });

        return v;
    }
}
