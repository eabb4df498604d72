/*
 * Runs the app's main screen: a navigation drawer of fragments, a drawer header filled from stored
 * profile data, barcode attendance marking, logout, and lecture rating prompted by notifications.
 * onCreate builds the views, then reads the launching intent's extras to pick a drawer item, log
 * out or open a rating dialog, and asks for notification permission on newer Android versions. The
 * scan icon first makes sure camera and location permissions are granted, then opens the scanner;
 * the scanned text and the last known location are posted to the attendance endpoint. Logout,
 * rating and attendance calls each put the stored session id into the URL, and all three share one
 * Volley queue, one progress dialog, one request field and one attempt counter.
 */
package in.lanmenia.wgt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import in.lanmenia.wgt.account.AuthenticatorLogin;
import in.lanmenia.wgt.activity.BarcodeScanActivity;
import in.lanmenia.wgt.activity.ChangePassword;
import in.lanmenia.wgt.fragment.MainPage;
import in.lanmenia.wgt.utils.Utils;
import in.lanmenia.wgt.constants.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Default shared preferences. They supply the session id under "jsessionId" for every URL
     * built here, plus the profile fields shown in the drawer header and the login flag that
     * setPreference clears.
     */
    private SharedPreferences preference;
    /**
     * Created once in initVariables and shared by the logout, rating and attendance requests;
     * onDestroy hands it to Utils.stopRequests.
     */
    private RequestQueue queue;
    /**
     * Shared by the three network methods: each shows it only when none is showing, and a success
     * or the final failure dismisses it.
     */
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    /**
     * Holds whichever request was built last; every call to logoutUser, saveRating or
     * scanAndApiCall overwrites it.
     */
    StringRequest request;
    public String sessionID;
    public Toolbar toolbar;
    public boolean isExit = false;
    /**
     * Attempt counter shared by all three network methods, starting at 1. An error on the first
     * attempt makes it 2 and the call repeats; a second error makes it 3, which shows the
     * connection toast and resets it to 1. Each request therefore gets at most two attempts, and
     * any success also resets it to 1.
     */
    private int count = 1;
    public ImageView ivBarcodeScanner;

    private FragmentNavigationDrawer dlDrawer;
    private ActionBarDrawerToggle drawerToggle;
    public TextView tvName;
    private TextView tvAttendanceId;
    private ImageView ivAvatar;
    private TextView tvRenewDate;

    private String name;
    /**
     * Read by onBackPressed: while it is non-zero, Back on the home drawer item puts MainPage back
     * in place and clears it, instead of finishing the activity.
     */
    public int navIndexFromDashboard = 0;

     /**
      * Request code that lets onRequestPermissionsResult recognise the notification permission
      * request.
      */
     int NOTIFICATION_PERMISSION_CODE = 102;

    /**
     * The scanner opens only when every one of these is granted.
     */
    String[] permissionsStr = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Permissions queued for the next multi-permission request. The launcher callback rebuilds it,
     * and the scan button appends to it.
     */
    ArrayList<String> permissionsList;

    /**
     * Created the first time showPermissionDialog runs and never cleared in this class, so that
     * dialog is built and shown at most once per activity instance.
     */
    AlertDialog alertDialog;
    /**
     * Counts permissions that are not granted and for which the system gives no rationale. It
     * matters only when nothing is left to re-request.
     */
    int permissionsCount = 0;

    /**
     * Set in onCreate before anything can launch the scanner; it is used only to read the last
     * known location after a scan.
     */
    private FusedLocationProviderClient fusedLocationClient;


    /**
     * Each result entry is matched to the permission it answers by position in the result's own
     * keys, since a request may ask for only some of permissionsStr.
     */
    ActivityResultLauncher<String[]> permissionsLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions()
            , new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> result) {

                    Collection<Boolean> allPermissionCollection = result.values();

                    ArrayList<Boolean> allAreGranted = new ArrayList<Boolean>(allPermissionCollection);
                    ArrayList<String> asked = new ArrayList<String>(result.keySet());

                    // Rebuilt on every result, so the follow-up request holds only the permissions
                    // the system still lets the app ask for.
                    permissionsList = new ArrayList<>();

                    permissionsCount = 0;

                    for (int i = 0; i < allAreGranted.size(); i++) {

                        // permissions that still can be asked for again are collected for a new request
                        if (shouldShowRequestPermissionRationale(asked.get(i))) {

                            permissionsList.add(asked.get(i));

                        } else if (!hasPermission(MainActivity.this, asked.get(i))) {
                            permissionsCount++;
                        }

                    }

                    // Asking again takes priority over the dialog. For example, camera granted and
                    // fine location denied once gives [fine] and a new request. If both location
                    // permissions were denied permanently, the list is empty, the count is 2 and
                    // the dialog shows.
                    if (permissionsList.size() > 0) {
                        askForPermissions(permissionsList);
                    } else if (permissionsCount > 0) {
                        showPermissionDialog();
                    }


                }
            }
    );

    // Declare a ActivityResultLauncher
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @SuppressLint("MissingPermission")
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Here, no request code
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // Only a non-empty scan result goes on to the server.
                        if (data != null && !data.getStringExtra("scanned_text").isEmpty()) {

                            // When neither fine nor coarse location is granted, the scan result is
                            // dropped and no request is sent.
                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                                return;
                            }
                            // The listener is tied to this activity, so it is removed if the
                            // activity stops before the location task completes.
                            fusedLocationClient.getLastLocation().addOnSuccessListener(MainActivity.this,location -> {
                                        if (location != null){
                                            // The coordinates are sent as Java's decimal text for
                                            // a double, for example 12.5 becomes "12.5".
                                            scanAndApiCall(data.getStringExtra("scanned_text"), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                                            Log.d("passingData", "onActivityResult: "+data.getStringExtra("scanned_text"));
                                            Log.d("passingData", "onActivityResult: "+String.valueOf(location.getLatitude()));
                                            Log.d("passingData", "onActivityResult: "+String.valueOf(location.getLongitude()));
                                        }else {
                                            // getLastLocation yields null when the device has no
                                            // recent fix; the scan is still sent, with "0" for
                                            // both coordinates.
                                            scanAndApiCall(data.getStringExtra("scanned_text"), "0", "0");

                                        }
                                    });


                        }
                    }
                }
            });

    /**
     * True only when the permission is currently granted to the given context.
     */
    private boolean hasPermission(Context context, String permissionStr) {
        return ContextCompat.checkSelfPermission(context, permissionStr) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains that permissions are needed; its only button closes it and does not open settings.
     */
    private void showPermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission required")
                .setMessage("Some permissions are needed to be allowed to use this app without any problems.")
                .setPositiveButton("Ok", ((dialogInterface, i) -> dialogInterface.dismiss()));

        // Guarded on null, so after the first creation later calls do nothing.
        if (alertDialog == null) {
            alertDialog = builder.create();
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Copies the list into an array for the launcher; with an empty list it falls back to the
     * explanation dialog.
     */
    private void askForPermissions(ArrayList<String> permissionsListStr) {
        if (permissionsListStr.size() > 0) {
            String permissions[] = new String[permissionsListStr.size()];

            for (int i = 0; i < permissionsListStr.size(); i++) {
                permissions[i] = permissionsListStr.get(i);
            }

            // The outcome arrives in permissionsLauncher's callback, which may call this method
            // again. Asking repeats until no permission can be re-requested.
            permissionsLauncher.launch(permissions);

        } else {
            showPermissionDialog();
        }


    }

    /**
     * Order matters here: the layout must be set before initVariables looks up views, and
     * initVariables must create dlDrawer and preference before handleNotification and the
     * first-login check use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        initOptions();
        initVariables();
        // Skipped when the activity is recreated, so the launching intent is not acted on twice;
        // intents that arrive later go through onNewIntent.
        if (savedInstanceState == null) {
            handleNotification(getIntent());
        }

        // On first login the stored session id goes to the password-change screen and this
        // activity finishes; finish() does not return, so checkPermission below still runs.
        if (getIntent().getBooleanExtra("isFirstLogin", false)) {
            Intent intent = new Intent(MainActivity.this, ChangePassword.class);
            intent.putExtra("sessionID", preference.getString("jsessionId", ""));
            startActivity(intent);
            finish();
        }

        // Requests notification permission only on Android 13 and later.
        checkPermission();

        // Seeded with all three permissions, so that the scan button's first request asks for
        // every one.
        permissionsList = new ArrayList<>();
        // The scan button appends to this list, so on a first denial the request made there
        // contains these seeded entries as well.
        permissionsList.addAll(Arrays.asList(permissionsStr));

    }

    /**
     * The first matching extra wins, in the order notification, feedback, rating, args. For
     * example, an intent with IS_FEEDBACK true and args 3 selects item 8 and ignores args.
     */
    private void handleNotification(Intent intent) {
        if (intent.getBooleanExtra("IS_NOTIFICATION", false)) {
            dlDrawer.selectDrawerItem(7);
        } else if (intent.getBooleanExtra("IS_FEEDBACK", false)) {
            dlDrawer.selectDrawerItem(8);
        } else if (intent.getBooleanExtra("IS_RATING", false)) {
            dlDrawer.selectDrawerItem(0);
            // Expects the extra as text and lecture id joined by "---". The home item is selected
            // underneath the dialog.
            displayRatingDialog(intent.getStringExtra("RATING_LECTURE_DATA"));
        } else if (intent.getIntExtra("args", 0) != 0) {
            int args = intent.getIntExtra("args", 0);
            // An args value of 10 means logout; any other non-zero value is used directly as a
            // drawer index.
            if (args == 10) {
                logoutUser();
            } else {
                dlDrawer.selectDrawerItem(args);
            }
        } else {
            dlDrawer.selectDrawerItem(0);
        }
    }

    private void initOptions() {
        inflater = LayoutInflater.from(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each intent delivered to a running instance is handled in the same way as the launching
        // one.
        handleNotification(intent);
    }

    private void initVariables() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivBarcodeScanner = (ImageView) findViewById(R.id.iv_barcode_scanner);
        // The toolbar becomes the action bar before the drawer is set up with it, so the drawer
        // toggle can attach to it.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        queue = Volley.newRequestQueue(this);

        dlDrawer = (FragmentNavigationDrawer) findViewById(R.id.drawer_layout);
        dlDrawer.setupDrawerConfiguration((ListView) findViewById(R.id.lvDrawer),
                toolbar, "Sam",
                (LinearLayout) findViewById(R.id.llDrawer),
                (LinearLayout) findViewById(R.id.llYourName));

        ivAvatar = (CircleImageView) findViewById(R.id.ivDrawerAvatar);
        // The session id is added as a ";jsessionid=" path parameter, as in the network calls. For
        // example, photoUrl "/p.png" with session "S1" loads BASE_URL + "/p.png;jsessionid=S1".
        Picasso.get()
                .load(Constants.BASE_URL +
                        preference.getString("photoUrl", "") +
                        ";jsessionid=" + preference.getString("jsessionId", ""))
                .resize(100, 100)
                .centerCrop()
                .into(target);

        tvName = (TextView) findViewById(R.id.tvDrawerName);
        String parent = "";
        if (preference.getBoolean("isParent", false)) {
            // Puts a "(Parent)" marker on a new line under the name for parent accounts.
            parent = "\n(Parent)";
        }
        tvName.setText(preference.getString("firstName", "") + " " + preference.getString("lastName", "") + parent);

        tvAttendanceId = (TextView) findViewById(R.id.tvAttendanceId);
        tvAttendanceId.setText("( " + preference.getString("username", "") + " )");

        tvRenewDate = (TextView) findViewById(R.id.tvDrawerRenewDate);
        tvRenewDate.setText("Renew on, " + preference.getString("nextPaymentDate", ""));

        // The drawer's own toggle is registered as its listener and tinted, so the toolbar icon
        // follows drawer slides.
        drawerToggle = dlDrawer.getDrawerToggle();
        dlDrawer.setDrawerListener(drawerToggle);
        dlDrawer.getDrawerToggle().getDrawerArrowDrawable().setColor(getResources().getColor(R.color.dark_blue));

        ivBarcodeScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean permissionGranted = true;
                // Below Android M, permissions are granted at install, so the check is skipped and
                // the scanner opens directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    permissionGranted = true;
                    for(int i = 0; i< permissionsStr.length; i++){
                        if(!hasPermission(getApplicationContext(), permissionsStr[i])){
                            permissionGranted = false;
                        }
                    }
                }

                if (permissionGranted) {
                    openSomeActivityForResult();
                } else {
                    // Each missing permission is either queued to ask again (the system offers a
                    // rationale) or counted as permanently refused.
                    permissionsCount = 0;

                    for (int i = 0; i < permissionsStr.length; i++) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(permissionsStr[i])) {
                                // Appended to whatever the list already holds from the onCreate
                                // seed or the last launcher callback.
                                permissionsList.add(permissionsStr[i]);
                            } else if (!hasPermission(MainActivity.this, permissionsStr[i])) {
                                permissionsCount++;
                            }
                        }
                    }

                    if (permissionsList.size() > 0) {
                        askForPermissions(permissionsList);
                    } else if (permissionsCount > 0) {
                        showPermissionDialog();
                    }
                }
            }
        });

    }

    /**
     * Opens the scanner; its result is handled by someActivityResultLauncher's callback.
     */
    public void openSomeActivityForResult() {
        Intent intent = new Intent(this, BarcodeScanActivity.class);
        someActivityResultLauncher.launch(intent);
    }

    private Target target = new Target() { //picasso target

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            ivAvatar.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // On failure the placeholder set in onPrepareLoad stays in place.
            System.out.println("onBitmapFailed::::");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            ivAvatar.setImageResource(R.drawable.ic_avtar);
        }
    };


    /**
     * Any successful reply ends the session on the device, whatever its body says; only network
     * errors lead to a retry.
     */
    public void logoutUser() {

        // A retry reuses the dialog already showing; a later call shows a new one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        }

        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/logout;jsessionid=" + preference.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A success resets the shared counter, so the next call of any of the
                        // three methods starts fresh.
                        count = 1;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The login flag is cleared before the login screen starts and this
                        // activity finishes.
                        setPreference();
                        startActivity(new Intent(MainActivity.this, AuthenticatorLogin.class));
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                count++;
                if (count == 3) {
                    count = 1;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                } else {
                    // A retry builds and queues a completely new request by calling this method
                    // again.
                    logoutUser();
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // The logout POST carries no form fields; the session id in the URL is all it
                // sends.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        int socketTimeout = 20000;
        // A 20-second timeout with zero Volley retries, so the only repeats are the count-based
        // ones above.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        request.setRetryPolicy(policy);
        queue.add(request);
        queue.start();
    }

    /**
     * Clears only the isLogin flag; the session id and profile fields stay stored. commit() writes
     * synchronously, before the login screen starts.
     */
    public void setPreference() {
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("isLogin", false);
        editor.commit();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        dlDrawer.getDrawerToggle().syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        dlDrawer.getDrawerToggle().onConfigurationChanged(newConfig);
    }

    /**
     * Despite its name, commitAllowingStateLoss only decides whether the transaction goes on the
     * back stack under backstackTag; the commit is always a plain commit().
     */
    public void replaceFragment(Fragment fragment, Bundle args, String backstackTag, boolean commitAllowingStateLoss, boolean hasOptionMenu) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // args may be null; onBackPressed passes null for MainPage.
        fragment.setArguments(args);
        fragment.setHasOptionsMenu(hasOptionMenu);
        transaction.setCustomAnimations(R.anim.slide_left, R.anim.slide_right);
        transaction.replace(R.id.content_frame, fragment, backstackTag);
        if (commitAllowingStateLoss) {
            transaction.addToBackStack(backstackTag);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
        transaction.commit();
    }

    /**
     * Swaps in a fragment with the opposite slide animations, with no tag and no back-stack entry.
     */
    public void replaceBack(Fragment fragment, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment.setArguments(args);
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slite_from_left);
        transaction.replace(R.id.content_frame, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
        transaction.commit();
    }

    private void displayRatingDialog(String ratingLecture) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.rating_layout);
        dialog.setTitle("Rate the lecture");

        // Index 0 is shown as the dialog text, and index 1 is sent as the lecture id when OK is
        // pressed.
        final String[] data = ratingLecture.split("---");

        TextView text = dialog.findViewById(R.id.text);
        text.setText(data[0]);

        final RatingBar ratingBar = dialog.findViewById(R.id.dialog_ratingbar);

        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before the request starts. A fractional rating is truncated,
                // so 3.5 stars is sent as 3.
                saveRating(data[1], (int) ratingBar.getRating());
            }
        });

        dialog.show();
    }

    /**
     * Follows the same dialog, counter and timeout pattern as logoutUser, but sends the lecture id
     * and rating as form fields.
     */
    private void saveRating(String lectureId, int rating) {

        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        }

        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/saverating;jsessionid=" + preference.getString("jsessionId", ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        count = 1;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Any successful reply counts as saved; the body is not examined.
                        Toast.makeText(getApplicationContext(), "Rating saved successfully", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                count++;
                if (count == 3) {
                    count = 1;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                } else {
                    // A retry re-sends the same lecture id and rating.
                    saveRating(lectureId, rating);
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("lectureId", String.valueOf(lectureId));
                params.put("rating", String.valueOf(rating));
                return params;
            }
        };
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        request.setRetryPolicy(policy);
        queue.add(request);
        queue.start();
    }

    @Override
    public void onBackPressed() {
        // Back first returns to drawer item 0, then restores MainPage if another screen was opened
        // from the dashboard, and only then finishes.
        if (dlDrawer.getSelectedPosition() != 0) {
            dlDrawer.selectDrawerItem(0);
        } else {
            if (navIndexFromDashboard != 0) {
                // The flag passed as true puts this MainPage on the back stack under an empty tag.
                replaceFragment(new MainPage(), null, "", true, false);
                navIndexFromDashboard = 0;
            } else {
                finish();
            }

        }
    }

    //accessing the notification permission

    public void checkPermission() {

        // POST_NOTIFICATIONS only exists from Android 13, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // asking the notification permission
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Uses the framework request rather than permissionsLauncher, so the answer
                // arrives in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_CODE);
            } else {
                Log.d("TAG", "checkPermission: Notification permission granted");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == NOTIFICATION_PERMISSION_CODE) {
            // An empty result array, as from an interrupted request, counts as denial and opens
            // the settings prompt.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("TAG", "onRequestPermissionsResult: Notification permission granted");
            } else {
                Log.d("TAG", "onRequestPermissionsResult: Notification permission denied");
                //showing the settings dialog
                showSettingDialog();
            }
        }
    }

    /**
     * Offers to open this app's system details page, where notifications can be enabled. The
     * dialog cannot be cancelled, so the user has to choose Yes or Skip.
     */
    private void showSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Want to allow notification permission from Settings?");
        builder.setPositiveButton("Yes", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:in.lanmenia.wgt");
            intent.setData(uri);
            startActivity(intent);
        });
        builder.setNegativeButton("Skip", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }



    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before super.onDestroy.
        dismissProgressDialog();
        Utils.stopRequests(queue, null);
        super.onDestroy();
    }

    private void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }



    /**
     * Marks attendance: all data travels in the URL, with the scanned text encoded and the
     * coordinates appended as given.
     */
    private void scanAndApiCall(final String scannedText, String lt, String lg) {

        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        }

        // Uri.encode escapes reserved characters, so a scan of "a b&c" is sent as "a%20b%26c" and
        // cannot break the query string.
        request = new StringRequest(Request.Method.POST, Constants.BASE_URL + "/mobile/markAttendance;jsessionid=" + preference.getString("jsessionId", "") + "?p=" + Uri.encode(scannedText) + "&lt=" + lt + "&lg=" + lg,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        count = 1;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.d("apiResponse", "onResponse: " + response);
                        Log.d("apiResponse", "scannedText: " + scannedText);
                        Log.d("apiResponse", "latitude: " + lt);
                        Log.d("apiResponse", "longitude: " + lg);

                        // For an empty reply only the progress dialog is dismissed; nothing else
                        // is shown.
                        if(response!=null && !response.isEmpty()){
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The raw text is checked for the key name before the JSON lookup.
                                // For example, {"success":false,"message":"Already marked"} fails
                                // the first branch and shows "Already marked".
                                if(response.contains("success") && jsonObject.getBoolean("success")){
                                    Utils.showAlert(MainActivity.this,getString(R.string.attendance_has_been_marked_successfully));

                                }else if(response.contains("message") && jsonObject.getString("message")!=null && !jsonObject.getString("message").isEmpty()){
                                    Utils.showAlert(MainActivity.this,jsonObject.getString("message"));
                                }

                            } catch (JSONException e) {
                                // A reply that is not JSON, or names "success" or "message"
                                // without the key, is reported like the other screens' bad replies.
                                e.printStackTrace();
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                            }

                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                count++;
                if (count == 3) {
                    count = 1;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                } else {
                    // A retry re-sends the same scan and coordinates; a new location is not read.
                    scanAndApiCall(scannedText, lt, lg);
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // With null params Volley builds no request body, so the POST sends only what the
                // URL carries.
                return null;
            }
        };
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        // Same 20-second, no-automatic-retry policy as the other two calls, so failures are
        // handled only by the count check above.
        request.setRetryPolicy(policy);
        queue.add(request);
        queue.start();
    }
}
