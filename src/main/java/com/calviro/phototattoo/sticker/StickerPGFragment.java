/*
 * Shows one sticker category as a four-column grid of bitmaps decoded from the app's assets, and
 * reports a tapped sticker to the host activity. newInstance stores the category number, sticker
 * count and asset folder as arguments, onCreate reads them back, and onCreateView decodes every
 * sticker up front through Common.decodeSampledBitmap. Files are read from
 * folder/c_<category>/<n>.png, with n running from 1 to the count. A tap logs a Flurry event and
 * decodes the same file again with plain BitmapFactory before passing it to StickerClickListener.
 */
package com.calviro.phototattoo.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calviro.phototattoo.R;
import com.calviro.phototattoo.utils.Common;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerPGFragment extends Fragment {

    public static final String STICKER_COUNT = "STICKER_COUNT";
    public static final String STICKER_CATEGORIES = "STICKER_CATEGORIES";
    public static final String STICKER_FOLDER = "STICKER_FOLDER";
    private int categories;
    private int stickersCount;
    private int spanCount=4;
    private GridLayoutManager gridLayoutManager;
    private StickerClickListener stickerClickListener;
    private String stickersFolder;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            this.stickerClickListener = (StickerClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement StickerClickListener");
        }
    }

    /**
     * Values travel as arguments rather than fields, so a fragment recreated by the platform gets
     * the same category, count and folder.
     */
    public static StickerPGFragment newInstance(int categories, int stickersCount, String stickersFolder) {
        Bundle args = new Bundle();
        args.putInt(STICKER_CATEGORIES, categories);
        args.putInt(STICKER_COUNT, stickersCount);
        args.putString(STICKER_FOLDER, stickersFolder);
        StickerPGFragment fragment = new StickerPGFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: stickersCount stays 0 and the grid is
        // empty.
        if (getArguments() != null) {
            categories = getArguments().getInt(STICKER_CATEGORIES);
            stickersCount = getArguments().getInt(STICKER_COUNT);
            stickersFolder = getArguments().getString(STICKER_FOLDER);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_dialog, container, false);

        RecyclerView rvStickers = rootView.findViewById(R.id.rvStickers);

        // With spanCount fixed at 4, for example 10 stickers fill two full rows plus a row of 2.
        gridLayoutManager = new GridLayoutManager(getActivity(),spanCount);
        rvStickers.setLayoutManager(gridLayoutManager);

        // The whole list is decoded before the adapter is set, and the adapter keeps these bitmaps
        // for as long as it exists.
        StickerPGFragmentAdapter stickerPGFragmentAdapter = new StickerPGFragmentAdapter(initStickerList());
        rvStickers.setAdapter(stickerPGFragmentAdapter);
        return rootView;
    }

    private List<Bitmap> initStickerList() {
        List<Bitmap> stickerList = new ArrayList<>();
        // Numbers run from 1 to stickersCount inclusive. With folder "s", category 3 and count 2,
        // this reads s/c_3/1.png and s/c_3/2.png.
        for(int j=1; j<=stickersCount;j++){
            // An unreadable asset yields null, which is still added so that list positions keep
            // matching file numbers.
            Bitmap stickerBitmap = getBitmapFromAssetScale(getContext(), stickersFolder +"/c_"+categories+"/"+j+".png");
            stickerList.add(stickerBitmap);
        }
        return stickerList;
    }

    private Bitmap getBitmapFromAssetScale(Context context, String filePath) {
        final AssetManager assetManager = context.getAssets();
        try {
            // Used for the grid images. An IOException is printed and becomes a null entry.
            return Common.decodeSampledBitmap(assetManager.open(filePath));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap getBitmapFromAsset(Context context, String filePath) {
        final AssetManager assetManager = context.getAssets();
        // try-with-resources closes the stream after decoding. Only the tap handler calls this
        // method.
        try (InputStream stream = assetManager.open(filePath)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public class StickerPGFragmentAdapter extends RecyclerView.Adapter<StickerPGFragmentAdapter.ViewHolder> {

        List<Bitmap> stickerList;

        public StickerPGFragmentAdapter(List<Bitmap> stickerList) {
            this.stickerList=stickerList;
        }

        @Override
        public StickerPGFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_sticker, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerPGFragmentAdapter.ViewHolder holder, int position) {
            // A null entry from a failed load binds as an empty image.
            holder.imgSticker.setImageBitmap(stickerList.get(position));
        }

        @Override
        public int getItemCount() {
            return stickerList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView imgSticker;

            ViewHolder(View v) {
                super(v);
                imgSticker = v.findViewById(R.id.imgSticker);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stickerClickListener != null) {
                            // getLayoutPosition starts at zero while sticker files start at 1, so
                            // the third cell maps to 3.png.
                            int stickerNumber = getLayoutPosition()+1;
                            // Both numbers are logged as strings, for example stickerN "3" and
                            // categoryN "2".
                            Map<String, String> eventArgs = new HashMap<String, String>();
                            eventArgs.put("stickerN", Integer.toString(stickerNumber));
                            eventArgs.put("categoryN", Integer.toString(categories));
                            FlurryAgent.logEvent("Sticker_Click", eventArgs);
                            //noinspection ConstantConditions
                            Bitmap stickerBitmap = getBitmapFromAsset(getContext(), stickersFolder + "/c_" + categories + "/" + stickerNumber + ".png");
                            stickerClickListener.onStickerClickTest(stickerBitmap);
                        }
                    }
                });
            }
        }
    }
}
