/*
 * Shows a penalty dialog with the current score and the points lost, and tells the host activity
 * when the user taps its button. The score and penalty travel as fragment arguments from
 * newInstance to onCreate. onCreate stores them in mNum and mBonus before onCreateView displays
 * them.
 */
package com.melsaria.administrator.jeudu24game;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class MyDialogDevil extends DialogFragment {
    public interface EditDevilDialogListener {
        void onFinishEditDialog(String inputText);
    }

    static MyDialogDevil newInstance(int num, int bonus) {
        MyDialogDevil f = new MyDialogDevil();

        // Supply num and bonus as arguments.
        Bundle args = new Bundle();
        args.putInt("num", num);
        args.putInt("bonus", bonus);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNum = getArguments().getInt("num");
        mBonus = getArguments().getInt("bonus");

    }

    int mNum, mBonus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_devil, container, false);
        View tv = v.findViewById(R.id.textDialog);
        ((TextView) tv).setText(getString(R.string.score) + mNum);
        // The penalty is shown with a leading minus, so a bonus of 4 reads -4. The score line
        // above joins the score resource text and mNum.
        View tvBonus = v.findViewById(R.id.textMalus);
        ((TextView) tvBonus).setText("-" + mBonus);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Button button = (Button) v.findViewById(R.id.declineButton);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("DIALOG_DEVIL", "On est ici 00");
                // The host must implement EditDevilDialogListener or this cast throws; it is
                // passed the fixed text SERVIR before the dialog dismisses itself.
                EditDevilDialogListener activity = (EditDevilDialogListener) getActivity();
                Log.i("DIALOG_DEVIL", "On est ici 01");
                activity.onFinishEditDialog("SERVIR");
                Log.i("DIALOG_DEVIL", "On est ici 02");
                dismiss();
            }
        });


        return v;
    }
}
