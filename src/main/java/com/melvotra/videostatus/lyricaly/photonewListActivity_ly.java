/*
 * Shows a screen of nine lyric-category buttons above a list of media items read from the Firebase
 * "trend_ly" node, with an AdMob interstitial and a Facebook native banner. onCreate sets up the
 * ads and toolbar, then loads the list only when the network is up; otherwise a blocking dialog
 * lets the user retry the same load. Each child delivered by Firebase is appended to mData, which
 * backs FbNativeAdapter. Tapping an item opens photoVideoActivity_Spec with that item, tapping a
 * category opens FBads_CategoryListActivity_Spec with a category key and title, and onDestroy
 * detaches the Firebase listener.
 */
package com.melvotra.videostatus.lyricaly;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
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
import com.melvotra.videostatus.photospect.FBads_CategoryListActivity_Spec;
import com.melvotra.videostatus.photospect.photoVideoActivity_Spec;
import com.melvotra.videostatus.utility.MediaUtils;
import com.melvotra.videostatus.videostaus.FbNativeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class photonewListActivity_ly extends AppCompatActivity implements View.OnClickListener {

    private Dialog mDialog;
    InterstitialAd interstitialAd;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;
    private Toolbar toolbar;
    /**
     * Set to this in onCreate before anything else uses it, so dialogs, toasts and intents all
     * take it as their context.
     */
    private Activity activity;
    private AlertDialog.Builder alert;
    private ImageView trend, love, english, tamil, sad, birthday, festival, punjabi, gujrati;
    private DatabaseReference mDatabase;
    /**
     * One loading dialog is shared by the initial load and the retry path, so whichever Firebase
     * callback fires first dismisses it.
     */
    private MediaUtils.LoadingDialog dialog = new MediaUtils.LoadingDialog();
    /**
     * Handed to the adapter in onCreate; rows only appear after an entry is added here and
     * notifyDataSetChanged is called.
     */
    private ArrayList<MediaItem> mData = new ArrayList<>();
    private FbNativeAdapter mAdapterLy;
    private RecyclerView VidItem_List;
    private GridLayoutManager gridLayoutManager;
    /**
     * Attached to the "trend_ly" reference. Firebase calls onChildAdded once for each existing
     * child and again for each child added later, so the list grows while the screen is open.
     */
    private ChildEventListener childEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            // Deserializes the child into MediaItem by its fields; a child whose data cannot be
            // mapped makes getValue throw here.
            MediaItem mediaData =  dataSnapshot.getValue(MediaItem.class);
            mData.add(mediaData);

            // Dismissed on every child, so the spinner disappears as soon as the first item
            // arrives, before the single-value callback runs.
            dialog.DismissDialog(activity);

            // Redraws the whole list for each added child rather than inserting one row.
            mAdapterLy.notifyDataSetChanged();
        }

        // Edits, removals and moves on the server leave mData as it is; only additions reach the
        // list.
        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

        }

        // Load errors are reported by the single-value listener attached next to this one, which
        // shows the toast.
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * Built once when the class loads, from the external storage root plus a fixed folder name.
     */
    private static final String EXTERNAL_DIR_URI = Environment.getExternalStorageDirectory() + "/Me Like";

    /**
     * Shown from onCreate when there is no connection. The dialog cannot be cancelled, so the skip
     * button is the only way out, and it only closes the dialog once a connection exists.
     */
    private void showNoInternetDialog() {

        alert = new AlertDialog.Builder(activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.nointernet_dialog, null, false);

        ImageView img_connection = view.findViewById(R.id.img_connection);
        Button btn_skip = view.findViewById(R.id.btn_skip);
        alert.setView(view);
        alert.setCancelable(false);
        mDialog = alert.create();
        // Clears the window background so only the shape drawn by the inflated layout is visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        com.bumptech.glide.Glide.with(activity).asBitmap().load(R.drawable.nointernet).into(img_connection);

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When still offline the tap does nothing and the dialog stays up, so the user can
                // tap again later.
                if (MediaUtils.isNetworkConnected(activity)) {
                    mDialog.dismiss();

                    dialog.ShowDialog(activity);

                    mDatabase = FirebaseDatabase.getInstance().getReference().child("trend_ly");
                    // A single-value event fires once with the whole node, so it also dismisses
                    // the spinner when "trend_ly" is empty and onChildAdded never fires.
                    mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            dialog.DismissDialog(activity);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            dialog.DismissDialog(activity);
                            Toast.makeText(activity, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    // Same listener instance as in onCreate, so onDestroy can remove it using the
                    // stored mDatabase reference.
                    mDatabase.addChildEventListener(childEventListener);
                }
            }
        });

        mDialog.show();
    }

    /**
     * Called from the native banner's onAdLoaded. Builds the banner view inside
     * native_banner_ad_container, fills it with the ad's texts and registers it so the SDK can
     * track clicks and impressions.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {

        // Drops any earlier view registration before the ad is bound to the newly inflated layout.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        // Inflated with attachToRoot false and then added by hand, so the container's layout
        // params apply while the view is still returned as a LinearLayout.
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        // Clears the container first so repeated inflation never stacks more than one AdChoices
        // view.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button respond to taps; the other texts are
        // display only.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIconView, clickableViews);
    }

    /**
     * Called from the interstitial's onAdLoaded, so the ad is shown as soon as it finishes
     * loading; the null and isLoaded checks make an early call a no-op.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Skips the request while one is in flight or an ad is already waiting, which prevents
     * duplicate loads.
     */
    private void loadInterstitial() {
        // Request a new ad if one isn't already loaded.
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
    public void onClick(View v) {

        // Both intents target the same activity; each case fills and starts only one of them. For
        // example, tapping love sends Category "love_ly" and Title "Love".
        Intent mIntent = new Intent(activity, FBads_CategoryListActivity_Spec.class);
        Intent mSeconfIntent = new Intent(activity, FBads_CategoryListActivity_Spec.class);
        // Clicks from ids not listed here match no case and start nothing.
        switch (v.getId()) {
            case R.id.trend:
                mIntent.putExtra("Category", "trend_ly");
                mIntent.putExtra("Title", "Trending");
                startActivity(mIntent);
                break;
            case R.id.love:
                mSeconfIntent.putExtra("Category", "love_ly");
                mSeconfIntent.putExtra("Title", "Love");
                startActivity(mSeconfIntent);
                break;
            case R.id.english:
                mIntent.putExtra("Category", "english_ly");
                mIntent.putExtra("Title", "English");
                startActivity(mIntent);
                break;
            case R.id.tamil:
                mSeconfIntent.putExtra("Category", "tamil_ly");
                mSeconfIntent.putExtra("Title", "Tamil");
                startActivity(mSeconfIntent);
                break;
            case R.id.sad:
                mSeconfIntent.putExtra("Category", "sad_ly");
                mSeconfIntent.putExtra("Title", "Sad");
                startActivity(mSeconfIntent);
                break;
            case R.id.birthday:
                mIntent.putExtra("Category", "birthday_ly");
                mIntent.putExtra("Title", "Birthday");
                startActivity(mIntent);
                break;
            case R.id.festival:
                mIntent.putExtra("Category", "festival_ly");
                mIntent.putExtra("Title", "Festival");
                startActivity(mIntent);
                break;
            case R.id.punjabi:
                mIntent.putExtra("Category", "punjabi_ly");
                mIntent.putExtra("Title", "Punjabi");
                startActivity(mIntent);
                break;
            case R.id.gujrati:
                mSeconfIntent.putExtra("Category", "gujrati_ly");
                mSeconfIntent.putExtra("Title", "Gujrati");
                startActivity(mSeconfIntent);
                break;
        }
    }

    /**
     * Order matters: activity must be set first, the toolbar must be in place before the
     * action-bar calls, and the adapter is created last, after the Firebase listeners have been
     * attached but before any of their callbacks run on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_ly);

        activity = this;

        File file = new File(EXTERNAL_DIR_URI);

        // mkdir creates only the last path segment, so this works only when the parent directory
        // already exists.
        if (!file.exists()) {
            file.mkdir();
        }

        // Any exception thrown while setting up either ad network is swallowed here, so the
        // toolbar and list below are still set up.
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

            nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.FBNativedBanner));
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ignores callbacks for any ad object other than the current one, or after the
                    // field has been cleared.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    inflateAd(nativeBannerAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Loads asynchronously; the banner appears only when onAdLoaded calls inflateAd.
            nativeBannerAd.loadAd();
        } catch (Exception e) {

        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Online: show the spinner and attach both listeners; offline: show the retry dialog,
        // which runs the same steps.
        if (MediaUtils.isNetworkConnected(activity)) {

            dialog.ShowDialog(activity);

            mDatabase = FirebaseDatabase.getInstance().getReference().child("trend_ly");
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    dialog.DismissDialog(activity);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    dialog.DismissDialog(activity);
                    Toast.makeText(activity, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            // Attached after the single-value listener, so both receive the same initial data.
            mDatabase.addChildEventListener(childEventListener);
        } else {
            showNoInternetDialog();
        }

        trend = findViewById(R.id.trend);
        love = findViewById(R.id.love);
        english = findViewById(R.id.english);
        tamil = findViewById(R.id.tamil);
        sad = findViewById(R.id.sad);
        festival = findViewById(R.id.festival);
        birthday = findViewById(R.id.birthday);
        gujrati = findViewById(R.id.gujrati);
        punjabi = findViewById(R.id.punjabi);


        VidItem_List = findViewById(R.id.VidItem_List);

        trend.setOnClickListener(this);
        love.setOnClickListener(this);
        english.setOnClickListener(this);
        tamil.setOnClickListener(this);
        sad.setOnClickListener(this);
        festival.setOnClickListener(this);
        birthday.setOnClickListener(this);
        gujrati.setOnClickListener(this);
        punjabi.setOnClickListener(this);

        // Six spans per row, with span sizes taken from the lookup below.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Case 0 falls through to default, so every position takes all six spans; for
                // example position 7 gives 7 % 5 = 2 and still 6, making a single-column list.
                switch (position % 5) {
                    case 0:

                    default:

                        return 6;
                }
            }
        });

        VidItem_List.setLayoutManager(gridLayoutManager);

        // The callback receives the tapped MediaItem, which is passed on to the player screen.
        mAdapterLy = new FbNativeAdapter(activity, mData, new ItemCallback() {
            @Override
            public void onItemClick(MediaItem item_) {
                Intent mIntent = new Intent(activity, photoVideoActivity_Spec.class);
                // Sent as an extra under "MyClass", so MediaItem must be Serializable or
                // Parcelable for putExtra to accept it.
                mIntent.putExtra("MyClass", item_);
                startActivity(mIntent);
            }
        });

        VidItem_List.setAdapter(mAdapterLy);
    }

    @Override
    protected void onDestroy() {
        // Removing the child listener stops later Firebase callbacks from touching this activity's
        // list and dialog after it is destroyed; mDatabase stays null when no load was started.
        if (mDatabase != null) mDatabase.removeEventListener(childEventListener);
        if (nativeBannerAd != null) nativeBannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar's back arrow through onBackPressed, and returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
