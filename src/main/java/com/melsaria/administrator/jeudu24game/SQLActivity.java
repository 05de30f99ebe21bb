/*
 * Manages a server-side list of players and scores tied to this device's identifier. onCreate
 * reads the device and SIM identifiers when the phone-state permission is already held. Otherwise
 * it requests that permission, and the activity is recreated once it is granted. SendRequest hands
 * the listing request to RetrieveFeedTask, and updateAdapter turns a response stream into the list
 * view, where a long press deletes a row. InsertRequest and clickUpdate send an insert or a score
 * update through InsertTask and then ask for the list again.
 */
package com.melsaria.administrator.jeudu24game;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsaria.administrator.jeudu24game.ListPeople.PeopleItem;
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

public class SQLActivity extends AppCompatActivity {
    EditText editName;
    EditText editScore;
    EditText editBirth;
    EditText editYear;
    TextView tvID;
    TextView tvName;
    TextView tvBirth;
    TextView tvIDDevice;
    ListView lv1;
    InputStream in = null;
    String tmDevice, tmSerial, androidId;
    /**
     * Request code that onRequestPermissionsResult matches to pick out the answer for this
     * permission.
     */
    final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sql);

        editYear = (EditText) findViewById(R.id.editText);
        editName = (EditText) findViewById(R.id.editName);
        editScore = (EditText) findViewById(R.id.editSex);

        // Without the permission, tmDevice and tmSerial stay null during this pass. The
        // identifiers are read only when the permission is already held, which after a grant
        // happens in the recreated activity.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_PHONE_STATE)) {
                //Vous devez afficher un éventuel message à l'utilisateur ici.
                Log.i("Permission", "ON EST ICI permission requise");
            } else {
                Log.i("Permission", "ON EST LA pas de message pour la permission");
                // Here, just request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        } else {
            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Prefixing an empty string turns a null result into the text null rather than a null
            // reference.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }
        androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        tvIDDevice = (TextView) findViewById(R.id.textIDDevice);
        tvIDDevice.setText(tmDevice + " " + tmSerial);
        lv1 = (ListView) findViewById(R.id.listView);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.i("Permission", "ON EST ICI 01!!");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.i("Permission", "ON EST ICI 02, permission accordee!");
                        // recreate runs onCreate again, and this time it finds the permission held
                        // and reads the identifiers.
                        recreate();
                } else {
                    Log.i("Permission", "ON EST ICI 02, permission refusee!");
                }
                return;
            }

            default: {
                Log.i("Permission", "Autre Permission ID!");
            }
        }
    }

    public void SendRequest(View view) {
        // tmDevice tells the server which device's rows to return, and the activity itself is
        // passed to RetrieveFeedTask.
        String urls[] = {"http://scores.example/index.php?device_id=" + tmDevice};
        new RetrieveFeedTask(this).execute(urls);
    }


    /**
     * Reads the whole stream, parses it as a JSON array and replaces the list view's adapter. It
     * also sets the click and long-click listeners again on every call.
     */
    public void updateAdapter(InputStream _in) {
        in = _in;
        //SELECT
        String result = "";
        //convert response to string
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8)) {
            // The body is decoded as ISO-8859-1, and each line gets a newline added back. A read
            // error is logged and leaves result at its empty starting value.
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            result = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }

        Log.w("log_tag", "Result: " + result);

        //parse json data
        try {
            ArrayList<PeopleItem> results = new ArrayList<PeopleItem>();

            // When reading failed, result is still the empty literal assigned above, so parsing is
            // skipped and an empty list is shown.
            if (result != null && result != "") {
                results = new ArrayList<PeopleItem>();
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    PeopleItem newsData = new PeopleItem();

                    JSONObject json_data = jArray.getJSONObject(i);
                    // Every object needs id, name, score and device_id. A single missing key
                    // throws JSONException, which skips the adapter update for the whole response.
                    Log.i("log_tag", "id: " + json_data.getInt("id") +
                                    ", name: " + json_data.getString("name") +
                                    ", score: " + json_data.getInt("score") +
                                    ", deviceID: " + json_data.getString("device_id")
                    );

                    // The score is kept as text, so an entry with score 12 becomes the string 12.
                    newsData.setName(json_data.getString("name") + "");
                    newsData.setScore(json_data.getInt("score") + "");
                    newsData.setDeviceID(json_data.getString("device_id") + "");

                    results.add(newsData);
                }
            }
            lv1.setAdapter(new CustomListAdapter(SQLActivity.this, results));

            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    Object o = lv1.getItemAtPosition(position);
                    PeopleItem item = (PeopleItem)o;
               }
            });


            //EVENT DELETE IN LIST
            lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View v,
                                               int index, long arg3) {
                    // Deletes the long-pressed player by URL-encoded name and then reloads the
                    // list. Returning false leaves the long press unconsumed.
                    InsertTask InsertTask = new InsertTask();
                    String[] urls = new String[1];
                    Object o = lv1.getItemAtPosition(index);
                    PeopleItem peopleData = (PeopleItem)o;
                    urls[0] = "http://scores.example/deletePeople.php?name=" + urlEncode(peopleData.getName().toString());
                    InsertTask.execute(urls);
                    SendRequest(null);
                    return false;
                }
            });
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }

    }

    // Encodes a value for use as a URL query parameter
    private static String urlEncode(String value) {
        // Spaces become plus signs and characters such as & or = are percent-escaped, so a name
        // like A&B stays a single parameter. The catch returns the value unchanged.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    //INSERT New Name
    public void InsertRequest(View view) {
        String webServiceAdd = "http://scores.example/insertPeople.php?";

        // Name and score are taken from the two edit fields as typed, so an empty field sends an
        // empty parameter.
        String name = "" + editName.getText().toString();
        String score = "" + editScore.getText().toString();
        Log.i("log_tag", ", name: " + name + ", sex: " + score + ", DeviceID: " + tmDevice);
        String[] urls = {webServiceAdd + "name=" + urlEncode(name) + "&score=" + urlEncode(score) + "&device_id=" + tmDevice};
        Log.i("log_tag", urls[0]);
        InsertTask TaskInsert = new InsertTask();
        TaskInsert.execute(urls);
        SendRequest(null);
    }
    //Met à jour le score
    public void clickUpdate(View view) {
        // Updates the score of the row that matches tmDevice, then requests the list again.
        String score = "" + editScore.getText().toString();
        Log.i("log_tag", ", sex: " + score);
        String[] urls = {"http://scores.example/updatePlayer.php?score=" + urlEncode(score) + "&device_id=" + tmDevice};
        Log.i("log_tag", urls[0]);
        InsertTask TaskInsert = new InsertTask();
        TaskInsert.execute(urls);
        SendRequest(null);
    }
}
