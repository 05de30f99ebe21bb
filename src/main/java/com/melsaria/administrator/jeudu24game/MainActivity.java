/*
 * Runs a 24 card game screen: four cards are dealt, and the player combines their values with
 * plus, minus, times and divide until every card is used and the running value equals 24. Servir
 * deals a hand into listIndex and CardType. The card and operator click handlers fold values into
 * operande1 and keep a second shown value in ResInt01. CheckResult or CheckResultSpecial then
 * scores the hand and opens a result dialog, and onFinishEditDialog deals the next hand. Streak
 * counters decide when a devil or chance card is slipped into a hand. Score, name and connection
 * state live on a remote server, reached through Volley requests and background tasks keyed by the
 * device's account name.
 */
package com.melsaria.administrator.jeudu24game;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melsaria.administrator.jeudu24game.ListPeople.GameItem;
import com.melsaria.administrator.jeudu24game.SQLManaging.GameManagerActivity;
import com.melsaria.administrator.jeudu24game.SQLManaging.InsertNameTask;
import com.melsaria.administrator.jeudu24game.SQLManaging.InsertTask;
import com.melsaria.administrator.jeudu24game.SQLManaging.StatsActivity;
import com.melsaria.administrator.jeudu24game.Services.OnClearFromRecentService;
import com.melsaria.administrator.jeudu24game.Services.ServiceCallbacks;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the finish callbacks of the MyDialogFragment, MyDialogDevil, MyDialogChance and
 * EditNameDialog listener interfaces, plus ServiceCallbacks so the bound service can reach the
 * activity. Game state lives in plain fields that the click handlers change and
 * onSaveInstanceState copies into the Bundle. A new state field needs a matching put there and get
 * in onCreate, or it resets when the activity is recreated.
 */
public class MainActivity extends AppCompatActivity implements  MyDialogFragment.EditNameDialogListener, MyDialogDevil.EditDevilDialogListener, MyDialogChance.EditChanceDialogListener, EditNameDialog.EditNameDialogListener, ServiceCallbacks {

    /**
     * Set in onServiceConnected and valid only while bound is true; onStop clears the callbacks
     * through it before unbinding.
     */
    private OnClearFromRecentService myService;
    OnClearFromRecentService.LocalBinder binder;
    Button buttonPlus, buttonMoins, buttonFois, buttonDivise;
    Button buttonRAZ, buttonDeal;
    Vibrator vibreur;

    /**
     * Text colours that mark which shown value, TextRes01 or TextFinalResult, is the current
     * operand: the active one uses activeTextColor, the other inactiveTextColor.
     */
    int activeTextColor = Color.rgb(64, 129, 255);
    int inactiveTextColor = Color.rgb(51, 51, 51);

    ImageView Carte01, Carte02, Carte03, Carte04;
    TextView TextRes01;
    TextView TextFinalResult;
    /**
     * operande1 is the running value the next operation applies to, with 0 meaning nothing picked
     * yet. operation holds the pending operator: 0 none, 1 plus, 2 minus, 3 times, 4 divide.
     * FinalResult is the value performSetInterResults last placed in TextFinalResult.
     */
    int operande1, operande2, operation, FinalResult;
    /**
     * ResInt01 is a second partial result parked in TextRes01 when a new calculation starts; 0
     * means the slot is empty and hidden. UsedCarte1 is the position 1 to 4 of a card taken as the
     * lone first operand, which FreeCard frees again if another card is picked before an operator;
     * 0 means no card is held that way.
     */
    int ResInt01, ResInt02, UsedCarte1;
    /**
     * LastClicked records what set the operand: 1 to 4 for a card, 5 for TextRes01, 6 for
     * TextFinalResult, 0 after a reset. performSetInterResults reads 6 to decide whether a new
     * result replaces the final value or pushes it into TextRes01. Bonus is the amount won or lost
     * that the devil and chance dialogs show.
     */
    int LastClicked, LastTypeClicked, Points, Bonus;

    TextView tvName;
    TextView tvScore;

    ImageView imgStar01;
    ImageView imgStar02;
    ImageView imgStar03;

    /**
     * Sent as the active parameter by UpdateDateConnect: onResume reports CONNECTED_USER, onPause
     * and onDestroy report UNCONNECTED_USER.
     */
    final String CONNECTED_USER = "1";
    final String UNCONNECTED_USER = "0";

    /**
     * Kind of the current hand. Each Servir resets it to MODE_NORMAL, and Servir or GetCartePath
     * switches it when a devil or chance card is dealt. It is not saved in the Bundle; on restore,
     * GetCartePath sets it again from the saved card indices.
     */
    int GameMode;
    final int MODE_NORMAL = 0;
    final int MODE_CHANCE = 1;
    final int MODE_DEVIL = 2;

    /**
     * Holds the latest CheckResult outcome, or true after a special hand is settled; while true,
     * onClickRAZ leaves the board untouched.
     */
    Boolean resultatPli = false;

    private final int REQUEST_PERMISSION_PHONE_STATE=1;

    /**
     * Account name from GetUserAccount. Every server request sends it URL-encoded as device_id,
     * and it is passed to the service and to the stats and challenge screens.
     */
    String gmailName = "";
    InputStream in = null;
    private boolean bound = false;

    /**
     * Gate for every vibrate call; onCreate sets it to false.
     */
    boolean faitMoiVibrer;

    /**
     * Sample IDs returned by soundPool.load and passed to soundPool.play. effectLead also names
     * the sample whose load completion triggers the first deal.
     */
    int effectLead, bling, click, devil, chance;
    SoundPool soundPool;
    RequestQueue requestQueue;

    int[] InitPosCarte01;
    int[] InitPosCarte02;
    int[] InitPosCarte03;
    int[] InitPosCarte04;
    /**
     * Card kind for each position, from getCardType: 0 normal, 1 devil, 2 chance. A non-zero entry
     * makes a tap on that card settle the hand through CheckResultSpecial instead of using its
     * value.
     */
    int[] CardType;

    /**
     * Background colours for the four operator buttons: the pending operator's button gets
     * activeOperation, and AllInactiveButton paints all four with inactiveOperation.
     */
    int activeOperation;
    int inactiveOperation;

    /**
     * Card indices of the four dealt cards by position: 1 to 40 are normal cards, 41 devil, 42
     * chance. A 0 marks a position not dealt yet, which CheckUnicity relies on while Servir fills
     * the array.
     */
    int[] listIndex;

    /**
     * WinConsecute counts wins in a row and ServeConsecute counts deals in a row without a win.
     * Servir reads both to slip in a chance card after three wins or a devil card after more than
     * three skipped deals, and checkStars draws them as yellow or red stars.
     */
    int WinConsecute, ServeConsecute;

    /**
     * Created while the activity is constructed on the main thread, so everything posted here,
     * including the polling runnable, runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Used only as a Runnable for handler: onResume posts it, each run posts it again 3000 ms
     * later, and onPause removes it. Polling therefore stops while the activity is in the
     * background.
     */
    private Thread thread;

