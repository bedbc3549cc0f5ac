/*
 * Shows one image in a zoomable PhotoView inside a fragment. A path set through setImagePath
 * before the view is created is loaded in onCreateView. loadImage fetches http and https URLs
 * through Glide as a bitmap and treats any other string as a local file path. The progress bar is
 * hidden and the image shown once content is set. A tap closes the hosting activity, and a long
 * press is forwarded to an optional listener.
 */
package com.microsoft.xiaoicesdk.conversation.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.microsoft.xiaoicesdk.conversation.R;

import java.io.File;

public class ImagePreviewFragment extends Fragment {
    private String imagePath;
    private OnImageLongClickListener longPressListener;

    private ProgressBar loadingBar;
    private PhotoView photoView;


    private void initViews(View view) {
        loadingBar = (ProgressBar) view.findViewById(R.id.xiconversation_imageView_loading_pb);
        photoView = (PhotoView) view.findViewById(R.id.xiconversation_imageView_item_giv);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longPressListener != null) {
                    longPressListener.onImageLongClick();
                }
                // Returning false leaves the long press unconsumed, so the click handler, which
                // finishes the activity, can still run when the finger lifts.
                return false;
            }
        });
    }


    public String getImagePath() {
        return imagePath;
    }

    public void setLongPressListener(OnImageLongClickListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    /**
     * according to image path to load different images
     *
     * @param path
     */
    public void loadImage(String path) {
        // Only these two prefixes count as remote. The path must be non-null, and loadImage must
        // run after initViews, because both views are used.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            Glide.with(this).load(path).asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    showBitmap((Bitmap) resource, glideAnimation);
                }

                public void showBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // On a remote load the bar is hidden only once a bitmap arrives, so a failed
                    // load leaves it visible.
                    if (resource != null) {
                        photoView.setImageBitmap(resource);
                        loadingBar.setVisibility(View.GONE);
                        photoView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            photoView.setImageURI(Uri.fromFile(new File(path)));
            loadingBar.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
        }
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = inflater.inflate(R.layout.xiconversation_images_view_item, container, false);
        initViews(v);
        // An empty or unset path skips loading and leaves the progress bar showing.
        if (!TextUtils.isEmpty(imagePath)) {
            loadImage(imagePath);
        }

        return v;
    }

    public interface OnImageLongClickListener {
        void onImageLongClick();
    }
}
