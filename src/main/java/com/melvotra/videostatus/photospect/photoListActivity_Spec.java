/*
 * Shows a one-column list of media items read from the "trend" node of Firebase Realtime Database,
 * plus a row of image buttons that each open a category list screen. onCreate sets up the toolbar
 * and an interstitial ad that is shown as soon as it loads. If the device is online, it also opens
 * a loading dialog and attaches two listeners to the same reference: a one-shot value listener
 * that closes the dialog, and a child listener that appends items to mData and mKeys. When
 * offline, a dialog that cannot be dismissed by back or outside taps repeats that attach step once
 * its button is pressed with the network up. onDestroy detaches the child listener.
 */
package com.melvotra.videostatus.photospect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvotra.videostatus.R;
import com.melvotra.videostatus.utility.ItemCallback;
import com.melvotra.videostatus.utility.MediaItem;
import com.melvotra.videostatus.utility.MediaUtils;
import com.melvotra.videostatus.videostaus.FbNativeAdapter;

import java.io.File;
import java.util.ArrayList;

public class photoListActivity_Spec extends AppCompatActivity implements View.OnClickListener {
    private GridLayoutManager gridLayoutManager;
    /**
     * Loading spinner shared by onCreate, the retry button and the child listener; several
     * callbacks may each dismiss it.
     */
    private MediaUtils.LoadingDialog dialog = new MediaUtils.LoadingDialog();

    private Toolbar toolbar;
    private DatabaseReference mDatabase;
    private AlertDialog.Builder alert;
    /**
     * Set to this in onCreate; dialogs, intents and listeners read it, so none of them may run
     * before onCreate.
     */
    private Activity context;
    private Dialog mDialog;
    private RecyclerView VidItem_List;
    /**
     * The same list object is handed to the adapter, so items appended here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<MediaItem> mData=new ArrayList<>();
    // The database key of each item in mData, at the same index.
    private ArrayList<String> mKeys=new ArrayList<>();
    /**
     * Stays null if the ad setup in onCreate throws before construction, which is why
     * showInterstitial checks for null.
     */
    InterstitialAd interstitialAd;
    private FbNativeAdapter mAdapter;
    private ImageView bgm,brithday,suggested,devotional,dialogs,wish,sad,tamil,english,love,trend;


