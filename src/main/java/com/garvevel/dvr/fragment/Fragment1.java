/*
 * Inflates activity_add_device1 as a fragment and exposes its loading and help text views through
 * LoadingView, so a host can change the loading message and the visibility of both views. Tapping
 * the help view starts HelpConnectActivity.
 */
package com.garvevel.dvr.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.Logger2;

import com.garvevel.dvr.HelpConnectActivity;

import ui.LoadingView;

import com.svw.dvr.R;

public class Fragment1 extends Fragment implements LoadingView {

    /**
     * Both views stay null until onCreateView runs. Each setter checks for null, so calls made
     * before that are dropped but still logged.
     */
    public TextView loadingText;
    public TextView helpText;

    @Override
    public void setLoadingText(String str) {
        if (loadingText != null) {
            loadingText.setText(str);
        }
        Logger2.log("loading t " + loadingText);
    }

    @Override
    public void setHelpVisibility(int visibility) {
        if (helpText != null) {
            helpText.setVisibility(visibility);
        }
        Logger2.log("help v " + helpText);
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        if (loadingText != null) {
            loadingText.setVisibility(visibility);
        }
        Logger2.log("loading v " + loadingText);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_add_device1, container, false);
        loadingText = view.findViewById(R.id.loading);
        helpText = view.findViewById(R.id.help);
        // The tap starts HelpConnectActivity with the hosting activity as the Intent's context.
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HelpConnectActivity.class));
            }
        });

        return view;
    }
}
