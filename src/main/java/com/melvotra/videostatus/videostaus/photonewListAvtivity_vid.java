/*
 * Shows a list of video items read from the Firebase node trend_ly and nine category images that
 * each open a category screen, with an AdMob interstitial and a Facebook native banner ad loaded
 * on top. onCreate sets up the ads, the toolbar and the list. If the network is up, it shows a
 * loading dialog and attaches listeners to trend_ly; otherwise it shows a blocking dialog whose
 * button retries the same load. Each child Firebase reports is appended to mData, the list the
 * adapter reads, and the adapter is told to redraw. Tapping an item opens photovideoActivity_vid
 * with that item, and onDestroy detaches the child listener and frees the banner ad.
 */
package com.melvotra.videostatus.videostaus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melvotra.videostatus.utility.MediaUtils;
import com.melvotra.videostatus.utility.MediaUtils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for all nine category images, so onClick tells them apart by
 * view id.
 */
public class photonewListAvtivity_vid extends AppCompatActivity implements OnClickListener {

    /**
     * Set to this at the start of onCreate and used as the Context inside anonymous callbacks, so
     * it must not be read before onCreate runs.
     */
    private Activity activity;
    private ImageView trend, love, english, tamil, sad, festival, brithday, gujrati, punjabi;
    private Toolbar toolbar;
    private RecyclerView VidItem_List;
    /**
     * One loading dialog is shared by the first load, the retry path and the child listener.
     * Several paths may dismiss it, so it comes down as soon as any of them reports data or an
     * error.
     */
    private LoadingDialog dialog = new LoadingDialog();
    private GridLayoutManager gridLayoutManager;
    private FbNativeAdapter mAdapterLy;
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;
    private DatabaseReference mDatabase;
    /**
     * This is the backing list handed to the adapter. The child listener only ever appends to it,
     * so changed or removed database entries stay as they were first read.
     */
    private ArrayList<MediaItem> mData = new ArrayList<>();
    /**
     * The no-internet dialog is kept in a field so the retry button's listener can dismiss it.
     */
    private Dialog mDialog;
    private AlertDialog.Builder alert;

    InterstitialAd interstitialAd;

