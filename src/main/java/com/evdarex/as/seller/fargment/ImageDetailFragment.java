/*
 * Shows one image, given by URL, full screen with zoom and pan support, and closes its host
 * activity on a tap. The URL travels through the fragment arguments from newInstance to onCreate.
 * The layout and PhotoViewAttacher are set up in onCreateView, and loading starts in
 * onActivityCreated once both exist. Universal Image Loader callbacks toggle the progress bar,
 * show a tip on failure and keep the decoded bitmap for getBitmap.
 */
package com.evdarex.as.seller.fargment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.component.photoview.PhotoViewAttacher;
import com.evdarex.as.seller.utils.CommonUtils;

/**
 * 查看图片详情Fragment
 */
public class ImageDetailFragment extends Fragment {
    private String mImageUrl;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher mAttacher;
    private Bitmap bitmap;

    /**
     * Keeps the URL in the argument bundle under "url" rather than in a field, so it is restored
     * if the system recreates the fragment; onCreate reads it back.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }

    /**
     * Null until onLoadingComplete has run; a failed load leaves it null.
     */
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the URL stays null and is handed to displayImage as is.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.whcd_base_fragment_image_detail, container, false);
        mImageView = v.findViewById(R.id.image);
        mAttacher = new PhotoViewAttacher(mImageView);

        // A single tap anywhere on the image ends the whole host activity, not just this fragment.
        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });

        progressBar = v.findViewById(R.id.loading);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Picks a user-facing message for each failure type; any type not listed leaves
                // message null.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "下载错误";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                    default:
                        break;
                }
                // The tip is placed at the top, centred horizontally, with offsets 0 and 120.
                CommonUtils.showTipMsg(getActivity(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120, message);
                progressBar.setVisibility(View.GONE);
                // update() lets the attacher re-measure against whatever drawable the view now
                // holds; it runs on both the failure and the success path.
                mAttacher.update();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageDetailFragment.this.bitmap = loadedImage;
                progressBar.setVisibility(View.GONE);
                mAttacher.update();
            }
        });
    }
}