    /**
     * Wires the views and sets up sound and music. It then restores a hand from
     * savedInstanceState, or waits for the deal sound to load before dealing. Last, it asks the
     * server for the score and name and starts the tracking service. soundPool must exist before
     * the restore branch, which sets a listener on it, and gmailName must be set before the
     * requests and the service intent use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvName = (TextView) findViewById(R.id.tvName);
        tvScore = (TextView) findViewById(R.id.tvScore);
        imgStar01 = (ImageView) findViewById(R.id.imgStar01);
        imgStar02 = (ImageView) findViewById(R.id.imgStar02);
        imgStar03 = (ImageView) findViewById(R.id.imgStar03);

        do {
            gmailName = GetUserAccount();
        }while (gmailName == "");
        activeOperation = Color.rgb(233,233,249);
        activeOperation = activeTextColor;
        inactiveOperation = Color.rgb(251,251,255);
        buttonPlus = (Button) findViewById(R.id.button2);
        buttonMoins = (Button) findViewById(R.id.button3);
        buttonFois = (Button) findViewById(R.id.button4);
        buttonDivise = (Button) findViewById(R.id.button5);
        buttonRAZ = (Button) findViewById(R.id.buttonRAZ);
        buttonRAZ.setAlpha((float) 0.5);
        buttonDeal = (Button) findViewById(R.id.button);
        vibreur = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        Carte01 = (ImageView) findViewById(R.id.imageView);
        Carte02 = (ImageView) findViewById(R.id.imageView2);
        Carte03 = (ImageView) findViewById(R.id.imageView3);
        Carte04 = (ImageView) findViewById(R.id.imageView4);

        // Sized for the four card positions; Servir and the restore branch fill them, and the
        // click handlers index them 0 to 3.
        CardType = new int[4];

        InitPosCarte01 = new int[2];
        InitPosCarte02 = new int[2];
        InitPosCarte03 = new int[2];
        InitPosCarte04 = new int[2];

        Carte01.getLocationOnScreen(InitPosCarte01);
        Carte02.getLocationOnScreen(InitPosCarte02);
        Carte03.getLocationOnScreen(InitPosCarte03);
        Carte04.getLocationOnScreen(InitPosCarte04);

        TextRes01 = (TextView) findViewById(R.id.txtRes01);
        TextFinalResult = (TextView) findViewById(R.id.txtFinal);
        TextFinalResult.setTextColor(inactiveTextColor);

        // Starts all zero, so CheckUnicity treats undealt positions as free. Points stays 0 until
        // showJSON or the restore branch supplies the score.
        listIndex = new int[4];
        Points = 0;
        Bonus = 0;

        faitMoiVibrer = false;

        WinConsecute = 0;
        ServeConsecute = 0;

        // From API 21 the pool is built with game audio attributes and at most four simultaneous
        // streams; older releases use the legacy constructor in createOldSoundPool.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(4)
                    .setAudioAttributes(attributes)
                    .build();
        } else {
            createOldSoundPool();
        }

        // load is asynchronous: the IDs are usable at once, but a sample plays only after its load
        // completes. That is why the first deal waits for the OnLoadCompleteListener set below.
        effectLead = soundPool.load(this, R.raw.deal_cards, 1);
        bling = soundPool.load(this, R.raw.winer_chime, 1);
        click = soundPool.load(this, R.raw.click, 1);
        devil = soundPool.load(this, R.raw.devil, 1);
        chance = soundPool.load(this, R.raw.chance, 1);

        // mp is static, so music started by an earlier instance of the activity keeps going. It is
        // created only when absent and started only when not already playing.
        if(mp == null){
            initializeMP();
        }
        if (!mp.isPlaying()) {
            mp.start();
        }

        // IF this activity has been restored we need to restore some attributes.
        if (savedInstanceState != null) {
            // Keys and defaults here must match the ones written in onSaveInstanceState; a card
            // alpha of 0.5 marks the card as used, 1.0 as free.
            Carte01.setAlpha(savedInstanceState.getFloat("Carte01_Alpha", 1.0F));
            Carte02.setAlpha(savedInstanceState.getFloat("Carte02_Alpha", 1.0F));
            Carte03.setAlpha(savedInstanceState.getFloat("Carte03_Alpha", 1.0F));
            Carte04.setAlpha(savedInstanceState.getFloat("Carte04_Alpha", 1.0F));
            buttonRAZ.setAlpha(savedInstanceState.getFloat("ButtonRAZ_Alpha", 1.0F));
            listIndex[0] = savedInstanceState.getInt("IndexCarte01");
            listIndex[1] = savedInstanceState.getInt("IndexCarte02");
            listIndex[2] = savedInstanceState.getInt("IndexCarte03");
            listIndex[3] = savedInstanceState.getInt("IndexCarte04");

            // GetCartePath also sets GameMode when a devil or chance index is restored, which is
            // how the kind of hand survives recreation.
            Carte01.setImageResource(GetCartePath(listIndex[0]));
            Carte02.setImageResource(GetCartePath(listIndex[1]));
            Carte03.setImageResource(GetCartePath(listIndex[2]));
            Carte04.setImageResource(GetCartePath(listIndex[3]));

            CardType[0] = savedInstanceState.getInt("CadrType01");
            CardType[1] = savedInstanceState.getInt("CadrType02");
            CardType[2] = savedInstanceState.getInt("CadrType03");
            CardType[3] = savedInstanceState.getInt("CadrType04");

            buttonPlus.setBackgroundColor(savedInstanceState.getInt("PlusBoutonColo"));
            buttonMoins.setBackgroundColor(savedInstanceState.getInt("MoinsBoutonColo"));
            buttonFois.setBackgroundColor(savedInstanceState.getInt("FoisBoutonColo"));
            buttonDivise.setBackgroundColor(savedInstanceState.getInt("DivBoutonColo"));
            TextFinalResult.setTextColor(savedInstanceState.getInt("FinalTextColo"));
            TextRes01.setTextColor(savedInstanceState.getInt("ResInt01Colo"));
            TextFinalResult.setText(savedInstanceState.getString("FinalText"));

            operande1 = savedInstanceState.getInt("operande1");
            operande2 = savedInstanceState.getInt("operande2");
            operation = savedInstanceState.getInt("operation");
            FinalResult = savedInstanceState.getInt("FinalRes");
            ResInt01 = savedInstanceState.getInt("ResInt01");
            // A zero intermediate value means the slot was empty, so TextRes01 stays hidden.
            if (ResInt01 != 0) {
                TextRes01.setText(savedInstanceState.getString("TextRes01Text"));
                TextRes01.setVisibility(View.VISIBLE);
            } else {
                TextRes01.setVisibility(View.INVISIBLE);
            }

            WinConsecute = savedInstanceState.getInt("WinConsecute");
            ServeConsecute = savedInstanceState.getInt("ServeConsecute");
            // Redraws the stars from the restored streak counters.
            checkStars();
            LastClicked = savedInstanceState.getInt("LastClicked");
            LastTypeClicked = savedInstanceState.getInt("LastTypeClicked");
            Points = savedInstanceState.getInt("Points");
            UsedCarte1 = savedInstanceState.getInt("UsedCarte1");

        } else {
            // Fresh start only: the first hand is dealt once the deal sound has loaded, so Servir
            // can play it. Load completions of the other samples are ignored.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (sampleId == effectLead) {
                        Servir(false);
                    }
                }
            });

        }

        // The queue lives as long as the activity and is stopped in onDestroy. Both lookups go out
        // at once, and showJSON may ask for the name again once the score is parsed.
        requestQueue = Volley.newRequestQueue(this);
        SendRequest();
        SendNameRequest();

        tvScore.setText(String.format("%d", Points));

        // run calls SendChallengeRequest and posts itself on handler again every 3000 ms; it is
        // first posted in onResume.
        thread = new Thread() {
            @Override
            public void run() {
                SendChallengeRequest();
                Log.d("THREAD", "local Thread sleeping");
                handler.postDelayed(this, 3000);

            }
        };

        // Starts the service with the account name under userMail; onStart binds to the same
        // service so its onTaskRemoved callback can reach this activity.
        Intent serviceIntent = new Intent(getBaseContext(), OnClearFromRecentService.class);
        serviceIntent.putExtra("userMail", gmailName);
        startService(serviceIntent);

    }

    /**
     * Queues a Volley GET for _url. On success, _callerMethod routes the response string to
     * showJSON for JSONUtility.SEND_REQUEST or to showJSONName for JSONUtility.SEND_REQUEST_NAME;
     * any other code drops it. Volley calls both listeners on the main thread, so they may touch
     * views.
     */
    private void  sendVRequest(String _url, final int _callerMethod) {
        StringRequest stringRequest = new StringRequest(_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(_callerMethod == JSONUtility.SEND_REQUEST ) {
                            showJSON(response);
                        }
                        else if(_callerMethod == JSONUtility.SEND_REQUEST_NAME ) {
                            showJSONName(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only shows its error message in a toast; score and name
                        // keep their current values.
                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
        requestQueue.add(stringRequest);
    }

    /**
     * Handles the score lookup reply. A literal [] means the server has no row for this device, so
     * the name dialog opens to register the player. Otherwise each element's score overwrites
     * Points, the last one winning, and the name lookup follows.
     */
    private void showJSON(String json) {
        Boolean userKnow = false;
        if(!json.equals("[]")) {
            try {
                ArrayList<HashMap<String, String>> liens = new ArrayList<>();
                if (json != null) {
                    if(!json.equals("") && !json.equals("[]")) {
                        // Set before parsing, so a reply that is not valid JSON still leads to the
                        // name request once the exception has been swallowed.
                        userKnow = true;
                        liens = new ArrayList<>();
                        JSONArray jArray = new JSONArray(json);
                        for (int i = 0; i < jArray.length(); i++) {
                            Points = jArray.getJSONObject(i).getInt("score");
                            // A score below 2 opens WebActivity for a result with request code 1,
                            // and onActivityResult then deals the tutorial hand. Example: a score
                            // of 0 starts the tutorial, a score of 5 does not.
                            if (Points < 2) {
                                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                                intent.putExtra("POINTS", Points);
                                startActivityForResult(intent, 1);
                            }
                            tvScore.setText(String.format("%d", Points));
                        }
                    }
                }
            } catch (JSONException localJSONException) {
            }
            if (userKnow) {
                SendNameRequest();
            }
        } else {
            // No row for this device yet: EditNameDialog collects a name, and onFinishNameDialog
            // inserts the player with score 0.
            showEditDialog();

        }
    }

    /**
     * Sets tvName from the name field of each array element, the last one winning; an empty array
     * or a parse error leaves the label unchanged.
     */
    private void showJSONName(String json) {
        try {
            ArrayList<HashMap<String, String>> liens = new ArrayList<>();

            if (json != null) {
                if(json != ""){
                    liens = new ArrayList<>();
                    JSONArray jArray = new JSONArray(json);
                    for (int i = 0; i < jArray.length();i++) {
                        String name = jArray.getJSONObject(i).getString("name");
                        tvName.setText(name);
                    }
                }
            }

        } catch (JSONException localJSONException) {
        }
    }

    /**
     * Return path from WebActivity. A result without an intent is ignored. Otherwise the returned
     * POINTS value is shown and a hand is dealt, the tutorial hand only for request code 1 with
     * fewer than 2 points. Example: POINTS 1 with code 1 deals the fixed hand; POINTS 3 deals a
     * random one. Only tvScore changes here, not Points.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        Boolean tutoriel = false;
        int point = data.getIntExtra("POINTS", 0);
        if(requestCode == 1){
            if(point < 2) {
                tutoriel = true;
            }
            else{
                tutoriel = false;
            }
        }
        tvScore.setText(String.format("%d", point));
        Servir(tutoriel);
    }

    /**
     * Returns the name of the first account of type com.google when it contains an @, else null;
     * an exception from the account lookup also gives null. The permission request is
     * asynchronous, so the lookup right after it runs with whatever permission is already granted.
     */
    private String GetUserAccount() {
        String possibleEmail = null;
        List<String> possibleEmails = new LinkedList<String>();
        int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS=0;

        // Requests GET_ACCOUNTS only when it is missing and no rationale is due. The grant result
        // arrives later in onRequestPermissionsResult, which acts only on the phone-state code.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.GET_ACCOUNTS)){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.GET_ACCOUNTS},MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
            }
        }

        try {
            String possibleEmail2;
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
            for (Account account: accounts) {
                possibleEmail2 = account.name;
                possibleEmails.add(possibleEmail2);
            }

            // Only the first account is considered, even when several are registered.
            if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
                possibleEmail2 = possibleEmails.get(0);
                // Splitting on @ gives more than one part only when an @ is present; a name
                // without one gives one part and the method returns null.
                String[] parts = possibleEmail2.split("@");
                if (parts.length > 1) {
                    possibleEmail = possibleEmail2;
                }
            }

            return possibleEmail;
        }
        catch(Exception error){
            return null;
        }
    }

