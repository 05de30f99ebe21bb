/*
 * Lets the user list, add, start, update and delete games held on a remote server, sending every
 * operation as an HTTP GET with its parameters in the query string. onCreate binds the views and
 * reads the phone's ids, and tmDevice then tags the session and update requests. SendRequest hands
 * a select URL to RetrieveGameTask, and updateAdapter turns a JSON array response stream into
 * GameItems shown in lv1 and wires the click actions. Each write hands its URL to InsertTask and
 * then calls SendRequest so the list is fetched again.
 */
package com.melsaria.administrator.jeudu24game;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsaria.administrator.jeudu24game.ListPeople.GameItem;
import com.melsaria.administrator.jeudu24game.SQLManaging.InsertTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLGameActivity extends AppCompatActivity {
    EditText editID, editName, editParam1, editParam2, editYear;
    TextView tvName, tvBirth, tvID;
    ListView lv1;
    InputStream is = null;
    /**
     * Filled once in onCreate; tmDevice goes out unencoded as device_id in InsertSessionRequest
     * and clickUpdate.
     */
    String tmDevice, tmSerial, androidId;
    TextView tvIDDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlgame);
        editID = (EditText) findViewById(R.id.editText);
        editName = (EditText) findViewById(R.id.editName);
        editParam1 = (EditText) findViewById(R.id.editParam1);
        editParam2 = (EditText) findViewById(R.id.editParam2);

        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Prefixing "" turns a null return into the text "null". Without the phone-state
        // permission the ids are not read and stay null, which request URLs also show as "null".
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        tvIDDevice = (TextView)findViewById(R.id.textIDDevice);
        // With the permission missing this shows "null null".
        tvIDDevice.setText(tmDevice + " " + tmSerial);

        lv1= (ListView)findViewById(R.id.listView);
    }

    // Escapes a value for use as a URL query parameter
    private static String encodeParam(String value) {
        // URLEncoder applies form encoding, so "Red Team & Co" becomes "Red+Team+%26+Co" and
        // cannot start a new parameter; every Java platform must support UTF-8, so the raw
        // fallback only satisfies the checked exception.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The View argument is not read, which lets the write methods pass null to reload; the id
     * field's text is the filter, so an empty field sends "id=".
     */
    public void SendRequest(View v)
    {
        String SQL = "http://api.example/select_game.php?id="
                + encodeParam(editID.getText().toString());
        new RetrieveGameTask(this).execute(new String[]{SQL});
    }

    /**
     * Reads the whole stream into one string, parses it as a JSON array and installs a new
     * GameListAdapter and listeners on lv1. If reading fails, result stays "" and an empty list is
     * shown; if parsing fails, the exception is logged and lv1 keeps its previous adapter, since
     * setAdapter comes after the loop.
     */
    public void updateAdapter(InputStream SQLReturn)
    {
        is=SQLReturn;
        String result = "";

        // ISO-8859-1 maps each byte to one char, so decoding cannot fail on odd bytes; the 8 is
        // only the buffer size in chars, not a line limit.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8)) {
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine drops line ends, so one "\n" is put back per line; the JSON parser
                // ignores it.
                sb.append(line + "\n");
            }
            result=sb.toString();
        }catch(Exception e){
            Log.e("log_tag", "Error converting result "+e.toString());
        }
        // parsing data
        Log.w("log_tag", "Result: " + result);
        try{
            ArrayList<GameItem> results = new ArrayList<GameItem>();
            if (result != null && !result.isEmpty()) {
                results = new ArrayList<GameItem>();
                JSONArray jArray = new JSONArray(result);
                JSONObject json_data;
                for (int i = 0; i < jArray.length(); i++) {
                    GameItem newsData = new GameItem();
                    json_data = jArray.getJSONObject(i);
                    // A missing key or a non-numeric param_1 throws here, before the item is
                    // added, and aborts the whole refresh.
                    Log.i("log_tag", "id: " + json_data.getInt("id")
                                    + ", name: " + json_data.getString("name")
                                    + ", param_1: " + json_data.getInt("param_1")
                                    + ", param_2: " + json_data.getString("param_2")
                    );

                    newsData.setID(json_data.getInt("id"));
                    newsData.setName(""+json_data.getString("name"));
                    // param_1 is read as an int and stored as text, so 7 becomes "7".
                    newsData.setParam1("" + json_data.getInt("param_1"));
                    newsData.setParam2("" + json_data.getString("param_2"));
                    results.add(newsData);
                }
            }

            GameListAdapter adapter = new GameListAdapter(this, results);
            lv1.setAdapter(adapter);
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    // The cast relies on the adapter holding the GameItems built above.
                    Object o = lv1.getItemAtPosition(position);
                    GameItem gameData = (GameItem) o;
                    InsertSessionRequest(gameData);
                }
            });
            lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
                                               long id) {
                    GameItem gameData;
                    Object o = lv1.getItemAtPosition(pos);
                    gameData = (GameItem) o;
                    // Sends the game's name, not its id, to deletePeople.php and reloads;
                    // returning true consumes the long press so onItemClick does not also start a
                    // session.
                    String SQL = "http://api.example/deletePeople.php?name="
                            + encodeParam(gameData.getName().toString());
                    new InsertTask().execute(new String[]{SQL});
                    SendRequest(null);
                    return true;
                }
            });
        }catch(JSONException e){
            Log.e("log_tag", "Error parsing data "+e.toString());
        }
    }


    /**
     * Sends the three edit fields, each encoded, to insert_game.php, so a name of "Red Team" goes
     * out as name=Red+Team.
     */
    public void InsertRequest(View v){
        String strName = encodeParam(editName.getText().toString());
        String strParam1 = encodeParam(editParam1.getText().toString());
        String strParam2 = encodeParam(editParam2.getText().toString());
        Log.i("log_tag", ", name: " + strName
                        + ", param1: " + strParam1
                        + ", param2: " + strParam2
        );
        String SQL = "http://api.example/insert_game.php?name=" + strName
                +"&param1="+ strParam1 + "&param2=" + strParam2;
        Log.i("log_tag",SQL);
        new InsertTask().execute(new String[] { SQL });
        SendRequest(null);
    }

    /**
     * Starts a session for the clicked game with fixed values, score 0, status Start and active 1;
     * game_id is an int and needs no encoding.
     */
    public void InsertSessionRequest(GameItem _game){
        int game_id = _game.getID();
        String score = "0";
        String statut = "Start";
        String active = "1";
        Log.i("log_tag", ", game_id: " + game_id
                        + ", score: " + score
                        + ", statut: " + statut
                        + ", active: " + active
        );
        String SQL = "http://api.example/insert_session.php?device_id=" + tmDevice
                +"&game_id="+ game_id + "&score=" + score
                +"&statut="+ statut + "&active=" + active;
        Log.i("log_tag",SQL);
        new InsertTask().execute(new String[] { SQL });
        SendRequest(null);
    }

    /**
     * Sends both parameter fields with tmDevice to updatePlayer.php, then reloads the game list.
     */
    public void clickUpdate(View view) {
        String strParam1 = encodeParam(editParam1.getText().toString());
        String strParam2 = encodeParam(editParam2.getText().toString());
        Log.i("log_tag", ", param1: " + strParam1
                        + ", param1: " + strParam2
        );
        String SQL = "http://api.example/updatePlayer.php?param1=" + strParam1
                + "&param2=" + strParam2 + "&device_id=" + tmDevice;
        Log.i("log_tag",SQL);
        new InsertTask().execute(new String[] { SQL });
        SendRequest(null);
    }
}