    /**
     * Builds a non-cancelable dialog from nointernet_dialog with a Glide-loaded image and a skip
     * button that reruns the trend_ly load once a connection exists.
     */
    private void showNoInternetDialog() {
        alert = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate( R.layout.nointernet_dialog, null, false);
        ImageView connectionImage = dialogView.findViewById(R.id.img_connection);
        Button button = dialogView.findViewById(R.id.btn_skip);
        alert.setView(dialogView);
        alert.setCancelable(false);
        mDialog = alert.create();
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        com.bumptech.glide.Glide.with(activity).asBitmap().load(R.drawable.nointernet).into(connectionImage);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the device is still offline, the tap does nothing. Because the dialog is not
                // cancelable, it stays up until a retry finds a connection.
                if (MediaUtils.isNetworkConnected(activity)) {
                    mDialog.dismiss();
                    dialog.ShowDialog(activity);
                    mDatabase = FirebaseDatabase.getInstance().getReference().child("trend_ly");
                    // The single-value read fires after the initial data arrives even when
                    // trend_ly has no children, so it clears the loading dialog in a case where
                    // onChildAdded would never run. On error it shows the message as a toast.
                    mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                        public void onCancelled(DatabaseError databaseError) {
                            dialog.DismissDialog(activity);
                            Toast.makeText(activity, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            dialog.DismissDialog(activity);
                        }
                    });
                    // The listener is attached only after the connection check passes, so a
                    // successful retry does the same work as the online path in onCreate.
                    mDatabase.addChildEventListener(childEventListener);
                }
            }
        });
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        // mDatabase stays null when the screen opened offline and no retry succeeded, hence the
        // check. Removing the listener stops later children from reaching mData and the adapter
        // after the screen is gone.
        if (mDatabase != null) mDatabase.removeEventListener(childEventListener);
        if (nativeBannerAd != null) nativeBannerAd.destroy();
        super.onDestroy();
    }

    /**
     * Makes the toolbar's back arrow behave like the system back button; returning true reports
     * the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Clears any earlier view registration for this ad and inflates native_banner_ad_layout into
     * the ad container. It then fills the title, social context, sponsored label and AdChoices
     * view from the ad, and registers the title and call-to-action button as the tappable parts,
     * with the icon view as the ad icon.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(photonewListAvtivity_vid.this);
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(photonewListAvtivity_vid.this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // When the ad has no call to action, the button is hidden rather than removed, so the row
        // keeps its layout.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
    }

    /**
     * Shows the ad only once it is loaded. It is called from onAdLoaded, so the interstitial
     * appears as soon as loading finishes.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * interstitialAd must be created first. The guard skips a new request while one is in flight
     * or an ad is already waiting.
     */
    private void loadInterstitial() {

        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Firebase calls onChildAdded once for every child already under trend_ly when the listener is
     * attached, and again for each child added later, so mData grows in the order children are
     * reported.
     */
    private ChildEventListener childEventListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            // getValue maps the child's fields onto a new MediaItem before it is appended.
            mData.add(dataSnapshot.getValue(MediaItem.class));
            dialog.DismissDialog(activity);
            // mAdapterLy is built later in onCreate, but Firebase delivers callbacks on the main
            // thread after onCreate returns, so the adapter exists by the time this runs.
            mAdapterLy.notifyDataSetChanged();
        }

        // Changes, removals, moves and cancellation are all ignored, so only additions affect the
        // list.
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }
        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters here: the layout must be set before any findViewById, activity must be
     * assigned before the network check and dialogs use it, and the adapter is attached last.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list_ly);
        activity = this;

        // Ad setup sits in a try block, so an exception from any ad call is caught and the
        // toolbar, data load and list setup below still run.
        try {
            MobileAds.initialize(photonewListAvtivity_vid.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            interstitialAd = new InterstitialAd(photonewListAvtivity_vid.this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.AdmobInterstitial));
            // The listener is set before loadInterstitial so that onAdLoaded catches the load and
            // shows the ad straight away.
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
                                  }
            );
            loadInterstitial();

            nativeBannerAd = new NativeBannerAd(photonewListAvtivity_vid.this, getResources().getString(R.string.FBNativedBanner));
            nativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }
                @Override
                public void onError(Ad ad, AdError adError) {
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    // Ignores callbacks for any ad other than the one this screen created.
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
            // Loading is asynchronous; the banner view is built only later, in onAdLoaded.
            nativeBannerAd.loadAd();
        } catch (Exception e) {
        }

        toolbar = findViewById(R.id.toolbar);
        // The title colour and back icon are set on the toolbar before it becomes the action bar.
        // The three calls that follow enable the up arrow that onSupportNavigateUp answers.
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // With no connection nothing is read, and the list stays empty until the dialog's retry
        // button finds a connection.
        if (MediaUtils.isNetworkConnected(activity)) {
            dialog.ShowDialog(activity);
            mDatabase = FirebaseDatabase.getInstance().getReference().child("trend_ly");
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                public void onCancelled(DatabaseError databaseError) {
                    dialog.DismissDialog(activity);
                    Toast.makeText(activity, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
                public void onDataChange(DataSnapshot dataSnapshot) {
                    dialog.DismissDialog(activity);
                }
            });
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
        brithday = findViewById(R.id.birthday);
        gujrati = findViewById(R.id.gujrati);
        punjabi = findViewById(R.id.punjabi);

        VidItem_List = findViewById(R.id.VidItem_List);

        trend.setOnClickListener(this);
        love.setOnClickListener(this);
        english.setOnClickListener(this);
        tamil.setOnClickListener(this);
        sad.setOnClickListener(this);
        festival.setOnClickListener(this);
        brithday.setOnClickListener(this);
        gujrati.setOnClickListener(this);
        punjabi.setOnClickListener(this);

        // Six spans per row, with every item asking for all six, gives one item per row. For
        // example, position 7 gets span 6 of 6, so the grid works as a single column.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % 5 == 0) {
                }
                // every item spans the full row
                return 6;
            }
        });
        VidItem_List.setLayoutManager(gridLayoutManager);
        // The adapter reads the same mData list the child listener appends to, which is why
        // notifyDataSetChanged there is enough to show new items.
        mAdapterLy = new FbNativeAdapter(activity, mData, new ItemCallback() {
            @Override
            public void onItemClick(MediaItem mediaItem) {
                Intent intent = new Intent(activity, photovideoActivity_vid.class);
                // putExtra with an object compiles only for Parcelable or Serializable types, so
                // the whole MediaItem is passed to photovideoActivity_vid under the key MyClass.
                intent.putExtra("MyClass", mediaItem);
                startActivity(intent);
            }
        });
        VidItem_List.setAdapter(mAdapterLy);
    }

    /**
     * Maps each category image's id to a database category key and a display title for
     * FBads_CategoryListAvtivity_vid. Both intents target that same activity, and each branch
     * fills and starts just one of them.
     */
    public void onClick(View v) {

        Intent intent = new Intent(activity, FBads_CategoryListAvtivity_vid.class);
        Intent intent2 = new Intent(activity, FBads_CategoryListAvtivity_vid.class);
        String title = null;

        // An id with no matching case starts nothing, and title stays null.
        switch (v.getId()) {
            case R.id.trend:
                intent.putExtra("Category", "trend_vid");
                title = "Trending";
                intent.putExtra("Title", title);
                startActivity(intent);
                break;
            case R.id.love:
                intent2.putExtra("Category", "love_vid");
                title = "Love";
                intent2.putExtra("Title", title);
                startActivity(intent2);
                break;
            case R.id.english:
                intent.putExtra("Category", "english_vid");
                title = "English";
                intent.putExtra("Title", title);
                startActivity(intent);
                break;
            case R.id.punjabi:
                intent.putExtra("Category", "punjabi_vid");
                title = "Punjabi";
                intent.putExtra("Title", title);
                startActivity(intent);
                break;
            case R.id.gujrati:
                intent2.putExtra("Category", "gujrati_vid");
                title = "Gujrati";
                intent2.putExtra("Title", title);
                startActivity(intent2);
                break;
            case R.id.birthday:
                intent.putExtra("Category", "birthday_vid");
                title = "Birthday";
                intent.putExtra("Title", title);
                startActivity(intent);
                break;
            case R.id.festival:
                intent.putExtra("Category", "festival_vid");
                title = "Festival";
                intent.putExtra("Title", title);
                startActivity(intent);
                break;
            case R.id.tamil:
                intent2.putExtra("Category", "tamil_vid");
                title = "Tamil";
                intent2.putExtra("Title", title);
                startActivity(intent2);
                break;
            case R.id.sad:
                intent2.putExtra("Category", "sad_vid");
                title = "Sad";
                intent2.putExtra("Title", title);
                startActivity(intent2);
                break;
        }

    }
}
