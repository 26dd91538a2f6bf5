/*
 * Shows the videos of one category, read from Firebase under the child named by the "Category"
 * extra, as a one-column grid with a native banner ad and an AdMob interstitial. onCreate wires
 * everything in turn: the toolbar title from the "Title" extra, ad loading, the database
 * listeners, then the layout manager and adapter. Database children arrive one at a time in
 * childEventListener, which appends each as a MediaItem to mData, the list the adapter was given,
 * and refreshes the adapter. Tapping an item starts previewActivity() with that item attached, and
 * onDestroy detaches the child listener and destroys the banner.
 */
package com.melvotra.videostatus.videostaus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.List;

public class FBads_CategoryListAvtivity_vid extends AppCompatActivity {

    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;
    private RecyclerView VidItem_List;
    private Activity activity;
    /**
     * One dialog helper shared by both database listeners; it may be dismissed several times, once
     * per child and once more when the one-time value event arrives.
     */
    private MediaUtils.LoadingDialog dialog = new MediaUtils.LoadingDialog();
    /**
     * The same list object is handed to the adapter, so appending here and calling
     * notifyDataSetChanged is how new items reach the screen.
     */
    private ArrayList<MediaItem> mData = new ArrayList<>();
    private GridLayoutManager gridLayoutManager;
    private DatabaseReference mDatabase;
    private FbNativeAdapter mAdapterLy;
    private InterstitialAd interstitialAd;


    /**
     * Called from the banner's onAdLoaded. Inflates native_banner_ad_layout into the container,
     * adds the ad options view, and fills in the title, social context, sponsored label and
     * call-to-action text. It then registers the view so that only the title and button react to
     * clicks, with the icon view as the ad's icon. Each call adds another inflated view to the
     * container.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd) {
        // Unregister last ad
        nativeBannerAd.unregisterView();

        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        // Add the Ad view into the ad container.
        LayoutInflater inflater = LayoutInflater.from(FBads_CategoryListAvtivity_vid.this);
        adView = (LinearLayout) inflater.inflate(R.layout.native_banner_ad_layout, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(FBads_CategoryListAvtivity_vid.this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsouredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsouredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    /**
     * Does nothing until an ad is loaded; it runs from the interstitial's onAdLoaded, so the ad
     * appears as soon as it is ready.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Needs interstitialAd to be set; skipping while a load is pending or an ad is ready avoids a
     * second request.
     */
    private void loadInterstitial() {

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);

        activity = this;


        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title is optional; without it the title view keeps its layout text.
        String title = getIntent().getStringExtra("Title");
        if (title != null) {
            TextView tv_title = findViewById(R.id.tv_title);
            tv_title.setText(title);
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

// Admob Ad emplimitation
        try {
            // Any exception while setting up either ad is swallowed, so the category list below
            // still loads; if it throws before the interstitial is created, showInterstitial's
            // null check keeps later calls harmless.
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
            // The banner's listener acts only on onAdLoaded; errors and other events are ignored.
            nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.FBNativedBanner));
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    // Ignores loads for any ad object other than the current banner.
                    if (nativeBannerAd == null || nativeBannerAd != ad) {
                        return;
                    }
                    if (nativeBannerAd != null) {
                        inflateAd(nativeBannerAd);
                    }

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }
            };

            nativeBannerAd.setAdListener(nativeAdListener);
            nativeBannerAd.loadAd();
        } catch (Exception ignored) {
        }


        // get intent data
        String category = getIntent().getStringExtra("Category");

        // Initialize Views
        VidItem_List = findViewById(R.id.VidItem_List);

        // Without a network or a Category extra, no dialog is shown, no listener is attached and
        // the grid stays empty.
        if (MediaUtils.isNetworkConnected(activity) && category != null) {
            dialog.ShowDialog(activity);
            //Getting Database Referance
            mDatabase = FirebaseDatabase.getInstance().getReference().child(category);

            // Fires once with the node's initial contents, so the dialog also closes for an empty
            // category where onChildAdded never runs; on cancel, the database error message is
            // shown.
            mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    dialog.DismissDialog(activity);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    dialog.DismissDialog(activity);
                    Toast.makeText(activity, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            // Stays attached until onDestroy; every existing child and each one added later
            // arrives in onChildAdded.
            mDatabase.addChildEventListener(childEventListener);
        }

        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
        //Span size modifcation
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Both branches return the full 6 spans, so every item fills a row and the grid
                // shows a single column; position 5 and position 7 both get 6.
                if (position % 5 == 0) {
                    return 6;
                }
                return 6;
            }
        });

        VidItem_List.setLayoutManager(gridLayoutManager);

        mAdapterLy = new FbNativeAdapter(activity, mData,
                new ItemCallback() {
                    @Override
                    public void onItemClick(MediaItem product) {

                        // The target screen comes from previewActivity(), and the item travels as
                        // a Serializable extra under "MyClass".
                        Intent intent = new Intent(FBads_CategoryListAvtivity_vid.this, previewActivity());
                        intent.putExtra("MyClass", product);
                        startActivity(intent);
                    }
                }
        );

        VidItem_List.setAdapter(mAdapterLy);
    }


    /**
     * The screen a tapped item opens; the Spectrum and Lyrical lists name their own preview.
     */
    protected Class<?> previewActivity() {
        return photovideoActivity_vid.class;
    }

    @Override
    protected void onDestroy() {
        // Only the child listener needs removing; the single-value listener detaches itself after
        // it fires.
        if (mDatabase != null) mDatabase.removeEventListener(childEventListener);
        if (nativeBannerAd != null) nativeBannerAd.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Created along with the activity object, before onCreate, so it already exists when onCreate
     * attaches it even though it is declared further down.
     */
    private ChildEventListener childEventListener = new ChildEventListener() {

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            // Maps the child's fields onto a new MediaItem through its no-arg constructor and
            // setters; children are appended in arrival order, and changes, removals and moves are
            // ignored, so the list only grows while the screen is open.
            MediaItem item = dataSnapshot.getValue(MediaItem.class);
            mData.add(item);

            // Closing the dialog on the first child lets items show before the value event
            // arrives; later calls just repeat the dismiss.
            dialog.DismissDialog(activity);
            // Rebinds the whole list on each added child.
            mAdapterLy.notifyDataSetChanged();

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }

    };
}
