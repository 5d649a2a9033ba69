/*
 * Shows one image full screen in a zoomable PhotoView and closes itself when tapped. newInstance
 * packs the path and OSS type into the arguments, and onCreate reads them back. onCreateView
 * inflates the layout and makes the background close the screen on a tap. onViewCreated then
 * starts the Glide load once the views exist.
 */
package com.talririo.smartcall.activity.ai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talririo.jiafeigou.R;
import com.talririo.smartcall.oss.OssHelper;
import com.talririo.smartcall.photoview.PhotoView;
import com.talririo.smartcall.photoview.PhotoViewAttacher;

public class BigPictureFragment extends Fragment {

    public static final String ARGUMENT_IMAGE_URL = "image_url";
    public static final String ARGUMENT_OSS_TYPE = "oss_type";

    PhotoView picture;
    ConstraintLayout rootView;
    /**
     * Null when there are no arguments or no image_url entry; ossType then stays 0, the default
     * that getInt returns.
     */
    private String picturePath;
    private int ossType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataFromArgument();
    }

    private void initDataFromArgument() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            picturePath = arguments.getString(ARGUMENT_IMAGE_URL);
            ossType = arguments.getInt(ARGUMENT_OSS_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_big_picture, container, false);
        picture = view.findViewById(R.id.picture);
        rootView = view.findViewById(R.id.root_view);
        // Tapping the background pops the top back-stack entry, which closes this screen when it
        // was added to the back stack.
        view.findViewById(R.id.root_view).setOnClickListener(v -> {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // The path and OSS type go through OssHelper.applySinger before loading.
        // DiskCacheStrategy.ALL caches both the source and the decoded image, and a failed load
        // shows the avatar placeholder instead.
        Glide.with(this)
                .load(OssHelper.applySinger(ossType, picturePath))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.avatar_placeholder)
                .into(picture);
        // A tap on the image itself also closes the screen, the same as a tap on the background;
        // taps outside the drawn photo do nothing.
        picture.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });
    }

    /**
     * @param path     图片路径
     * @param ossState OSS type used to sign the image URL
     * @return fragment
     */
    public static BigPictureFragment newInstance(String path, int ossState) {
        // The values are kept as arguments rather than fields, so the framework restores them when
        // it recreates the fragment.
        BigPictureFragment fragment = new BigPictureFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_IMAGE_URL, path);
        bundle.putInt(ARGUMENT_OSS_TYPE, ossState);
        fragment.setArguments(bundle);
        return fragment;
    }
}
