/*
 * Inflates the mine layout and nothing more; the arguments bundle from newInstance is empty and
 * carries no data.
 */
package com.yt.lottery.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yt.lottery.R;

/**
 * The "我的" page. It only shows the layout; MainActivity wires its views.
 */
public class MineFragment extends Fragment {

    public static Fragment newInstance() {
        Bundle bundle = new Bundle();
        MineFragment fragment = new MineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the XML root are ignored.
        return inflater.inflate(R.layout.fragment_mine, null);
    }
}
