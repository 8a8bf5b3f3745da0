/*
 * Shows one offerwall network's page by asking AdapterRegistry for the adapter of a stored class
 * name and returning the view that adapter builds.
 */
package com.fendabex.adiscope.core.offerwall;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One offerwall network's page on the offerwall screen: the offers of the adapter whose class
 * name it is given.
 */
public class AdapterFragment extends Fragment {
    private static final String ARG_CLASS_NAME = "className";

    /**
     * The class name lives in the arguments, not a field, so the framework can recreate the
     * fragment and it still finds its adapter.
     */
    public static AdapterFragment newInstance(String className) {
        AdapterFragment fragment = new AdapterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS_NAME, className);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The registry keeps one adapter per class name, so every page for that name draws from
        // the same instance.
        return AdapterRegistry.getAdapter(getArguments().getString(ARG_CLASS_NAME)).createOfferwallView(getActivity());
    }
}
