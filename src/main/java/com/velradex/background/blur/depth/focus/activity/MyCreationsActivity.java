/*
 * Shows the images saved in the "BlurBackground-DepthFocus" media bucket as a three-column grid,
 * newest first, and lets the user open one in ShareActivity or select several and delete them.
 * Loading runs once from onCreate: an Rx chain queries MediaStore on an IO thread into mediaItems,
 * then builds the adapter on the main thread and, if allowed, a banner ad. A long press starts
 * selection mode, where taps toggle items in selectedItems and the delete button opens a
 * confirmation dialog. Deletion goes through MediaSaver, which either deletes at once or returns
 * an IntentSender for a system prompt whose answer arrives in onActivityResult under request 40046
 * (one item) or 40047 (batch). Rows are removed from mediaItems and the adapter only after a
 * deletion has gone through, and request 54 brings back items deleted inside ShareActivity.
 */
package com.velradex.background.blur.depth.focus.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.MediaSaver;
import com.velradex.background.blur.depth.focus.MediaFileScanner;
import com.velradex.background.blur.depth.focus.AndroidVersion;
import com.velradex.background.blur.depth.focus.media.Media;

import java.util.ArrayList;

import network.NetworkChecker;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MyCreationsActivity extends AppCompatActivity {

    /**
     * Holds the media-query subscription so onDestroy can dispose it and stop a late onNext from
     * touching views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True while the grid is in selection mode, where a tap toggles an item instead of opening
     * ShareActivity. It is cleared when the selection empties, after a completed deletion and on
     * back.
     */
    private boolean selectionMode;
    /**
     * The current delete confirmation dialog. showDeleteDialog replaces it on each call, and
     * confirmDelete dismisses it.
     */
    private Dialog dialog;
    private RecyclerView recyclerView;
    /**
     * Created only in onNext when the query found at least one image, so it stays null when the
     * bucket is empty.
     */
    private MediaAdapter adapter;
    /**
     * Items marked for deletion. Positions are found with indexOf and contains against mediaItems,
     * so matching relies on Media's equals.
     */
    private final ArrayList<Media> selectedItems = new ArrayList<>();
    /**
     * Backing list the adapter reads directly. queryMediaStore fills it on the IO thread, and
     * afterwards it is changed only on the main thread by the deletion paths.
     */
    private final ArrayList<Media> mediaItems = new ArrayList<>();
    private ImageView deleteButton;
    /**
     * Set in onCreateViewHolder from the display metrics; each grid cell is a square of
     * screenWidth / 3.
     */
    private int screenWidth;
    private View emptyView;
    private FrameLayout adContainer;
    private AdView adView;
    private ProgressBar progressBar;


    /**
     * Emits a single value that only serves to trigger the map step; queryMediaStore ignores it.
     */
    private static Observable<String> createEmptyPathSource() {
        return Observable.just("");
    }

    /**
     * Removes rows for the items ShareActivity reports in "deleted_list". Matching uses
     * getDateTaken, which queryMediaStore fills with the MediaStore _ID, so this is effectively a
     * match by row id. For example, a returned item with id 17 found at index 4 removes row 4 and
     * rebinds rows 4 onward. Items not found (index -1) are skipped, and the empty view is shown
     * once the grid has no rows.
     */
    private void removeDeletedItems(Intent data) {
        try {
            ArrayList<Media> list = data
                    .getParcelableArrayListExtra("deleted_list");
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    final Long id = list.get(i).getDateTaken();
                    int index = -1;
                    for (int currentIndex = 0; currentIndex < mediaItems.size(); currentIndex++) {
                        Media item = mediaItems.get(currentIndex);
                        // id is a boxed Long, so it is unboxed before comparing with the primitive
                        // field.
                        if (id.longValue() == item.getDateTaken()) {
                            index = currentIndex;
                            break;
                        }
                    }

                    if (index > -1) {
                        mediaItems.remove(index);
                        adapter.notifyItemRemoved(index);
                        // Rebinding the rows after the removed one matters because
                        // onBindViewHolder captures the position in its click listeners. Without
                        // this, later rows would act on their old, shifted index.
                        adapter.notifyItemRangeChanged(index,
                                mediaItems.size());
                    }
                }
                if (mediaItems.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    list.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the dialog's "no" button; the view argument is unused.
     */
    private void dismissDialog(View view) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Handler for the dialog's "yes" button. With one selected item, MediaSaver.deleteMedia either
     * deletes at once (returns null) or hands back an IntentSender for a system consent prompt.
     * With several items, Android R and later make one batch request, while older versions delete
     * each item in turn.
     */
    private void confirmDelete(View view) {
        try {
            if (selectedItems.size() == 1) {
                try {
                    // The position is taken before any change to mediaItems, so it still points at
                    // the selected row when that row is removed below.
                    int position = mediaItems.indexOf(selectedItems.get(0));
                    IntentSender intentSender = MediaSaver.deleteMedia(getApplicationContext(), selectedItems.get(0));
                    if (intentSender != null) {
                        // The row stays in the grid for now; onActivityResult with 40046 retries
                        // the delete once the user approves.
                        startIntentSenderForResult(intentSender, 40046, null, 0, 0, 0, null);
                    } else {
                        try {
                            String path = mediaItems.get(position).getPath();
                            mediaItems.remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, mediaItems.size());
                            selectedItems.clear();
                            Toast.makeText(getApplicationContext(), getString(R.string.file_delete), Toast.LENGTH_SHORT).show();
                            selectionMode = false;
                            if (mediaItems.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // The row is removed before MediaFileScanner runs, so the grid updates even
                            // if the file deletion later fails.
                            new MediaFileScanner(getApplicationContext(), path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selectedItems.size() > 1) {
                try {
                    // On R and later the whole selection goes into one system prompt. No row is
                    // removed here; the selection is kept until the 40047 result removes all of
                    // them.
                    if (AndroidVersion.isAtLeastR()) {
                        IntentSender intentSender = MediaSaver.createBatchDeleteRequest(getApplicationContext(), selectedItems);
                        if (intentSender != null) {
                            startIntentSenderForResult(intentSender, 40047, null, 0, 0, 0, null);
                        }

                    } else {
                        // Each position is looked up against the current list, after earlier
                        // removals, so indexes stay valid as rows drop out. Only items whose
                        // deleteMedia call returned null are removed; an item that returned an
                        // IntentSender stays in the grid and no request is started for it.
                        for (int i = 0; i < selectedItems.size(); i++) {
                            int position = mediaItems.indexOf(selectedItems.get(i));
                            IntentSender intentSender = MediaSaver.deleteMedia(getApplicationContext(), selectedItems.get(i));
                            if (intentSender == null) {
                                String path = mediaItems.get(position).getPath();
                                mediaItems.remove(position);
                                adapter.notifyItemRemoved(position);
                                adapter.notifyItemRangeChanged(position, mediaItems.size());
                                new MediaFileScanner(getApplicationContext(), path);
                            }
                        }
                        // The selection is cleared whatever happened to each item, which ends
                        // selection mode for the pre-R path.
                        selectedItems.clear();
                        Toast.makeText(getApplicationContext().getApplicationContext(), getString(R.string.file_delete), Toast.LENGTH_SHORT).show();
                        selectionMode = false;
                        if (mediaItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after either branch, so the delete button is hidden and the dialog closed even
            // while a system prompt is still pending.
            deleteButton.setVisibility(View.GONE);
            dialog.dismiss();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog from multiple_creations_dialog on every press of the delete button. The
     * transparent window background leaves only the layout's own shape visible, and the dialog is
     * centered and cancelable. If the inflater or layout is unavailable, no dialog appears and the
     * buttons are not wired.
     */
    private void showDeleteDialog(View view) {
        try {
            dialog = null;
            dialog = new Dialog(this, R.style.DialogSlideAnimationTopDown);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View content = null;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                content = inflater.inflate(R.layout.multiple_creations_dialog, null);
            }
            if (content != null) {
                dialog.setContentView(content);
                dialog.setCancelable(true);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setGravity(Gravity.CENTER);
                }
                if (dialog != null)
                    dialog.show();

                // The buttons are looked up on the inflated view itself, which is already the
                // dialog's content, so wiring them after show() still takes effect.
                Button noButton = content.findViewById(R.id.no);
                Button yesButton = content.findViewById(R.id.yes);
                noButton.setOnClickListener(v -> MyCreationsActivity.this.dismissDialog(v));
                yesButton.setOnClickListener(v -> MyCreationsActivity.this.confirmDelete(v));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMediaItems() {
        try {
            // The query runs on the IO scheduler, and the result comes back on the main thread.
            // The adapter is created in onNext only after mediaItems has been filled, so it never
            // binds while the list is still changing.
            disposables.add(
                    createEmptyPathSource()
                            .map(s -> MyCreationsActivity.this.queryMediaStore(s))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Boolean>() {
                                @Override
                                protected void onStart() {
                                    // Runs when the subscription starts, before the query, so the
                                    // spinner is visible while the IO thread works.
                                    super.onStart();
                                    try {
                                        if (progressBar.getVisibility() == View.GONE) {
                                            progressBar.setVisibility(View.VISIBLE);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    try {
                                        // The Boolean argument is always false from
                                        // queryMediaStore and is not read. Whether mediaItems has
                                        // rows decides what is shown.
                                        progressBar.setVisibility(View.GONE);
                                        // The query already sorts by DATE_TAKEN, newest first.
                                        adContainer = findViewById(R.id.ad_view_container);
                                        if (mediaItems.size() > 0) {
                                            emptyView.setVisibility(View.GONE);
                                            adapter = new MediaAdapter();
                                            recyclerView.setHasFixedSize(true);
                                            // Three columns, matching the screenWidth / 3 cell
                                            // size set in onBindViewHolder.
                                            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setAdapter(adapter);
                                            // The banner is built only when remote config enables
                                            // it and a network is available. In every other case
                                            // the container is hidden.
                                            if (BlurBackgroundDepthApplication.getInstance().getRemoteConfig().isEnabled()) {
                                                if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                                                    // post defers the ad setup to a later main-thread
                                                    // pass, after the grid has been set up.
                                                    adContainer.post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            if (BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize() != null) {
                                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                                                                // The container height is set to the banner height
                                                                // in pixels before the ad loads, so the space is
                                                                // reserved ahead of time.
                                                                params.height = BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize().getHeightInPixels(MyCreationsActivity.this.getApplicationContext());
                                                                adContainer.setLayoutParams(params);
                                                                adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_creation));
                                                                adView = new AdView(getApplicationContext());
                                                                adView.setAdUnitId(getString(R.string.banner_id));
                                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                                adView.setAdSize(BlurBackgroundDepthApplication.getInstance().getAdsManager().getBannerAdSize());
                                                                adView.loadAd(adRequest);
                                                                adView.setAdListener(new AdListener() {
                                                                    @Override
                                                                    public void onAdLoaded() {
                                                                        super.onAdLoaded();

                                                                        // The ad may finish loading after the user has left
                                                                        // or while the activity is being recreated; in those
                                                                        // cases the view is not attached.
                                                                        if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                                                            adContainer.removeAllViews();
                                                                            // The ad view is added hidden and then made visible
                                                                            // as the slide-in animation starts, so it does not
                                                                            // flash in place before animating.
                                                                            adView.setVisibility(View.GONE);
                                                                            adContainer.addView(adView);
                                                                            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_in);
                                                                            animation.setStartOffset(0);
                                                                            adView.startAnimation(animation);
                                                                            adView.setVisibility(View.VISIBLE);

                                                                        }
                                                                    }

                                                                });
                                                            } else {
                                                                adContainer.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    adContainer.setVisibility(View.GONE);
                                                }

                                            } else {
                                                adContainer.setVisibility(View.GONE);
                                            }

                                        } else {
                                            // When the bucket is empty, the ad container is hidden
                                            // and only the empty view is shown.
                                            adContainer.setVisibility(View.GONE);
                                            emptyView.setVisibility(View.VISIBLE);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Left empty. queryMediaStore catches its own exceptions, so a
                                // failed query arrives as onNext with an empty or partial list
                                // instead of here.
                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the IO thread. It clears mediaItems and refills it with one Media per image in the
     * bucket, ordered by DATE_TAKEN descending. The content URI built from _ID goes into path, the
     * display name into title, and the _ID itself into the dateTaken field that removeDeletedItems
     * matches on. It always returns false; callers learn the result only from mediaItems.
     */
    private Boolean queryMediaStore(String trigger) {
        try {
            mediaItems.clear();
            final String folder = "BlurBackground-DepthFocus";
            // Matches on the bucket (folder) display name, so only images in that one folder are
            // listed.
            String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? ";
            final String[] selectionArgs = {folder};
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME
            };
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
            if (cursor != null) {
                try {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        Media mediaObject = new Media();
                        mediaObject.setPath(uri.toString());
                        mediaObject.setTitle(name);
                        mediaObject.setDateTaken(id);
                        mediaItems.add(mediaObject);
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Three results arrive here. Request 54 comes from ShareActivity with the items deleted there;
     * 40046 and 40047 answer the single and batch deletion prompts started in confirmDelete. Any
     * other request code or result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 54 && resultCode == RESULT_OK) {
            Bundle extras = data != null ? data.getExtras() : null;
            if (extras != null) {
                // Removal is posted 250 ms later on the main looper and only when the result
                // carries extras. removeDeletedItems shows the empty view itself if that leaves
                // the list empty.
                new Handler(Looper.getMainLooper()).postDelayed(() -> MyCreationsActivity.this.removeDeletedItems(data), 250);
            }
            // Checked right away, before the delayed removal has run.
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 40046 && resultCode == RESULT_OK) {
            try {
                // After the user approves, deleteMedia is called again; a null result now means
                // the file was deleted. A second IntentSender leaves the grid and selection
                // unchanged.
                IntentSender intentSender = MediaSaver.deleteMedia(getApplicationContext(), selectedItems.get(0));
                if (intentSender == null) {
                    try {
                        int position = mediaItems.indexOf(selectedItems.get(0));
                        mediaItems.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, mediaItems.size());
                        selectedItems.clear();
                        Toast.makeText(getApplicationContext(), getString(R.string.file_delete), Toast.LENGTH_SHORT).show();
                        selectionMode = false;
                        if (mediaItems.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 40047 && resultCode == RESULT_OK) {
            try {

                // All selected rows are removed after the batch prompt is approved. Each position
                // is looked up again after earlier removals, so the indexes stay valid.
                for (int i = 0; i < selectedItems.size(); i++) {
                    int position = mediaItems.indexOf(selectedItems.get(i));
                    mediaItems.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, mediaItems.size());

                }
                selectedItems.clear();
                Toast.makeText(getApplicationContext(), getString(R.string.file_delete), Toast.LENGTH_SHORT).show();
                selectionMode = false;
                if (mediaItems.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * While selecting, back clears the selection instead of leaving the screen. Each selected row
     * is marked changed while the items are still in selectedItems, since their positions cannot
     * be found after the clear. The rebinds run later against the emptied list and hide the cross
     * marks.
     */
    @Override
    public void onBackPressed() {
        try {
            if (selectionMode) {
                for (Media item : selectedItems) {
                    int position = mediaItems.indexOf(item);
                    adapter.notifyItemChanged(position);

                }
                deleteButton.setVisibility(View.GONE);
                selectedItems.clear();
                selectionMode = false;
            } else
                super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds the views, wires the delete button to the confirmation dialog, then starts the
     * asynchronous load that builds the adapter.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creations);
        try {
            emptyView = findViewById(R.id.no_images);
            deleteButton = findViewById(R.id.iv_main_delete);
            recyclerView = findViewById(R.id.creations_recycler_view);
            progressBar = findViewById(R.id.progress_bar);
            deleteButton.setOnClickListener(v -> showDeleteDialog(v));
            loadMediaItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The AdView is destroyed so it does not keep running after the activity has gone, and the
     * media query's subscription is disposed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops a pending query from delivering onNext to views of a destroyed
        // activity.
        disposables.dispose();
        try {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Reads mediaItems, selectedItems and selectionMode from the activity directly and keeps no
     * copy, so every change there must be followed by a notify call.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            // Refreshed on each holder creation, so cells follow the current display width.
            screenWidth = displaymetrics.widthPixels;
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cre_img_style, parent, false);
            return new MediaViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return mediaItems.size();
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            try {
                // Each cell is a square a third of the screen wide. For example, 1080 px gives 360
                // by 360, and each side also gets a 2 px margin.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
                layoutParams.setMargins(2, 2, 2, 2);
                holder.container.setLayoutParams(layoutParams);
                com.bumptech.glide.Glide.with(getApplicationContext()).load(Uri.parse(mediaItems.get(position).getPath())).into(holder.imageView);
                // The listeners capture this bind's position. The notifyItemRangeChanged calls
                // after each removal rebind later rows so these values stay current.
                holder.itemView.setOnClickListener(view -> onItemClick(holder, position, view));
                holder.itemView.setOnLongClickListener(view -> onItemLongClick(position, view));

                // The cross mark shows the selection state, so any change to selectedItems needs a
                // rebind of that row to show up.
                if (selectedItems.contains(mediaItems.get(position))) {
                    holder.crossMark.setVisibility(View.VISIBLE);
                } else {
                    holder.crossMark.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Outside selection mode, a tap opens ShareActivity with the whole list and the tapped
         * adapter position, under request 54. In selection mode, the tap toggles the item and
         * updates its accessibility text with a 1-based number; position 0 gives "1 image selected
         * for delete.". When the last item is unselected, selection mode ends and the delete
         * button hides.
         */
        private void onItemClick(MediaViewHolder holder, final int position, View view) {
            if (!selectionMode) {
                try {
                    Intent shareIntent = new Intent(getApplicationContext(), ShareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("media_object_paths", mediaItems);
                    shareIntent.putExtra("isFrom", true);
                    shareIntent.putExtra("position", holder.getAdapterPosition());
                    shareIntent.putExtras(bundle);
                    startActivityForResult(shareIntent, 54);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (selectedItems.contains(mediaItems.get(position))) {
                    selectedItems.remove(mediaItems.get(position));
                    holder.imageView.setContentDescription((position + 1) + " image unselected from deletion.");
                } else {
                    selectedItems.add(mediaItems.get(position));
                    holder.imageView.setContentDescription((position + 1) + " image selected for delete.");
                }
                notifyItemChanged(position);
                if (selectedItems.size() == 0) {
                    selectionMode = false;
                    deleteButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A long press always starts or stays in selection mode. It adds the item only if it is
         * not already selected, so no item is in the list twice.
         */
        private boolean onItemLongClick(final int position, View view) {
            try {
                selectionMode = true;
                if (!selectedItems.contains(mediaItems.get(position))) {
                    selectedItems.add(mediaItems.get(position));
                }
                notifyItemChanged(position);
                deleteButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes the long press, so the same touch does not also fire the
            // click listener.
            return true;
        }

        /**
         * Caches the three views each bind uses. container is resized per bind, imageView receives
         * the Glide load and accessibility text, and crossMark marks a selected item.
         */
        class MediaViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final RelativeLayout container;
            private final ImageView crossMark;

            MediaViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image_view);
                container = itemView.findViewById(R.id.creations_relative);
                crossMark = itemView.findViewById(R.id.iv_cross_mark);
            }
        }
    }

}
