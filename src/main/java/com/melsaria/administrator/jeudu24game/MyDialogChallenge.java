/*
 * Lets the player choose a stake with a slider before sending a challenge, then reports that stake
 * to the host activity. newInstance stores the stake, player and challenger in the fragment's
 * arguments, and onCreate copies them into fields. onCreateView wires a slider that overwrites the
 * stake and adds two buttons. One passes MISE and the current stake to the activity through
 * EditChallengeDialogListener and closes the dialog, and the other only closes it.
 */
package com.melsaria.administrator.jeudu24game;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class MyDialogChallenge extends DialogFragment {
    TextView tvChallenger,tvMise;
    SeekBar seekBAr;
    int mMise;
    String mPlayer, mChallenger;

    public interface EditChallengeDialogListener {
        void onFinishEditDialog(String inputText, int Mise);
    }

    /**
     * The values go into an arguments Bundle rather than the constructor, because the system
     * recreates fragments through the empty constructor and restores only the arguments.
     */
    static MyDialogChallenge newInstance(int mise, String player, String _challenger) {
        MyDialogChallenge f = new MyDialogChallenge();

        // Supply mise, player and challenger as arguments.
        Bundle args = new Bundle();
        args.putInt("mise", mise);
        args.putString("player", player);
        args.putString("challenger", _challenger);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMise = getArguments().getInt("mise");
        mPlayer = getArguments().getString("player");
        mChallenger = getArguments().getString("challenger");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_challenge, container, false);
        View tv = v.findViewById(R.id.textDialog);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
         tvChallenger = (TextView) v.findViewById(R.id.tvChallenger);
        tvChallenger.setText("Send a challenge to " + mChallenger);
        tvMise = (TextView) v.findViewById(R.id.tvMise);
        seekBAr = (SeekBar) v.findViewById(R.id.seekBar);

        // Neither the slider nor tvMise is set from mMise here, so both change only as the user
        // drags, and each move writes the new progress into mMise.
        seekBAr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tvMise.setText("" + i);
                mMise = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button button = (Button) v.findViewById(R.id.declineButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends whatever stake is current: after newInstance(10, ...) with no drag it
                // sends 10, and after dragging to 25 it sends 25. The host must implement
                // EditChallengeDialogListener or this cast throws.
                EditChallengeDialogListener activity = (EditChallengeDialogListener) getActivity();
                activity.onFinishEditDialog("MISE", mMise);
                dismiss();
            }
        });

        Button buttonCancel = (Button) v.findViewById(R.id.cancelButton);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return v;
    }
}
