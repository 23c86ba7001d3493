package com.lorsator.camera;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Starts an activity for its result through a headless fragment, so callers need no
 * onActivityResult override. One fragment per request, removed once its result is in.
 */
public class CameraResultUtil {

    public interface OnActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    public static void startResult(FragmentActivity activity, Intent intent, OnActivityResultListener listener) {
        ResultFragment fragment = new ResultFragment();
        fragment.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "CameraResultUtil").commitNowAllowingStateLoss();
        fragment.startActivityForResult(intent, 0x0E);
    }

    public static class ResultFragment extends Fragment {
        OnActivityResultListener listener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained so the listener survives the activity being recreated behind the other app.
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener != null) {
                listener.onActivityResult(resultCode, data);
            }
        }
    }
}