    /**
     * Builds the offline dialog; setCancelable(false) means only the skip button can close it, and
     * only when the network is back.
     */
    private void showNoInternetDialog() {
        alert = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.nointernet_dialog, null);
        ImageView connectionImage = view.findViewById(R.id.img_connection);
        Button btn_skip = view.findViewById(R.id.btn_skip);
        alert.setView(view);
        alert.setCancelable(false);
        mDialog = alert.create();
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        com.bumptech.glide.Glide.with(context).asBitmap().load(R.drawable.nointernet).into(connectionImage);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While still offline the click does nothing, so the dialog stays up and the user
                // can tap again.
                if (MediaUtils.isNetworkConnected(context)) {
                    mDialog.dismiss();
                    dialog.ShowDialog(context);
                    mDatabase = FirebaseDatabase.getInstance().getReference().child("trend");
                    // Fires once, after the initial data arrives, so the spinner closes even when
                    // the node has no children and onChildAdded never runs.
                    mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            dialog.DismissDialog(context);
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            dialog.DismissDialog(context);
                            Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    // Delivers every existing child first, then each later addition, through the
                    // shared childEventListener.
                    mDatabase.addChildEventListener(childEventListener);

                }
            }
        });
        mDialog.show();
    }

    private void showInterstitial() {
        // Called from onAdLoaded, so it normally runs right after a load succeeds.
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();

    }


    private void loadInterstitial() {

        // Skips the request while one is in flight or an ad is already waiting, which avoids
        // duplicate loads.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Both intents target the same screen; each case fills one with a Category, the database
        // key to read, and a display Title. For example, tapping R.id.suggested sends Category
        // "popular" with Title "Popular".
        Intent goIntent = new Intent(context, FBads_CategoryListActivity_Spec.class);
        Intent fbIntent = new Intent(context, FBads_CategoryListActivity_Spec.class);
        switch (view.getId()) {

            case R.id.birthday:
                fbIntent.putExtra("Category","birthday");
                fbIntent.putExtra("Title","Birthday");
                startActivity(fbIntent);
                break;
            case R.id.dialog:
                goIntent.putExtra("Category","dialogs");
                goIntent.putExtra("Title","Dialog");
                startActivity(goIntent);
                break;

            case R.id.tamil:
                fbIntent.putExtra("Category","tamil");
                fbIntent.putExtra("Title","Tamil");
                startActivity(fbIntent);
                break;
            case R.id.trend:
                goIntent.putExtra("Category","trend");
                goIntent.putExtra("Title","Trending");
                startActivity(goIntent);
                break;
            case R.id.wishes:
                fbIntent.putExtra("Category","wish");
                fbIntent.putExtra("Title","Wish");
                startActivity(fbIntent);
                break;
            case R.id.english:
                goIntent.putExtra("Category","english");
                goIntent.putExtra("Title","English");
                startActivity(goIntent);

                break;

            case R.id.sad:
                goIntent.putExtra("Category","sad");
                goIntent.putExtra("Title","Sad");
                startActivity(goIntent);

                break;

            case R.id.love:

                fbIntent.putExtra("Category","love");
                fbIntent.putExtra("Title","Love");
                startActivity(fbIntent);
                break;

            case R.id.suggested:
                goIntent.putExtra("Category","popular");
                goIntent.putExtra("Title","Popular");
                startActivity(goIntent);

                break;

            case R.id.devotional:

                fbIntent.putExtra("Category","devotional");
                fbIntent.putExtra("Title","Devotional");
                startActivity(fbIntent);
                break;

            case R.id.bgm:

                goIntent.putExtra("Category","bgm");
                goIntent.putExtra("Title","BGM");
                startActivity(goIntent);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_spec);

        context = this;
        // Creates a "Me Like" folder at the external storage root. mkdir makes only this last
        // level, and its result is ignored.
        File outDir = new File(Environment.getExternalStorageDirectory() + "/Me Like");
        if (!outDir.exists()) {
            outDir.mkdir();
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


            // Any exception during ad setup is swallowed, so the list still loads when ads cannot
            // be set up.
            try {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getResources().getString(R.string.AdmobInterstitial));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Shows the ad the moment it finishes loading, not at a later user action.
                        showInterstitial();
                    }


                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
                loadInterstitial();
            } catch (Exception e) {
            }

        VidItem_List = findViewById(R.id.VidItem_List);

        // Network state picks the path: load now, or show the retry dialog and wait.
        if (MediaUtils.isNetworkConnected(this)) {
            dialog.ShowDialog(context);
            mDatabase = FirebaseDatabase.getInstance().getReference().child("trend");
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    dialog.DismissDialog(context);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    dialog.DismissDialog(context);
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            mDatabase.addChildEventListener(childEventListener);

        }else {
            showNoInternetDialog();
        }


        // There are six spans, and the lookup returns 6 for every position, so each item takes a
        // full row. For example, position 5 and position 3 both get 6.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % 5 == 0) {
                    return 6;
                }
                return 6;
            }
        });
        VidItem_List.setLayoutManager(gridLayoutManager);
        // A tapped item opens photoVideoActivity_Spec and is passed under the extra key "MyClass".
        mAdapter = new FbNativeAdapter(this, mData, new ItemCallback() {
            @Override
            public void onItemClick(MediaItem item) {

                Intent go =new Intent(context,photoVideoActivity_Spec.class);
                go.putExtra("MyClass",item);
                startActivity(go);

            }
        });
        VidItem_List.setAdapter(mAdapter);


        trend = findViewById(R.id.trend);
        love = findViewById(R.id.love);
        english=findViewById(R.id.english);
        tamil = findViewById(R.id.tamil);
        sad = findViewById(R.id.sad);
        wish = findViewById(R.id.wishes);
        dialogs = findViewById(R.id.dialog);
        devotional = findViewById(R.id.devotional);
        suggested = findViewById(R.id.suggested);
        bgm = findViewById(R.id.bgm);
        brithday = findViewById(R.id.birthday);
        VidItem_List = findViewById(R.id.VidItem_List);

        // All eleven category images share the activity's onClick, which switches on the view id.
        trend.setOnClickListener(this);
        love.setOnClickListener(this);
        english.setOnClickListener(this);
        tamil.setOnClickListener(this);
        sad.setOnClickListener(this);
        wish.setOnClickListener(this);
        dialogs.setOnClickListener(this);
        devotional.setOnClickListener(this);
        suggested.setOnClickListener(this);
        brithday.setOnClickListener(this);
        bgm.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // Detaching stops child callbacks from touching mData and the adapter after destroy. The
        // value listener is one-shot and removes itself after it fires.
        if (mDatabase != null) mDatabase.removeEventListener(childEventListener);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar back arrow behave like the system back button.
        onBackPressed();
        return true;
    }

    /**
     * Initialised with the instance fields, before onCreate runs, so it is non-null whenever
     * onCreate or the retry button attaches it.
     */
    private ChildEventListener childEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            // Data and key are appended together, so index i in mKeys always names the item at
            // index i in mData.
            mData.add(dataSnapshot.getValue(MediaItem.class));
            mKeys.add(dataSnapshot.getKey());
            // Also closes the spinner on each added child, in case the first child arrives before
            // the value listener fires.
            dialog.DismissDialog(context);
            mAdapter.notifyDataSetChanged();

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            // Finds the item's slot through the parallel key list and replaces it in place,
            // keeping the list order.
            int i = mKeys.indexOf(dataSnapshot.getKey());
            mData.set(i, dataSnapshot.getValue(MediaItem.class));
            mAdapter.notifyDataSetChanged();

        }

        // Removed children are not taken out of mData or mKeys, so they stay listed until the
        // activity is recreated.
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {

        }

        // Order changes are ignored; items keep the order in which they were added.
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        // Errors are not reported here; the value listener's onCancelled shows the error message
        // in a toast.
        @Override
        public void onCancelled(DatabaseError error) {

        }
    };
}