    /**
     * Builds soundPool for the running API level.
     */
    protected void createSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }

    /**
     * Builds a pool with game audio attributes for API 21 and later. Unlike onCreate it sets no
     * stream limit, so the builder's default applies.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();
    }

    @SuppressWarnings("deprecation")
    protected void createOldSoundPool() {
        // Legacy constructor: at most five streams on the music stream, with the converter quality
        // argument set to 0.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Checks READ_PHONE_STATE. When it is missing, it either shows a dialog explaining it first or
     * requests it directly; the outcome arrives in onRequestPermissionsResult under
     * REQUEST_PERMISSION_PHONE_STATE.
     */
    private void showPhoneStatePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                showExplanation("Permission Needed", "Rationale", Manifest.permission.READ_PHONE_STATE, REQUEST_PERMISSION_PHONE_STATE);

            } else {
                requestPermission(Manifest.permission.READ_PHONE_STATE, REQUEST_PERMISSION_PHONE_STATE);

            }
        }
    }

    /**
     * Only REQUEST_PERMISSION_PHONE_STATE is acted on, with a toast. An empty grantResults array,
     * which a cancelled request delivers, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    Toast.makeText(MainActivity.this, "Permission Granted!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Permission Denied
                    Toast.makeText(MainActivity.this, "Permission Denied!", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows an AlertDialog with the given title and message whose OK button makes the actual
     * permission request; dismissing it any other way requests nothing.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    /**
     * Thin wrapper that requests a single permission under the given code.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * Static, so one MediaPlayer survives activity recreation and the music does not restart on
     * rotation; initializeMP replaces it only while it is null.
     */
    static MediaPlayer mp;
    /**
     * Loops the ambient track without end. MediaPlayer.create returns a prepared player, so start
     * can be called right away.
     */
    private void initializeMP() {
        mp = MediaPlayer.create(MainActivity.this, R.raw.ambient_music);
        mp.setLooping(true);
    }

    /**
     * Pauses the music, reports the player as not connected and removes the polling runnable, so
     * no challenge requests run in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mp.isPlaying()){
            if(mp!=null){
                mp.pause();
                int length = mp.getCurrentPosition();
            }
        }
        UpdateDateConnect(UNCONNECTED_USER);
        handler.removeCallbacks(thread);
    }

    /**
     * Resumes or creates the music, reports the player as connected and restarts polling. Removing
     * the runnable before posting keeps only one copy in the queue.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mp == null) {
            initializeMP();
        }
        mp.start();
        UpdateDateConnect(CONNECTED_USER);
        handler.removeCallbacks(thread);
        handler.postDelayed(thread, 0);
    }

    /**
     * Binding here pairs with the unbind in onStop; the connection's onServiceConnected registers
     * this activity as the service's callbacks.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, OnClearFromRecentService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the service's reference to this activity before unbinding, so the service keeps no
     * callbacks to an activity that is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (bound) {
            myService.setCallbacks(null);
            unbindService(serviceConnection);
            bound = false;
        }
        Boolean removing = isFinishing();
    }

    /**
     * ServiceCallbacks entry the service uses when the task is removed. Finishing leads to onPause
     * and onDestroy, which report the player as not connected.
     */
    @Override
    public void onTaskRemoved() {
        finish();
    }

    /**
     * Holds the bound service. The binder is cast to the service's LocalBinder, which works only
     * for a service in this process, and bound gates the cleanup in onStop.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            binder = (OnClearFromRecentService.LocalBinder) service;
            myService = binder.getService();
            bound = true;

            myService.setCallbacks(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

      /**
       * Reports the disconnect, then stops the Volley queue's dispatchers so queued requests are
       * no longer processed.
       */
      @Override
    protected void onDestroy() {
          UpdateDateConnect(UNCONNECTED_USER);
          requestQueue.stop();
          super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_small, menu);
        return true;
    }

    /**
     * Each handled item returns true. The stats and challenge screens get the account name as
     * TM_DEVICE and the shown name as NAME. Unknown IDs return false, so the selection counts as
     * not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnVal = true;
        switch(id) {
            case R.id.stats: {
                Intent intentSessions = new Intent(getApplicationContext(), StatsActivity.class);
                intentSessions.putExtra("TM_DEVICE", gmailName);
                intentSessions.putExtra("NAME", tvName.getText());
                startActivity(intentSessions);
                return true;
            }
            case R.id.mysql: {
                Intent intent = new Intent(getApplicationContext(), SQLActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.game: {
                Intent intentGame = new Intent(getApplicationContext(), SQLGameActivity.class);
                startActivity(intentGame);
                return true;
            }
            case R.id.games_manager: {
                Intent intentGameManager = new Intent(getApplicationContext(), GameManagerActivity.class);
                startActivity(intentGameManager);
                return true;
            }
            case R.id.howto: {
                Intent intentHowTo = new Intent(getApplicationContext(), WebActivity.class);
                // Passes an empty URLE extra for the how-to page; WebActivity decides what to show
                // with it.
                intentHowTo.putExtra("URLE", "");
                startActivity(intentHowTo);
                return true;
            }
            // Consumes the option item without further action.
            case R.id.option: {
                return true;
            }
            case R.id.quitter:
                finish();
                return true;
            default:
                returnVal = false;
                break;
        }
        return returnVal;
    }

    /**
     * Maps a card index to its drawable: 1–10, 11–20, 21–30 and 31–40 are the four suits, each
     * with values 1 to 10; 41 is the devil card, 42 the chance card, and anything else gives 0.
     * Passing 41 or 42 also moves GameMode out of MODE_NORMAL, so this is not a pure lookup.
     */
    private int GetCartePath(int _index) {

        int bytesDrawable = 0;

        switch (_index) {
            case 1 :
                bytesDrawable = R.drawable.clubs_01;
                break;
            case 2 :
                bytesDrawable = R.drawable.clubs_02;
                break;
            case 3 :
                bytesDrawable = R.drawable.clubs_03;
                break;
            case 4 :
                bytesDrawable = R.drawable.clubs_04;
                break;
            case 5 :
                bytesDrawable = R.drawable.clubs_05;
                break;
            case 6 :
                bytesDrawable = R.drawable.clubs_06;
                break;
            case 7 :
                bytesDrawable = R.drawable.clubs_07;
                break;
            case 8 :
                bytesDrawable = R.drawable.clubs_08;
                break;
            case 9 :
                bytesDrawable = R.drawable.clubs_09;
                break;
            case 10 :
                bytesDrawable = R.drawable.clubs_10;
                break;
            case 11 :
                bytesDrawable = R.drawable.carr_01;
                break;
            case 12 :
                bytesDrawable = R.drawable.carr_02;
                break;
            case 13 :
                bytesDrawable = R.drawable.carr_03;
                break;
            case 14 :
                bytesDrawable = R.drawable.carr_04;
                break;
            case 15 :
                bytesDrawable = R.drawable.carr_05;
                break;
            case 16 :
                bytesDrawable = R.drawable.carr_06;
                break;
            case 17 :
                bytesDrawable = R.drawable.carr_07;
                break;
            case 18 :
                bytesDrawable = R.drawable.carr_08;
                break;
            case 19 :
                bytesDrawable = R.drawable.carr_09;
                break;
            case 20 :
                bytesDrawable = R.drawable.carr_10;
                break;
            case 21 :
                bytesDrawable = R.drawable.coeur_01;
                break;
            case 22 :
                bytesDrawable = R.drawable.coeur_02;
                break;
            case 23 :
                bytesDrawable = R.drawable.coeur_03;
                break;
            case 24 :
                bytesDrawable = R.drawable.coeur_04;
                break;
            case 25 :
                bytesDrawable = R.drawable.coeur_05;
                break;
            case 26 :
                bytesDrawable = R.drawable.coeur_06;
                break;
            case 27 :
                bytesDrawable = R.drawable.coeur_07;
                break;
            case 28 :
                bytesDrawable = R.drawable.coeur_08;
                break;
            case 29 :
                bytesDrawable = R.drawable.coeur_09;
                break;
            case 30 :
                bytesDrawable = R.drawable.coeur_10;
                break;
            case 31 :
                bytesDrawable = R.drawable.pique_01;
                break;
            case 32 :
                bytesDrawable = R.drawable.pique_02;
                break;
            case 33 :
                bytesDrawable = R.drawable.pique_03;
                break;
            case 34 :
                bytesDrawable = R.drawable.pique_04;
                break;
            case 35 :
                bytesDrawable = R.drawable.pique_05;
                break;
            case 36 :
                bytesDrawable = R.drawable.pique_06;
                break;
            case 37 :
                bytesDrawable = R.drawable.pique_07;
                break;
            case 38 :
                bytesDrawable = R.drawable.pique_08;
                break;
            case 39 :
                bytesDrawable = R.drawable.pique_09;
                break;
            case 40 :
                bytesDrawable = R.drawable.pique_10;
                break;
            // Special cards - Case 41 & 42
            case 41 :
                // Only a normal hand switches mode, so a mode Servir has already set is kept.
                if(GameMode == MODE_NORMAL) GameMode = MODE_DEVIL;
                bytesDrawable = R.drawable.devil_icon_128;
                break;
            case 42 :
                if(GameMode == MODE_NORMAL) GameMode = MODE_CHANCE;
                bytesDrawable = R.drawable.happy_icon;
                break;
            default : break;
        }
        return bytesDrawable;
    }

    /**
     * Classifies an index: 0 for 1 to 40, 1 for 41, 2 for 42. These codes do not match MODE_CHANCE
     * and MODE_DEVIL, where chance is 1 and devil is 2, so the two must not be compared directly.
     */
    int getCardType(int random) {
        int ret = 0; // 0 = normal, 1 = devil, 2 = chance
        if(random==41)
            ret = 1;
        else if(random==42)
            ret = 2;

        return ret;
    }

    /**
     * Deals a new hand into the four image views, listIndex and CardType, then clears every
     * partial result and operator so play starts fresh. _tutoriel picks a fixed hand. Otherwise
     * the streak counters choose between a random hand of distinct normal cards, a hand with one
     * devil card and a hand with one chance card.
     */
    private void Servir(Boolean _tutoriel) {
        GameMode = MODE_NORMAL;
        soundPool.play(effectLead,1, 1, 1, 0, (float) 1.0);
        int random;
        // Normal indices run from lower 1 to nbreCartesJeu 40. higher is one past the top, so
        // Math.random()*(higher-lower)+lower yields 1 to 40.
        int nbreCartesJeu = 40;
        int higher = nbreCartesJeu + 1;
        int lower = 1;

        // A fresh zeroed array, so CheckUnicity compares only against cards already dealt in this
        // hand.
        listIndex = new int[4];

        // Tutorial indices 14, 32, 9 and 23 give the values 4, 2, 9 and 3 through GetValue.
        if(_tutoriel) { // Fixed hand for the tutorial
            random = 14;
            Carte01.setImageResource(GetCartePath(random));
            listIndex[0] = random;
            CardType[0] = getCardType(random);

            random = 32;
            Carte02.setImageResource(GetCartePath(random));
            listIndex[1] = random;
            CardType[1] = getCardType(random);

            random = 9;
            Carte03.setImageResource(GetCartePath(random));
            listIndex[2] = random;
            CardType[2] = getCardType(random);

            random = 23;
            Carte04.setImageResource(GetCartePath(random));
            listIndex[3] = random;
            CardType[3] = getCardType(random);

        }
        else {
            // Normal hand: fewer than three wins in a row and fewer than four deals without a win.
            // onClickServir zeroes WinConsecute before dealing, so a chance hand follows three
            // wins only when the deal comes from another caller such as onFinishEditDialog.
            if (WinConsecute < 3 && ServeConsecute < 4) {
                // Math.random() lies in [0,1), so multiplying by 40, truncating and adding 1 gives
                // 1 to 40; the first card needs no uniqueness test.
                random = (int) (Math.random() * nbreCartesJeu) + lower;
                Carte01.setImageResource(GetCartePath(random));
                listIndex[0] = random;
                CardType[0] = getCardType(random);

                if (GameMode != MODE_NORMAL) {
                    higher = nbreCartesJeu + 1;
                }
                // Draws again until the index differs from every card already in listIndex. The
                // image is set on each try, so the view ends up on the accepted card.
                do {
                    random = (int) (Math.random() * (higher - lower)) + lower;
                    Carte02.setImageResource(GetCartePath(random));
                } while (!(CheckUnicity(random)));
                listIndex[1] = random;
                CardType[1] = getCardType(random);

                if (GameMode != MODE_NORMAL) {
                    higher = nbreCartesJeu + 1;
                }
                do {
                    random = (int) (Math.random() * (higher - lower)) + lower;
                    Carte03.setImageResource(GetCartePath(random));
                } while (!(CheckUnicity(random)));
                listIndex[2] = random;
                CardType[2] = getCardType(random);

                if (GameMode != MODE_NORMAL) {
                    higher = nbreCartesJeu + 1;
                }
                do {
                    random = (int) (Math.random() * (higher - lower)) + lower;
                    Carte04.setImageResource(GetCartePath(random));
                } while (!(CheckUnicity(random)));
                listIndex[3] = random;
                CardType[3] = getCardType(random);

            }
            else {
                // Special hand. ServeConsecute above 3 means at least four deals without a win,
                // which brings the devil card; otherwise WinConsecute has reached 3 and the chance
                // card is dealt.
                if(ServeConsecute > 3) {
                    lower = 0;
                    // Picks the position 0 to 3 that receives index 41. The other three positions
                    // each draw 1 to 40 independently, without the uniqueness loop used for normal
                    // hands.
                    int rndCaseDevil = (int) (Math.random() * 4) + lower;

                    if(rndCaseDevil == 0) {
                        Carte01.setImageResource(GetCartePath(41));
                        listIndex[0] = 41;
                        CardType[0] = getCardType(41);
                    }
                    else {
                        random = (int) (Math.random() * nbreCartesJeu) + 1;
                        Carte01.setImageResource(GetCartePath(random));
                        listIndex[0] = random;
                        CardType[0] = getCardType(random);
                    }

                    if(rndCaseDevil == 1) {
                        Carte02.setImageResource(GetCartePath(41));
                        listIndex[1] = 41;
                        CardType[1] = getCardType(41);
                    }
                    else {
                        random = (int) (Math.random() * nbreCartesJeu) + 1;
                        Carte02.setImageResource(GetCartePath(random));
                        listIndex[1] = random;
                        CardType[1] = getCardType(random);
                    }

                    if(rndCaseDevil == 2) {
                        Carte03.setImageResource(GetCartePath(41));
                        listIndex[2] = 41;
                        CardType[2] = getCardType(41);
                    }
                    else {
                        random = (int) (Math.random() * nbreCartesJeu) + 1;
                        Carte03.setImageResource(GetCartePath(random));
                        listIndex[2] = random;
                        CardType[2] = getCardType(random);
                    }

                    if(rndCaseDevil == 3) {
                        Carte04.setImageResource(GetCartePath(41));
                        listIndex[3] = 41;
                        CardType[3] = getCardType(41);
                    }
                    else {
                        random = (int) (Math.random() * nbreCartesJeu) + 1;
                        Carte04.setImageResource(GetCartePath(random));
                        listIndex[3] = random;
                        CardType[3] = getCardType(random);
                    }

                    // Resets the skip streak so the next deal is normal again, and sets MODE_DEVIL
                    // for this hand.
                    ServeConsecute = 0;
                    GameMode = MODE_DEVIL;

                }
                else {
                    // Same placement as the devil branch, with index 42 at the chosen position 0
                    // to 3 and independent draws elsewhere.
                    lower = 0;
                    int rndCaseChance = (int) (Math.random() * 4) + lower;
                    if(rndCaseChance == 0) {
                        Carte01.setImageResource(GetCartePath(42));
                        listIndex[0] = 42;
                        CardType[0] = getCardType(42);
                    }
                    else {
                        random = (int) (Math.random() * nbreCartesJeu) + 1;
                        Carte01.setImageResource(GetCartePath(random));
                        listIndex[0] = random;
                        CardType[0] = getCardType(random);
                    }

                    if(rndCaseChance == 1) {
                        Carte02.setImageResource(GetCartePath(42));
                        listIndex[1] = 42;
                        CardType[1] = getCardType(42);
                    }
                    else {
                        random = (int) (Math.random() * nbreCartesJeu) + 1;
                        Carte02.setImageResource(GetCartePath(random));
                        listIndex[1] = random;
                        CardType[1] = getCardType(random);
                    }

                    if(rndCaseChance == 2) {
                        Carte03.setImageResource(GetCartePath(42));
                        listIndex[2] = 42;
                        CardType[2] = getCardType(42);
                    }
                    else {
                        random = (int) (Math.random() * nbreCartesJeu) + 1;
                        Carte03.setImageResource(GetCartePath(random));
                        listIndex[2] = random;
                        CardType[2] = getCardType(random);
                    }

                    if(rndCaseChance == 3) {
                        Carte04.setImageResource(GetCartePath(42));
                        listIndex[3] = 42;
                        CardType[3] = getCardType(42);
                    }
                    else {
                        random = (int) (Math.random() * nbreCartesJeu) + 1;
                        Carte04.setImageResource(GetCartePath(random));
                        listIndex[3] = random;
                        CardType[3] = getCardType(random);
                    }

                    // Clears the win streak and its stars, so the chance card comes at most once
                    // per run of three wins.
                    WinConsecute = 0;
                    imgStar01.setImageResource(R.drawable.star_10_off);
                    imgStar02.setImageResource(R.drawable.star_10_off);
                    imgStar03.setImageResource(R.drawable.star_10_off);

                    GameMode = MODE_CHANCE;

                }
            }
        }
        // Clears the calculation left from the previous hand: operands, operator, both shown
        // results, card dimming, LastClicked and UsedCarte1.
        operande1 = 0;
        operande2 = 0;
        operation = 0;
        ResInt01 = 0;
        ResInt02 = 0;
        TextRes01.setText(String.valueOf(ResInt01));
        TextRes01.setTextColor(inactiveTextColor);
        TextRes01.setVisibility(View.INVISIBLE);
        Carte01.setAlpha((float) 1.0);
        Carte02.setAlpha((float) 1.0);
        Carte03.setAlpha((float) 1.0);
        Carte04.setAlpha((float) 1.0);
        FinalResult = 0;
        TextFinalResult.setText(String.valueOf(FinalResult));
        TextFinalResult.setTextColor(inactiveTextColor);

        LastClicked = 0;
        LastTypeClicked = 0;
        if(faitMoiVibrer) {
            vibreur.vibrate(50);
        }

        // Half alpha shows there is nothing to reset yet; the first card or operator click brings
        // it back to full.
        buttonRAZ.setAlpha((float) 0.5);

        UsedCarte1 = 0;

        AllInactiveButton();
    }

    /**
     * Deal button. It always ends the win streak. In a devil hand, leaving costs 24 points when
     * the player has at least 24, otherwise nothing, and the devil dialog opens instead of a new
     * deal. Any other hand counts as a skipped deal and a new hand is dealt. Starting from 0, the
     * fourth skip in a row makes ServeConsecute 4, and Servir answers with a devil hand.
     */
    public void onClickServir(View view) {

        WinConsecute = 0;
        imgStar01.setImageResource(R.drawable.star_10_off);
        imgStar02.setImageResource(R.drawable.star_10_off);
        imgStar03.setImageResource(R.drawable.star_10_off);

        if(GameMode == MODE_DEVIL) {

            // Example: 30 points become 6 with Bonus 24; 20 points stay 20 with Bonus 0. Bonus is
            // what the devil dialog shows.
            if(Points >= 24) {
                Points-= 24;
                Bonus = 24;
            }
            else Bonus = 0;

            tvScore.setText(String.format("%d", Points));
            UpdateScore();
            showDialogDevil();
        }
        else {
              // checkStars runs after WinConsecute was zeroed, so only the red skip stars can
              // light up.
              ServeConsecute++;
              checkStars();
            Servir(false);
        }
    }

    /**
     * Returns false when _index already appears in listIndex. Zero entries never match, since
     * drawn indices start at 1.
     */
    private Boolean CheckUnicity(int _index) {
        Boolean returnValue = true;
        for (int ind: listIndex) {
            if(_index == ind) {
                returnValue = false;
                break;
            }
        }
        return returnValue;
    }
    private void AllInitPositionCartes() {
    }

    /**
     * Card value from its index. The branches find k from 1 to 10 with _index minus k divisible by
     * 10, which for 1 to 40 equals ((_index - 1) % 10) + 1. Example: 23 gives 3 and 40 gives 10.
     */
    private int GetValue(int _index) {
        int retValue = 0;
        if((_index - 1) % 10 == 0)
            retValue = 1;
        else if((_index - 2) % 10 == 0)
        retValue = 2;
        else if((_index - 3) % 10 == 0)
            retValue = 3;
        else if((_index - 4) % 10 == 0)
            retValue = 4;
        else if((_index - 5) % 10 == 0)
            retValue = 5;
        else if((_index - 6) % 10 == 0)
            retValue = 6;
        else if((_index - 7) % 10 == 0)
            retValue = 7;
        else if((_index - 8) % 10 == 0)
            retValue = 8;
        else if((_index - 9) % 10 == 0)
            retValue = 9;
        else if((_index - 10) % 10 == 0)
            retValue = 10;
        return retValue;
    }

    /**
     * Counts cards whose alpha is not 1.0. A used card is set to 0.5, so this is the number of
     * cards already folded into the calculation or held as the first operand.
     */
    private int GetUsedCardsCount() {
        int resUsed = 0;
        if(Carte01.getAlpha() != 1.0)
            resUsed++;
        if(Carte02.getAlpha() != 1.0)
            resUsed++;
        if(Carte03.getAlpha() != 1.0)
            resUsed++;
        if(Carte04.getAlpha() != 1.0)
            resUsed++;

        return resUsed;
    }

    /**
     * Publishes operande1 after a card has been combined. The first result goes into
     * TextFinalResult. A later result started from a card first moves the old final value into
     * TextRes01, while one started from the final value simply replaces it. The larger of the two
     * shown values then becomes the active operand. Nothing happens when NotCompute is true.
     */
    private void performSetInterResults(Boolean NotCompute) {
        if(!NotCompute) {
            TextRes01.setTextColor(inactiveTextColor);
            TextFinalResult.setTextColor(activeTextColor);
            // First result of the hand: nothing is shown yet, so it simply becomes the final
            // value.
            if(FinalResult == 0) {
                FinalResult = operande1;
                TextFinalResult.setText(String.valueOf(FinalResult));
            }
            else if(LastClicked != 6) {
                // Example: the final value shows 11, and the player then computes 2 times 4 from
                // fresh cards. 11 moves to TextRes01 and 8 becomes the final value; since 11 is
                // greater than 8, performClickRes01 makes 11 the operand.
                ResInt01 = FinalResult;
                TextRes01.setText(String.valueOf(ResInt01));
                TextRes01.setVisibility(View.VISIBLE);
                FinalResult = operande1;
                TextFinalResult.setText(String.valueOf(FinalResult));
            }
            else {
                FinalResult = operande1;
                TextFinalResult.setText(String.valueOf(FinalResult));
            }
            if(ResInt01 > FinalResult) {
                performClickRes01();
            }
            else
                LastClicked = 6;

            // The card that started this calculation is now consumed, so a later pick must not
            // free it.
            UsedCarte1 = 0;
        }
    }

    /**
     * Handles a tap on the first card. A normal card is usable only while unused, and only while
     * fewer than three cards are used or an operator is pending. With no operand it becomes the
     * operand; with an operand but no operator it replaces the held card; with an operator it is
     * combined. Subtraction must not go negative, and division must be exact with a dividend at
     * least the divisor; otherwise NotCompute leaves the card unused. A special card settles the
     * hand through CheckResultSpecial instead.
     */
    public void ClickCarte01(View view) {
        soundPool.play(click,1, 1, 1, 0, (float) 1.0);

        Boolean NotCompute = false;

        if(CardType[0] == 0) {
            // With three cards used, the last card is accepted only while an operator is pending,
            // so it must be combined rather than start a new operand.
            if (Carte01.getAlpha() == 1.0 && ((GetUsedCardsCount() < 3) || (GetUsedCardsCount() == 3 && operation != 0))) {
                if (operande1 == 0) {
                    operande1 = GetValue(listIndex[0]);
                    LastClicked = 1;
                    UsedCarte1 = 1;
                } else {
                    if (operation == 0) {
                        // Frees the previously held card before this card takes its place as
                        // operand.
                        FreeCard(UsedCarte1);
                        operande1 = GetValue(listIndex[0]);
                        LastClicked = 1;
                        UsedCarte1 = 1;
                    } else {

                        operande2 = GetValue(listIndex[0]);

                        if (operation == 1) { // Plus
                            operande1 = operande1 + operande2;
                            operande2 = 0;
                            AllInactiveButton();
                        } else if (operation == 2) { // Moins
                            // Example: 3 minus 7 is refused and leaves the card free, while 7
                            // minus 3 gives 4.
                            if (operande1 >= operande2) {
                                operande1 = operande1 - operande2;
                                operande2 = 0;
                            } else {
                                NotCompute = true;
                            }
                            AllInactiveButton();
                        } else if (operation == 3) { // Fois
                            operande1 = operande1 * operande2;
                            operande2 = 0;
                            AllInactiveButton();
                        } else if (operation == 4) { // Div
                            // Example: 12 divided by 4 gives 3, while 12 by 5 and 4 by 8 are
                            // refused.
                            if (operande1 >= operande2 && ((operande1 % operande2) == 0)) {
                                operande1 = operande1 / operande2;
                                operande2 = 0;
                            } else {
                                NotCompute = true;
                            }
                            AllInactiveButton();
                        }
                        // The operator is consumed even when the step was refused, so the player
                        // must choose it again.
                        operation = 0;

                        performSetInterResults(NotCompute);
                    }
                }
                // Only an accepted pick dims the card, lights the reset button and checks for a
                // finished hand.
                if (!NotCompute) {
                    LastTypeClicked = 1;
                    Carte01.setAlpha((float) 0.5);
                    buttonRAZ.setAlpha((float) 1.0);
                    // CheckResult scores the hand and opens the win dialog when all four cards are
                    // used and operande1 is 24.
                    resultatPli = CheckResult();
                    if (faitMoiVibrer) {
                        vibreur.vibrate(50);
                    }

                    TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 30.0f);
                    anim.setDuration(30);
                    anim.setFillAfter(true);
                }
            }
        }
        else {
            CheckResultSpecial();
        }
    }

    /**
     * Same as ClickCarte01 for the second card, using listIndex[1], CardType[1] and position code
     * 2.
     */
    public void ClickCarte02(View view) {

        Boolean NotCompute = false;

        soundPool.play(click,1, 1, 1, 0, (float) 1.0);

        if(CardType[1] == 0) {
            if (Carte02.getAlpha() == 1.0 && ((GetUsedCardsCount() < 3) || (GetUsedCardsCount() == 3 && operation != 0))) {
                if (operande1 == 0) {
                    operande1 = GetValue(listIndex[1]);
                    LastClicked = 2;
                    UsedCarte1 = 2;
                } else {
                    if (operation == 0) {
                        FreeCard(UsedCarte1);
                        operande1 = GetValue(listIndex[1]);
                        LastClicked = 2;
                        UsedCarte1 = 2;
                    } else {

                        operande2 = GetValue(listIndex[1]);

                        if (operation == 1) { // Plus
                            operande1 = operande1 + operande2;
                            operande2 = 0;
                            AllInactiveButton();
                        } else if (operation == 2) { // Moins
                            if (operande1 >= operande2) {
                                operande1 = operande1 - operande2;
                                operande2 = 0;
                            } else {
                                NotCompute = true;
                            }
                            AllInactiveButton();
                        } else if (operation == 3) { // Fois
                            operande1 = operande1 * operande2;
                            operande2 = 0;
                            AllInactiveButton();
                        } else if (operation == 4) { // Div
                            if (operande1 >= operande2 && ((operande1 % operande2) == 0)) {
                                operande1 = operande1 / operande2;
                                operande2 = 0;
                            } else {
                                NotCompute = true;
                            }
                            AllInactiveButton();
                        }
                        operation = 0;

                        performSetInterResults(NotCompute);
                    }
                }

                if (!NotCompute) {
                    LastTypeClicked = 1;
                    Carte02.setAlpha((float) 0.5);
                    buttonRAZ.setAlpha((float) 1.0);
                    resultatPli = CheckResult();
                    if (faitMoiVibrer) {
                        vibreur.vibrate(50);
                    }

                    TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 30.0f);
                    anim.setDuration(30);
                    anim.setFillAfter(true);
                }
            }
        }
        else {
            CheckResultSpecial();
        }
    }

    /**
     * Same as ClickCarte01 for the third card, using listIndex[2], CardType[2] and position code
     * 3.
     */
    public void ClickCarte03(View view) {

        Boolean NotCompute = false;

        soundPool.play(click,1, 1, 1, 0, (float) 1.0);

        if(CardType[2] == 0) {
            if (Carte03.getAlpha() == 1.0 && ((GetUsedCardsCount() < 3) || (GetUsedCardsCount() == 3 && operation != 0))) {
                if (operande1 == 0) {
                    operande1 = GetValue(listIndex[2]);
                    LastClicked = 3;
                    UsedCarte1 = 3;
                } else {
                    if (operation == 0) {
                        FreeCard(UsedCarte1);
                        operande1 = GetValue(listIndex[2]);
                        LastClicked = 3;
                        UsedCarte1 = 3;
                    } else {

                        operande2 = GetValue(listIndex[2]);

                        if (operation == 1) { // Plus
                            operande1 = operande1 + operande2;
                            operande2 = 0;
                            AllInactiveButton();
                        } else if (operation == 2) { // Moins
                            if (operande1 >= operande2) {
                                operande1 = operande1 - operande2;
                                operande2 = 0;
                            } else {
                                NotCompute = true;
                            }
                            AllInactiveButton();
                        } else if (operation == 3) { // Fois
                            operande1 = operande1 * operande2;
                            operande2 = 0;
                            AllInactiveButton();
                        } else if (operation == 4) { // Div
                            if (operande1 >= operande2 && ((operande1 % operande2) == 0)) {
                                operande1 = operande1 / operande2;
                                operande2 = 0;
                            } else {
                                NotCompute = true;
                            }
                            AllInactiveButton();
                        }
                        operation = 0;

                        performSetInterResults(NotCompute);
                    }
                }

                if (!NotCompute) {
                    LastTypeClicked = 1;
                    Carte03.setAlpha((float) 0.5);
                    buttonRAZ.setAlpha((float) 1.0);
                    resultatPli = CheckResult();
                    if (faitMoiVibrer) {
                        vibreur.vibrate(50);
                    }

                    TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 30.0f);
                    anim.setDuration(30);
                    anim.setFillAfter(true);
                }
            }
        }
        else {
            CheckResultSpecial();
        }
    }

    /**
     * Same as ClickCarte01 for the fourth card, using listIndex[3], CardType[3] and position code
     * 4.
     */
    public void ClickCarte04(View view) {

        Boolean NotCompute = false;

        soundPool.play(click,1, 1, 1, 0, (float) 1.0);

        if(CardType[3] == 0) {
            if (Carte04.getAlpha() == 1.0 && ((GetUsedCardsCount() < 3) || (GetUsedCardsCount() == 3 && operation != 0))) {
                if (operande1 == 0) {
                    operande1 = GetValue(listIndex[3]);
                    LastClicked = 4;
                    UsedCarte1 = 4;
                } else {
                    if (operation == 0) {
                        FreeCard(UsedCarte1);
                        operande1 = GetValue(listIndex[3]);
                        LastClicked = 4;
                        UsedCarte1 = 4;
                    } else {

                        operande2 = GetValue(listIndex[3]);

                        if (operation == 1) { // Plus
                            operande1 = operande1 + operande2;
                            operande2 = 0;
                            AllInactiveButton();
                        } else if (operation == 2) { // Moins
                            if (operande1 >= operande2) {
                                operande1 = operande1 - operande2;
                                operande2 = 0;
                            } else {
                                NotCompute = true;
                            }
                            AllInactiveButton();
                        } else if (operation == 3) { // Fois
                            operande1 = operande1 * operande2;
                            operande2 = 0;
                            AllInactiveButton();
                        } else if (operation == 4) { // Div
                            if (operande1 >= operande2 && ((operande1 % operande2) == 0)) {
                                operande1 = operande1 / operande2;
                                operande2 = 0;
                            } else {
                                NotCompute = true;
                            }
                            AllInactiveButton();
                        }
                        operation = 0;

                        performSetInterResults(NotCompute);
                    }
                }

                if (!NotCompute) {
                    LastTypeClicked = 1;
                    Carte04.setAlpha((float) 0.5);
                    buttonRAZ.setAlpha((float) 1.0);
                    resultatPli = CheckResult();
                    if (faitMoiVibrer) {
                        vibreur.vibrate(50);
                    }
                    TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, 30.0f);
                    anim.setDuration(30);
                    anim.setFillAfter(true);
                }
            }
        }
            else {
            CheckResultSpecial();
        }
    }

    /**
     * Selects addition as the pending operator. It is ignored while no operand is held, so a
     * chosen operator always has a left side.
     */
    public void clickPlus(View view){
        if(operande1 != 0) {
            operation = 1;
            AllInactiveButton();
            buttonPlus.setBackgroundColor(activeOperation);
            buttonRAZ.setAlpha((float) 1.0);
            if (faitMoiVibrer) {
                vibreur.vibrate(50);
            }
        }
    }

    /**
     * Selects subtraction, with the same guard and highlighting as clickPlus.
     */
    public void clickMoins(View view){
        if(operande1 != 0) {
            operation = 2;
            AllInactiveButton();
            buttonMoins.setBackgroundColor(activeOperation);
            buttonRAZ.setAlpha((float) 1.0);
            if (faitMoiVibrer) {
                vibreur.vibrate(50);
            }
        }
    }

    /**
     * Selects multiplication, with the same guard and highlighting as clickPlus.
     */
    public void clickFois(View view){
        if(operande1 != 0) {
            operation = 3;
            AllInactiveButton();
            buttonFois.setBackgroundColor(activeOperation);
            buttonRAZ.setAlpha((float) 1.0);
            if (faitMoiVibrer) {
                vibreur.vibrate(50);
            }
        }
    }

    /**
     * Selects division, with the same guard and highlighting as clickPlus; the exactness test
     * happens when the right operand is picked.
     */
    public void clickDivise(View view){
        if(operande1 != 0) {
            operation = 4;
            AllInactiveButton();
            buttonDivise.setBackgroundColor(activeOperation);
            buttonRAZ.setAlpha((float) 1.0);
            if (faitMoiVibrer) {
                vibreur.vibrate(50);
            }
        }
    }

    /**
     * Paints all four operator buttons inactive. Callers then highlight the chosen one, or leave
     * all of them off once an operation is consumed.
     */
    private void AllInactiveButton() {
        buttonPlus.setBackgroundColor(inactiveOperation);
        buttonMoins.setBackgroundColor(inactiveOperation);
        buttonFois.setBackgroundColor(inactiveOperation);
        buttonDivise.setBackgroundColor(inactiveOperation);
    }

    /**
     * Frees all four cards at once and drops the held first card.
     */
    private void AllCardsFree() {
        Carte01.setAlpha((float) 1.0);
        Carte02.setAlpha((float) 1.0);
        Carte03.setAlpha((float) 1.0);
        Carte04.setAlpha((float) 1.0);
        UsedCarte1 = 0;
    }

    /**
     * Restores full alpha on one card by position 1 to 4. Any other value, including the 0 that
     * performSetInterResults leaves in UsedCarte1, does nothing.
     */
    private void FreeCard(int _numCarte) {

        switch (_numCarte) {
            case 1:
                Carte01.setAlpha((float) 1.0);
                break;
            case 2 :
                Carte02.setAlpha((float) 1.0);
                break;
            case 3 :
                Carte03.setAlpha((float) 1.0);
                break;
            case 4 :
                Carte04.setAlpha((float) 1.0);
                break;
            default : break;
        }
    }

    /**
     * Click handler for TextRes01; the work is shared with performSetInterResults through
     * performClickRes01.
     */
    public void clickRes01(View view){
        performClickRes01();
    }

    /**
     * Uses the parked intermediate value. With no operator it becomes the operand and its text is
     * highlighted. With an operator, operande1 is combined with it under the same rules as a card;
     * the result is shown as the final text, the slot is emptied and CheckResult runs. An empty
     * slot changes nothing except LastClicked, which becomes 5.
     */
    private void performClickRes01() {
        Boolean NotCompute = false;
        if(ResInt01 != 0) {
            if(operation == 0) {
                operande1 = ResInt01;
                TextFinalResult.setTextColor(inactiveTextColor);
                TextRes01.setTextColor(activeTextColor);
            }
            else {
                AllInactiveButton();

                if (operation == 1) { // Plus
                    operande1 = operande1 + ResInt01;
                } else if (operation == 2) { // Moins
                    if(operande1 >= ResInt01) {
                        operande1 = operande1 - ResInt01;
                    }
                    else
                        NotCompute = true;
                } else if (operation == 3) { // Fois
                    operande1 = operande1 * ResInt01;
                } else if (operation == 4) { // Div
                    // Example: operande1 24 divided by ResInt01 3 gives 8, while 10 divided by 3
                    // is refused.
                    if (operande1 >= ResInt01 && ((operande1 % ResInt01) == 0))
                        operande1 = operande1 / ResInt01;
                    else
                        NotCompute = true;
                }
                operation = 0;

                // On success the intermediate value is consumed, so TextRes01 is cleared and
                // hidden.
                if(!NotCompute) {
                    TextFinalResult.setTextColor(activeTextColor);
                    TextRes01.setTextColor(inactiveTextColor);
                    TextFinalResult.setText(String.valueOf(operande1));
                    ResInt01 = 0;
                    TextRes01.setText(String.valueOf(ResInt01));
                    TextRes01.setVisibility(View.INVISIBLE);

                    resultatPli = CheckResult();

                }
            }
        }
        // A refused step keeps the previous LastClicked, so the next result is placed as before.
        if(!NotCompute)
            LastClicked = 5;
    }

    /**
     * Uses the final value the way performClickRes01 uses the intermediate one. It sets
     * LastClicked to 6, so the next card result overwrites the final value instead of pushing it
     * into TextRes01. Nothing is combined while FinalResult is 0.
     */
    public void clickFinalText(View view){
        Boolean NotCompute = false;

        TextRes01.setTextColor(inactiveTextColor);
        if(FinalResult != 0)
            TextFinalResult.setTextColor(activeTextColor);

        if(FinalResult != 0) {

            if (operation == 0) {
                operande1 = FinalResult;
            } else {
                AllInactiveButton();

                if (operation == 1) { // Plus
                    operande1 = operande1 + FinalResult;
                } else if (operation == 2) { // Moins
                    if(operande1 >= FinalResult) {
                        operande1 = operande1 - FinalResult;
                    }
                    else
                        NotCompute = true;
                } else if (operation == 3) { // Fois
                    operande1 = operande1 * FinalResult;
                } else if (operation == 4) { // Div
                    if (operande1 >= FinalResult && ((operande1 % FinalResult) == 0))
                        operande1 = operande1 / FinalResult;
                    else
                        NotCompute = true;
                }
                operation = 0;

                if(!NotCompute) {
                    TextFinalResult.setText(String.valueOf(operande1));
                    ResInt01 = 0;
                    TextRes01.setText(String.valueOf(ResInt01));
                    TextRes01.setVisibility(View.INVISIBLE);

                    resultatPli = CheckResult();
                }
            }
        }
        if(!NotCompute)
            LastClicked = 6;
    }

    /**
     * Saves everything onCreate restores, under the same keys. GameMode, Bonus and resultatPli are
     * not saved; GameMode is rebuilt from the card indices.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putFloat("Carte01_Alpha", Carte01.getAlpha());
        outState.putFloat("Carte02_Alpha", Carte02.getAlpha());
        outState.putFloat("Carte03_Alpha", Carte03.getAlpha());
        outState.putFloat("Carte04_Alpha", Carte04.getAlpha());
        outState.putFloat("ButtonRAZ_Alpha", buttonRAZ.getAlpha());
        outState.putInt("IndexCarte01", listIndex[0]);
        outState.putInt("IndexCarte02", listIndex[1]);
        outState.putInt("IndexCarte03", listIndex[2]);
        outState.putInt("IndexCarte04", listIndex[3]);
        // The CadrType keys must stay spelled exactly as the restore code in onCreate reads them.
        outState.putInt("CadrType01", CardType[0]);
        outState.putInt("CadrType02", CardType[1]);
        outState.putInt("CadrType03", CardType[2]);
        outState.putInt("CadrType04", CardType[3]);
        // The cast expects each operator button's background to be a ColorDrawable, which
        // setBackgroundColor in AllInactiveButton and the operator handlers produces.
        outState.putInt("PlusBoutonColo", ((ColorDrawable)buttonPlus.getBackground()).getColor());
        outState.putInt("MoinsBoutonColo", ((ColorDrawable)buttonMoins.getBackground()).getColor());
        outState.putInt("FoisBoutonColo", ((ColorDrawable)buttonFois.getBackground()).getColor());
        outState.putInt("DivBoutonColo", ((ColorDrawable)buttonDivise.getBackground()).getColor());
        // getDefaultColor returns the colour last set with setTextColor, which is what the restore
        // branch passes back.
        outState.putInt("FinalTextColo", TextFinalResult.getTextColors().getDefaultColor());
        outState.putInt("ResInt01Colo", TextRes01.getTextColors().getDefaultColor());
        outState.putString("FinalText", TextFinalResult.getText().toString());
        outState.putString("TextRes01Text", TextRes01.getText().toString());
        outState.putInt("operande1", operande1);
        outState.putInt("operande2", operande2);
        outState.putInt("operation", operation);
        outState.putInt("FinalRes", FinalResult);
        outState.putInt("ResInt01", ResInt01);
        outState.putInt("LastClicked", LastClicked);
        outState.putInt("LastTypeClicked", LastTypeClicked);
        outState.putInt("Points", Points);
        outState.putInt("UsedCarte1", UsedCarte1);
        outState.putInt("WinConsecute", WinConsecute);
        outState.putInt("ServeConsecute", ServeConsecute);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    /**
     * Dialog finish callback: each call deals a fresh non-tutorial hand and ignores inputText.
     */
    @Override
    public void onFinishEditDialog(String inputText) {
        Servir(false);
    }

    /**
     * Opens ChallengeActivity with the account name and the shown player name, the same extras the
     * stats screen gets.
     */
    public void openChallenge(View view) {

        Intent intentSessions = new Intent(getApplicationContext(), ChallengeActivity.class);
        intentSessions.putExtra("TM_DEVICE", gmailName);
        intentSessions.putExtra("NAME", tvName.getText());
        startActivity(intentSessions);
    }

    /**
     * Scores a normal hand, and only when all four cards are dimmed and operande1 is 24. In
     * MODE_NORMAL that adds one point, extends the win streak and ends the skip streak. The score
     * is then shown and sent, the reset button is dimmed and the win dialog opens. Returns whether
     * the hand was completed.
     */
    private Boolean CheckResult() {
        Boolean jeuComplet = false;
        String toutresult = TextFinalResult.getText().toString();

        if(CheckAllCardUsed()) {
            if(operande1 == 24) {

                // Hands with a special card are settled by CheckResultSpecial, so outside
                // MODE_NORMAL no point or streak change is made here.
                if(GameMode == MODE_NORMAL) {
                    Points++;
                    WinConsecute++;
                    ServeConsecute = 0;
                    checkStars();
                }
                tvScore.setText(String.format("%d", Points));
                UpdateScore();

                jeuComplet = true;
                buttonRAZ.setAlpha((float) 0.5);

                showDialog();
            }
        }
        return jeuComplet;
    }

    /**
     * Draws the three stars: first yellow for WinConsecute 1 to 3, then red for ServeConsecute 1
     * to 3. The second switch runs last, so when both counters are non-zero the red stars win.
     * Values outside 1 to 3 leave the stars as they were.
     */
    private void checkStars() {

        switch (WinConsecute) {
            case 1:
                imgStar01.setImageResource(R.drawable.star_10_yellow);
                imgStar02.setImageResource(R.drawable.star_10_off);
                imgStar03.setImageResource(R.drawable.star_10_off);
                break;
            case 2:
                imgStar01.setImageResource(R.drawable.star_10_yellow);
                imgStar02.setImageResource(R.drawable.star_10_yellow);
                imgStar03.setImageResource(R.drawable.star_10_off);
                break;
            case 3:
                imgStar01.setImageResource(R.drawable.star_10_yellow);
                imgStar02.setImageResource(R.drawable.star_10_yellow);
                imgStar03.setImageResource(R.drawable.star_10_yellow);
                break;
            default:
                break;
        }

                switch (ServeConsecute) {
            case 1:
                imgStar01.setImageResource(R.drawable.star_10_red);
                imgStar02.setImageResource(R.drawable.star_10_off);
                imgStar03.setImageResource(R.drawable.star_10_off);
                break;
            case 2:
                imgStar01.setImageResource(R.drawable.star_10_red);
                imgStar02.setImageResource(R.drawable.star_10_red);
                imgStar03.setImageResource(R.drawable.star_10_off);
                break;
            case 3:
                imgStar01.setImageResource(R.drawable.star_10_red);
                imgStar02.setImageResource(R.drawable.star_10_red);
                imgStar03.setImageResource(R.drawable.star_10_red);
                break;
            default:
                break;
        }

    }

    /**
     * Settles a hand that holds a special card, once every normal card is used. In a devil hand, a
     * result other than 24 costs that many points, or all points when fewer remain; 24 costs
     * nothing. In a chance hand, a result below 24 wins a random bonus below it, and exactly 24
     * wins 24. The score is sent and the matching dialog opens.
     */
    private Boolean CheckResultSpecial() {
        Boolean jeuComplet = false;

        String toutresult = TextFinalResult.getText().toString();

        if(CheckAllCardUsedSpecial()) {

            if(GameMode == MODE_DEVIL) {

                if(operande1 != 24) {
                    // Example: a result of 10 with 25 points leaves 15 and Bonus 10; a result of
                    // 10 with 6 points leaves 0 and Bonus 0.
                    if(Points >= operande1) {
                        Points -= operande1;
                        Bonus = operande1;
                    }
                    else {
                        Points = 0;
                        Bonus = 0;
                    }
                }

                UpdateScore();

                jeuComplet = true;
                resultatPli = true;
                buttonRAZ.setAlpha((float) 0.5);

                showDialogDevil();
            }
            else if(GameMode == MODE_CHANCE) {

                if(operande1 < 24) {
                    int lower = 1;
                    int higher = operande1;
                    // Math.random()*(operande1 - 1) + 1, truncated, gives 1 to operande1 - 1.
                    // Example: 10 yields 1 to 9; for 1 the span is 0 and the bonus is 1.
                    Bonus = (int)(Math.random()*(higher-lower) + lower);
                    Points += Bonus;

                    UpdateScore();

                    jeuComplet = true;
                    resultatPli = true;
                    buttonRAZ.setAlpha((float) 0.5);

                    showDialogChance();
                } else
                if(operande1 == 24) {

                    // Exactly 24 with a chance card adds a flat 24 and opens the win dialog rather
                    // than the chance one.
                    Points += 24;

                    UpdateScore();

                    jeuComplet = true;
                    resultatPli = true;
                    buttonRAZ.setAlpha((float) 0.5);

                    showDialog();
                }
            }
            // Runs for every settled special hand, and also when a chance result above 24 matched
            // neither branch and only the text needs refreshing.
            tvScore.setText(String.format("%d", Points));
        }
        return jeuComplet;
    }

    /**
     * Opens the win dialog with the current Points under the dialog tag and plays the win chime.
     */
    void showDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        DialogFragment newFragment = MyDialogFragment.newInstance(Points);
        newFragment.show(ft, "dialog");
        soundPool.play(bling,1, 1, 1, 0, (float) 1.0);
    }

    /**
     * Opens the devil dialog with Points and the Bonus lost, then plays the devil sound.
     */
    void showDialogDevil() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog_devil");
        DialogFragment newFragment = MyDialogDevil.newInstance(Points, Bonus);
        newFragment.show(ft, "dialog_devil");
        soundPool.play(devil,1, 1, 1, 0, (float) 1.0);
    }

    /**
     * Opens the chance dialog with Points and the Bonus won, then plays the chance sound.
     */
    void showDialogChance() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog_chance");
        DialogFragment newFragment = MyDialogChance.newInstance(Points, Bonus);
        newFragment.show(ft, "dialog_chance");
        soundPool.play(chance,1, 1, 1, 0, (float) 1.0);
    }

    /**
     * True only when all four cards have alpha exactly 0.5, the value every accepted card click
     * sets.
     */
    private Boolean CheckAllCardUsed() {
        Boolean retBool = false;
        if(Carte01.getAlpha() == 0.5 && Carte02.getAlpha() == 0.5 && Carte03.getAlpha() == 0.5 && Carte04.getAlpha() == 0.5)
            retBool = true;

        if(Carte01.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.devil_icon_128).getConstantState());

        if(Carte02.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.devil_icon_128).getConstantState());

        if(Carte03.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.devil_icon_128).getConstantState());

        if(Carte04.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.devil_icon_128).getConstantState());

        return retBool;
    }

    /**
     * Like CheckAllCardUsed, except that a special card counts as used, since it is never dimmed.
     */
    private Boolean CheckAllCardUsedSpecial() {
        Boolean retBool = false;
        if((Carte01.getAlpha() == 0.5 || CardType[0] != 0) &&
                (Carte02.getAlpha() == 0.5 || CardType[1] != 0) &&
                (Carte03.getAlpha() == 0.5 || CardType[2] != 0) &&
                (Carte04.getAlpha() == 0.5 || CardType[3] != 0))
            retBool = true;
        return retBool;
    }

    /**
     * Reset button: clears the hand's calculation and frees every card while keeping the dealt
     * cards. It is ignored while resultatPli marks the hand as done.
     */
    public void onClickRAZ(View view) {
        if(!resultatPli) {
            operande1 = 0;
            operande2 = 0;
            operation = 0;
            ResInt01 = 0;
            ResInt02 = 0;
            TextRes01.setText(String.valueOf(ResInt01));
            TextRes01.setTextColor(inactiveTextColor);
            TextRes01.setVisibility(View.INVISIBLE);

            AllInitPositionCartes();
            Carte01.setAlpha((float) 1.0);
            Carte02.setAlpha((float) 1.0);
            Carte03.setAlpha((float) 1.0);
            Carte04.setAlpha((float) 1.0);

            FinalResult = 0;
            TextFinalResult.setText(String.valueOf(FinalResult));
            TextFinalResult.setTextColor(inactiveTextColor);

            LastClicked = 0;
            LastTypeClicked = 0;

            buttonRAZ.setAlpha((float) 0.5);
            AllInactiveButton();
            if(faitMoiVibrer) {
                vibreur.vibrate(50);
            }
        }
    }

    /**
     * Performs the same reset as onClickRAZ without checking resultatPli; _card does not change
     * what is reset.
     */
    public void RAZCard(int _card) {
        operande1 = 0;
        operande2 = 0;
        operation = 0;
        ResInt01 = 0;
        ResInt02 = 0;
        TextRes01.setText(String.valueOf(ResInt01));
        TextRes01.setTextColor(inactiveTextColor);
        TextRes01.setVisibility(View.INVISIBLE);

        AllInitPositionCartes();
        Carte01.setAlpha((float) 1.0);
        Carte02.setAlpha((float) 1.0);
        Carte03.setAlpha((float) 1.0);
        Carte04.setAlpha((float) 1.0);

        FinalResult = 0;
        TextFinalResult.setText(String.valueOf(FinalResult));
        TextFinalResult.setTextColor(inactiveTextColor);

        LastClicked = 0;
        LastTypeClicked = 0;

        buttonRAZ.setAlpha((float) 0.5);
        AllInactiveButton();
        if(faitMoiVibrer) {
            vibreur.vibrate(50);
        }
    }

    /**
     * Shows EditNameDialog through the support fragment manager; its finish callback is
     * onFinishNameDialog.
     */
    private void showEditDialog() {
        FragmentManager fm = getSupportFragmentManager();
        EditNameDialog editNameDialog = new EditNameDialog();
        editNameDialog.show(fm, "fragment_edit_name");
    }

    /**
     * Greets the player and registers the name with a score of 0 for this device. Both values are
     * URL-encoded before InsertNameTask receives the URL through execute.
     */
    @Override
    public void onFinishNameDialog(String inputText) {
        Toast.makeText(this, "Hi, " + inputText, Toast.LENGTH_SHORT).show();
        String[] urls;
        urls = new String[1];
        urls[0] = "http://api.scores.example/insertPeople.php?name=" + Uri.encode(inputText) + "&score=0&device_id="+Uri.encode(gmailName);
        new InsertNameTask(this).execute(urls);
    }

    /**
     * Registers this device in the game given by _game with score 0, status Start and active 1,
     * stamped with today's date as both date and date_join.
     */
    public void InsertSessionRequest(GameItem _game) {
        String[] urls;
        String score = "0";
        String statut = "Start";
        String active = "1";

        Date dateToDay = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToDay);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Builds yyyymmdd. Calendar.MONTH counts from 0, hence the +1, and the zero padding keeps
        // the string eight digits long.
        String dateConnect = String.format("%04d",year) + String.format("%02d", (month+1)) + String.format("%02d", day);
        urls = new String[1];
        urls[0] = "http://api.scores.example/insert_session.php?device_id="+Uri.encode(gmailName)+
                "&game_id="+_game.getID()+"&score="+score+"&statut="+statut+"&active="+active+
                "&date="+dateConnect+"&date_join="+dateConnect;
        new InsertSessionTask(this).execute(urls);
    }

    /**
     * Sends the current Points for this device and game id 7. It is called after every change to
     * Points from a win, a devil penalty or a chance bonus.
     */
    public void UpdateScore() {
        String[] urls;
        String gameID = "7";

        urls = new String[1];
        urls[0] = "http://api.scores.example/update_session.php?score="+Points+"&device_id="+Uri.encode(gmailName)+"&id_game="+gameID;
        new InsertTask().execute(urls);
    }

    /**
     * Reports today's date and the active flag, CONNECTED_USER or UNCONNECTED_USER, for this
     * device; the lifecycle methods call it.
     */
    public void UpdateDateConnect(String _activeState) {
        String[] urls;
        String gameID = "7";


        urls = new String[1];
        // Get date
        Date dateToDay = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToDay);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String dateConnect = String.format("%04d",year) + String.format("%02d", (month+1)) + String.format("%02d", day);

        urls[0] = "http://api.scores.example/update_connect_date.php?date="+dateConnect+"&active="+_activeState+"&device_id="+Uri.encode(gmailName)+"&id_game="+gameID;
        new InsertTask().execute(urls);
    }

    /**
     * Looks up the player's name; showJSONName handles the reply.
     */
    public void SendNameRequest() {
        String[] urls;
        urls = new String[1];
        urls[0] = "http://api.scores.example/select_player_name.php?device_id="+Uri.encode(gmailName);
        sendVRequest(urls[0], JSONUtility.SEND_REQUEST_NAME);
    }

    /**
     * Looks up the player's score for this device and game id; showJSON handles the reply.
     */
    public void SendRequest() {
        String[] urls;

        String gameID = "7";

        urls = new String[1];
        urls[0] = "http://api.scores.example/select_score.php?device_id="+Uri.encode(gmailName)+"&id_game="+gameID;

        sendVRequest(urls[0], JSONUtility.SEND_REQUEST);
    }

    public void SendChallengeRequest() {
        String[] urls;
        urls = new String[1];
        urls[0] = "http://api.scores.example/select_challenge.php?device_id="+Uri.encode(gmailName);
    }

    /**
     * Parses a score reply read from a stream, as showJSON does for Volley replies. A reply with
     * no bracket or brace means no record and opens the name dialog. Otherwise each score
     * overwrites Points, a score under 2 starts WebActivity, and the name lookup follows. Example:
     * [] contains a bracket, so it parses as an empty array and only the name lookup runs.
     */
    public void updateAdapter(InputStream _in) {
        in = _in;
        String result = "";
        Boolean userKnow = false;

        int lineCount = 0;

        // Reads the stream as ISO-8859-1 into one string, adding a newline after each line.
        // try-with-resources closes the reader, and with it the stream, whether or not reading
        // fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in,"iso-8859-1"),8)) {
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
                lineCount++;
            }

            result = sb.toString();
        }catch(Exception e){
            // A read error ends the method silently, with score and name unchanged.
            return;
        }
        if(result.contains("[") || result.contains("{")) {
            try {
                ArrayList<HashMap<String, String>> liens = new ArrayList<>();

                if (result != null) {
                    if(result != "") {
                        userKnow = true;
                        liens = new ArrayList<>();
                        JSONArray jArray = new JSONArray(result);
                        for (int i = 0; i < jArray.length();i++) {
                            Points = jArray.getJSONObject(i).getInt("score");
                            if(Points<2) {
                                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                                intent.putExtra("POINTS", Points);
                                startActivityForResult(intent, 1);
                            }
                            tvScore.setText(String.format("%d", Points));
                        }
                    }
                }
            } catch (JSONException localJSONException) {
            }
            if(userKnow) {
                SendNameRequest();
            }

        } else {
            showEditDialog();

        }
    }

    /**
     * Reads a name reply from a stream the same way as updateAdapter and sets tvName from the last
     * element's name. A read error leaves result empty, so nothing changes.
     */
    public void updateName(InputStream _in) {
        in = _in;
        String result = "";

        int lineCount = 0;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in,"iso-8859-1"),8)) {
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
                lineCount++;
            }

            result = sb.toString();
        }catch(Exception e){
        }

        if(result.contains("[") || result.contains("{")) {
            try {
                ArrayList<HashMap<String, String>> liens = new ArrayList<>();

                if (result != null) {
                    if(result != "") {
                        liens = new ArrayList<>();
                        JSONArray jArray = new JSONArray(result);
                        for (int i = 0; i < jArray.length();i++) {
                            String name = jArray.getJSONObject(i).getString("name");
                            tvName.setText(name);
                        }
                    }
                }
            } catch (JSONException localJSONException) {
            }
        }
    }

    /**
     * Callback contract for the positive and negative buttons of a dialog; each method receives
     * the Dialog that was clicked.
     */
    public interface NoticeDialogListener {
        public void onDialogPositiveClick(Dialog dialog);
        public void onDialogNegativeClick(Dialog dialog);
    }

}
