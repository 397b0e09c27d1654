/*
 * Shows the device's images in two lists: a vertical list of albums, each a MediaStore bucket with
 * its newest image as cover, and a two-column grid of the chosen album's images. The constructor
 * starts loadFolderList, which queries the buckets on an io thread. Back on the main thread it
 * stores them in folders, fills the grid for the selectedFolder index and only then attaches the
 * album adapter. Tapping an album reloads mediaUris and the grid and moves the highlight, while
 * tapping a grid image starts the crop screen through the ads manager. The save methods and
 * getSelectedFolder return the values the constructor takes back on recreation, and release
 * disposes the pending query.
 */
package app.gallery.collage;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.request.RequestOptions;
import com.velradex.background.blur.depth.focus.GridLayoutManager.GridLayoutManagerWrapper;
import com.velradex.background.blur.depth.focus.GridLayoutManager.LinearLayoutManagerWrapper;
import com.velradex.background.blur.depth.focus.R;
import com.velradex.background.blur.depth.focus.application.BlurBackgroundDepthApplication;
import com.velradex.background.blur.depth.focus.crop_image.CropImage;
import com.velradex.background.blur.depth.focus.crop_image.CropImageView;
import com.velradex.background.blur.depth.focus.custom_gallery.GalleryActivity;
import com.velradex.background.blur.depth.focus.media.Media;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public class GalleryController {

    private final TextView emptyText;
    private final RecyclerView folderRecycler;
    private final RecyclerView gridRecycler;
    private final GalleryActivity activity;
    /**
     * Null until onNext of the folder query runs; after that it is the same list the album adapter
     * holds, so indexes into it match album rows.
     */
    private ArrayList<AlbumInfo> folders;
    /**
     * Kept so the scroll state can be applied when the folder layout manager is created;
     * saveFolderState overwrites it.
     */
    private Parcelable folderState;
    /**
     * Reapplied by every loadFolderImages call while non-null; saveGridState overwrites it.
     */
    private Parcelable gridState;
    /**
     * Replaced by each loadFolderImages call and handed to the new grid adapter, so openCrop's
     * lookup and the adapter's uris address the same entries.
     */
    private ArrayList<Uri> mediaUris;
    /**
     * Index into folders of the highlighted album; the album adapter compares each bound position
     * against it.
     */
    private int selectedFolder;
    private final ConstraintLayout rootLayout;
    /**
     * Holds the folder query subscription so release can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set to true at the start of queryFolders and never cleared in this class, so once folders
     * have been queried each album tap reloads the grid.
     */
    private boolean loadingFolders;
    /**
     * Only the start value; the first tap overwrites it with selectedFolder before it is used.
     */
    private int lastSelectedFolder = -1;

    /**
     * gridState is the grid scroll state and folderState the folder scroll state. selectedFolder
     * must be a valid index into the loaded folder list, because selectFirstFolder reads it directly;
     * getSelectedFolder supplies it on recreation.
     */
    public GalleryController(ConstraintLayout root, Parcelable gridState, Parcelable folderState, int selectedFolder, GalleryActivity activity) {
        this.rootLayout = root;
        this.folderRecycler = root.findViewById(R.id.folders_recycler_view);
        this.emptyText = this.rootLayout.findViewById(R.id.textview_no_gallery_image);
        this.gridRecycler = this.rootLayout.findViewById(R.id.gridGallery);
        this.gridState = gridState;
        this.folderState = folderState;
        this.selectedFolder = selectedFolder;
        this.activity = activity;
        // Starts the asynchronous album query; both recyclers stay without adapters until its
        // onComplete runs on the main thread.
        loadFolderList();
    }

    /**
     * Binds image URIs into fixed-size cards, and a click on a card opens that image for cropping.
     */
    private class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder> {
        private final Context context;
        private final int imageHeight;
        private final int imageWidth;
        private ArrayList<Uri> uris = new ArrayList<>();

        public MediaGridAdapter(Context context, ArrayList<Uri> uris) {
            this.context = context;
            this.uris = uris;

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int dw = displayMetrics.widthPixels;
            int dh = displayMetrics.heightPixels;
            // Cell size comes from the screen: on a 1080 by 2340 pixel display the width is 1080 /
            // 2.8 = 385.7, truncated to 385, and the height is 2340 / 5 = 468.
            this.imageWidth = (int) (((double) dw) / 2.8d);
            this.imageHeight = dh / 5;
        }

        private void openCrop(final MediaViewHolder holder, View v) {
            // Reads the position at click time, not the one used at bind, so a row that has moved
            // still resolves to its current URI.
            Uri uri = GalleryController.this.mediaUris.get(holder.getAdapterPosition());

            // The crop screen opens only from the callback handed to the ads manager, using the
            // URI captured before the call.
            BlurBackgroundDepthApplication.getInstance().getAdsManager().runAfterAd(() -> cropImage(uri), 1);
        }

        private void cropImage(Uri uri) {
            try {
                // Guidelines ON shows the crop grid lines; any exception from starting is printed
                // and swallowed, so a failed start leaves the gallery unchanged.
                CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(GalleryController.this.activity);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onBindViewHolder(final MediaViewHolder holder, int position) {
            try {
                // skipMemoryCacheOf(false) keeps Glide's memory cache in use, and the placeholder
                // shows until the image decodes. The click listener is set again on each bind
                // because holders are recycled across positions.
                com.bumptech.glide.Glide.with(context).load(this.uris.get(holder.getAdapterPosition())).apply(RequestOptions.skipMemoryCacheOf(false).placeholder(R.drawable.loadingsquare)).into(holder.image);
                holder.card.setOnClickListener(v -> MediaGridAdapter.this.openCrop(holder, v));

            }catch (Exception e)
            {
                e.printStackTrace();
            }



        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.grid_collage_row_multiphoto_item, parent, false);
            return new MediaViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.uris.size();
        }

        private class MediaViewHolder extends RecyclerView.ViewHolder {
            private final CardView card;
            private final ImageView image;

            public MediaViewHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.imageView1);
                this.card = view.findViewById(R.id.grid_relative);
                // Each cell gets the size computed in the adapter constructor, replacing the
                // inflated params with RelativeLayout params.
                view.setLayoutParams(new RelativeLayout.LayoutParams(MediaGridAdapter.this.imageWidth, MediaGridAdapter.this.imageHeight));
            }
        }
    }

    /**
     * bucketId is the MediaStore bucket key used to query an album's images, bucketName the label
     * shown and coverUri the image shown for it.
     */
    private static class AlbumInfo {
        private String bucketId;
        private String bucketName;
        private Uri coverUri;

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }

        public void setCoverUri(Uri coverUri) {
            this.coverUri = coverUri;
        }
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
        Context context;
        ArrayList<AlbumInfo> albums = new ArrayList<>();

        public AlbumAdapter(Context context, ArrayList<AlbumInfo> albums) {
            this.context = context;
            LayoutInflater.from(context);
            this.albums = albums;
        }

        private class AlbumViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout folderBack;
            private final LinearLayout imageBack;
            private final ImageView image;
            private final TextView nameText;

            public AlbumViewHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.imageView1);
                this.nameText = view.findViewById(R.id.albumName);
                this.folderBack = view.findViewById(R.id.folder_back);
                this.imageBack = view.findViewById(R.id.image_back_lay);
            }
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.grid_collage_row_album_item, parent, false);
            return new AlbumViewHolder(view);
        }

        private void onAlbumClick(final AlbumViewHolder holder, View v) {
            try {
                // The grid reloads only when loadingFolders is set; the tapped row indexes the
                // controller's folders, which is the list this adapter holds.
                if (GalleryController.this.loadingFolders) {
                    GalleryController.this.loadFolderImages(GalleryController.this.folders.get(holder.getAdapterPosition()).bucketId);
                }
                // The old index is stored before the new one is set, so both rows can be rebound.
                // Tapping the current row reloads the same bucket and rebinds that row twice.
                GalleryController.this.lastSelectedFolder = GalleryController.this.selectedFolder;
                GalleryController.this.selectedFolder = holder.getAdapterPosition();
                // redraw both the newly selected and the previously selected row
                AlbumAdapter.this.notifyItemChanged(GalleryController.this.selectedFolder);
                AlbumAdapter.this.notifyItemChanged(GalleryController.this.lastSelectedFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return this.albums.size();
        }

        @Override
        public void onBindViewHolder(final AlbumViewHolder holder, int position) {

            try {
                com.bumptech.glide.Glide.with(this.context).load(this.albums.get(holder.getAdapterPosition()).coverUri).into(holder.image);
                holder.nameText.setText(this.albums.get(holder.getAdapterPosition()).bucketName);

                holder.folderBack.setOnClickListener(v -> AlbumAdapter.this.onAlbumClick(holder, v));
                // Both branches set the same white image background and black text, so a selected
                // row differs from the others only in its row background.
                if (GalleryController.this.selectedFolder == position) {
                    holder.folderBack.setBackgroundResource(R.drawable.selected_folder_background);
                    holder.imageBack.setBackgroundResource(R.drawable.white_background);
                    holder.nameText.setTextColor(Color.BLACK);
                } else {
                    holder.folderBack.setBackgroundResource(R.drawable.unselected_folder_background);
                    holder.nameText.setTextColor(Color.BLACK);
                    holder.imageBack.setBackgroundResource(R.drawable.white_background);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * An empty folder list loads no bucket, so the empty-gallery text shows. An out-of-range
     * selectedFolder throws here, inside onComplete's try, so the folder adapter is never set.
     */
    private void selectFirstFolder() {
        // When the layout has no folder list view, the grid is not loaded either.
        if (this.folderRecycler != null) {
            loadFolderImages(this.folders.isEmpty() ? null : this.folders.get(this.selectedFolder).bucketId);
        }
    }

    private ArrayList<AlbumInfo> queryFolders() {
        ArrayList<AlbumInfo> albums = new ArrayList<>();
        try {
            this.loadingFolders = true;
            // There is no selection, so every external image row comes back with only its id and
            // bucket columns.
            Cursor cursor = this.rootLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "bucket_display_name", "bucket_id"}, null, null, "datetaken DESC ");
            // one entry per album (bucket id); the newest image of each album becomes its cover
            HashSet<String> folderKeys = new HashSet<>();
            if (cursor != null) {
                // Each row builds an AlbumInfo, but only the first one per bucket id is kept; rows
                // from buckets A, B, A yield two albums, A then B, ordered by their newest image.
                for (int i = 0; i < cursor.getCount(); i++) {
                    AlbumInfo albumInfo = new AlbumInfo();
                    cursor.moveToPosition(i);
                    int bucketNameCol = cursor.getColumnIndex("bucket_display_name");
                    int bucketIdCol = cursor.getColumnIndex("bucket_id");
                    String bucketName = cursor.getString(bucketNameCol);
                    albumInfo.setBucketName(bucketName);
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    albumInfo.setCoverUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                    albumInfo.bucketId = cursor.getString(bucketIdCol);
                    // Albums are de-duplicated by bucket id, so two buckets with the same name
                    // stay two entries, each with its own images.
                    if (folderKeys.add(albumInfo.bucketId)) {
                        albums.add(albumInfo);
                    }
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albums;
    }

    private void loadFolderImages(String folderBucketId) {
        try {
            Cursor c = null;
            // A null bucket id skips the query, leaving mediaUris empty so the empty text shows.
            if (folderBucketId != null) {
                c = this.rootLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "bucket_id=?", new String[]{folderBucketId}, "datetaken DESC");
            }
            // A new list on each call, so the previous grid adapter keeps its old list and the
            // adapter built below gets this one.
            this.mediaUris = new ArrayList<>();
            if (c != null) {
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);
                    long id = c.getLong(c.getColumnIndex("_id"));
                    Uri path = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    Media media = new Media();
                    media.setPath(path.toString());
                    media.setDateTaken(id);
                    // Each row becomes a content URI built from the image id, kept in the
                    // newest-first order of the query.
                    this.mediaUris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getInt(c.getColumnIndexOrThrow("_id"))));
                }
                c.close();
            }
            // The grid is shown first and hidden again below if nothing was found.
            this.emptyText.setVisibility(View.GONE);
            this.gridRecycler.setVisibility(View.VISIBLE);
            // A fresh two-column layout manager and adapter are set on every call. A saved
            // gridState is reapplied each time, so switching albums restores that saved scroll
            // rather than starting at the top.
            GridLayoutManagerWrapper gManager = new GridLayoutManagerWrapper(this.activity, 2);
            this.gridRecycler.setLayoutManager(gManager);
            if (this.gridState != null) {
                Objects.requireNonNull(this.gridRecycler.getLayoutManager()).onRestoreInstanceState(this.gridState);
            }
            MediaGridAdapter gridAdapter = new MediaGridAdapter(this.rootLayout.getContext(), this.mediaUris);
            this.gridRecycler.setAdapter(gridAdapter);
            if (this.gridRecycler.getItemAnimator() != null) {
                ((SimpleItemAnimator) this.gridRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
            }
            // An empty result shows the empty text and hides the grid; INVISIBLE keeps the grid's
            // space in the layout.
            if (this.mediaUris == null || this.mediaUris.size() <= 0) {
                this.emptyText.setVisibility(View.VISIBLE);
                this.gridRecycler.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the query result; queryFolders catches its own errors, so this catch only ever
     * returns an empty list.
     */
    private ArrayList<AlbumInfo> loadFoldersInBackground(String query) {
        ArrayList<AlbumInfo> albums = null;
        try {
            albums = new ArrayList<>();
            return queryFolders();
        } catch (Exception e) {
            e.printStackTrace();
            return albums;
        }
    }

    /**
     * Emits one item and completes, so the map in loadFolderList runs once.
     */
    private static Observable<String> createTrigger() {
        return Observable.just("");
    }

    private void loadFolderList() {
        try {
            // subscribeOn puts the map and its MediaStore query on an io thread, and observeOn
            // moves onNext and onComplete to the main thread, where views are touched.
            this.disposables.add(createTrigger().map(data -> GalleryController.this.loadFoldersInBackground(data)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ArrayList<AlbumInfo>>() {
                @Override
                protected void onStart() {
                    super.onStart();
                }

                @Override
                public void onNext(ArrayList<AlbumInfo> albums) {
                    // Copies the result into a new list; the album adapter built in onComplete
                    // holds this list.
                    GalleryController.this.folders = new ArrayList<>();
                    GalleryController.this.folders.addAll(albums);
                }

                @Override
                public void onComplete() {
                    try {
                        // The grid is filled first, from the selectedFolder index given to the
                        // constructor, before the album list gets its adapter.
                        GalleryController.this.selectFirstFolder();
                        AlbumAdapter folderAdapter = new AlbumAdapter(GalleryController.this.rootLayout.getContext(), GalleryController.this.folders);
                        LinearLayoutManagerWrapper folderLayout = new LinearLayoutManagerWrapper(GalleryController.this.rootLayout.getContext(), RecyclerView.VERTICAL, false);
                        GalleryController.this.folderRecycler.setLayoutManager(folderLayout);
                        // Restoring the state before setAdapter lets the layout manager apply it
                        // on its first layout pass.
                        if (GalleryController.this.folderState != null) {
                            Objects.requireNonNull(GalleryController.this.folderRecycler.getLayoutManager()).onRestoreInstanceState(GalleryController.this.folderState);
                        }
                        GalleryController.this.folderRecycler.setAdapter(folderAdapter);
                        if (GalleryController.this.folderRecycler.getItemAnimator() != null) {
                            ((SimpleItemAnimator) GalleryController.this.folderRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index to pass back to the constructor when the screen is recreated.
     */
    public int getSelectedFolder() {
        return this.selectedFolder;
    }

    public Parcelable saveFolderState() {
        // Throws NullPointerException if called before onComplete has set the folder layout
        // manager; the state is also kept so later restores use it.
        Parcelable state = Objects.requireNonNull(this.folderRecycler.getLayoutManager()).onSaveInstanceState();
        this.folderState = state;
        return state;
    }

    public Parcelable saveGridState() {
        // Throws NullPointerException if called before loadFolderImages has set the grid layout
        // manager; the stored state is what each later album switch reapplies.
        Parcelable state = Objects.requireNonNull(this.gridRecycler.getLayoutManager()).onSaveInstanceState();
        this.gridState = state;
        return state;
    }

    public void onResume() {
    }

    /** Disposes the folder-list subscription. */
    public void release() {
        // Once disposed, the container also disposes anything added to it later, so the folder
        // query cannot be restarted on this instance.
        this.disposables.dispose();
    }
}
