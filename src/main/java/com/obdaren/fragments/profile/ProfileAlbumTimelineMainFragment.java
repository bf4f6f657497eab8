package com.obdaren.fragments.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.obdaren.R;

public class ProfileAlbumTimelineMainFragment extends Fragment {

    private Context mContext;

    RadioGroup mProfileAlbumRadioGroup;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    public ProfileAlbumTimelineMainFragment() {
    }

    /**
     * Creates a new instance of this fragment with the given album filter.
     *
     * @return A new instance of fragment ProfileAlbumTimelineMainFragment.
     */
    public static ProfileAlbumTimelineMainFragment newInstance(String albumFilter) {
        ProfileAlbumTimelineMainFragment fragment = new ProfileAlbumTimelineMainFragment();
        Bundle bundle = new Bundle();

        bundle.putString("album", albumFilter);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_album_timeline, container, false);

        mContext = getActivity().getApplicationContext();

        // The first child shows the filter given to newInstance; without one it falls back to the
        // "all" filter.
        String albumFilter = getArguments() == null ? null : getArguments().getString("album");
        ProfileAlbumTimelineAllFragment profileAlbumTimelineAllFragment = ProfileAlbumTimelineAllFragment.newInstance(albumFilter);

        // The child manager keeps the child while this view is rebuilt and restores it after a
        // rotation, so a child is added only when the container has none.
        fragmentManager = getChildFragmentManager();
        if (fragmentManager.findFragmentById(R.id.profile_album_fragment_layout) == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // add is used only for the first child. Later selections swap it with replace in the
            // same container.
            fragmentTransaction.add(R.id.profile_album_fragment_layout, profileAlbumTimelineAllFragment);
            // commit() runs asynchronously, so the add happens after this view is returned and its
            // container exists.
            fragmentTransaction.commit();
        }

        mProfileAlbumRadioGroup = (RadioGroup) rootView.findViewById(R.id.profile_album_fragment_radio_group);
        // The given filter's button is checked before the listener is set, so it loads nothing.
        if (getString(R.string.string_profile_album_created_by_me).equals(albumFilter)) {
            mProfileAlbumRadioGroup.check(R.id.profile_album_created_by_me_radio_button);
        } else if (getString(R.string.string_profile_album_shared_with_me).equals(albumFilter)) {
            mProfileAlbumRadioGroup.check(R.id.profile_album_shared_with_me_radio_button);
        }
        mProfileAlbumRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ProfileAlbumTimelineAllFragment changeFragment;
                switch (checkedId) {
                    case R.id.profile_album_created_by_me_radio_button:
                        changeFragment = ProfileAlbumTimelineAllFragment.newInstance(getString(R.string.string_profile_album_created_by_me));
                        break;
                    case R.id.profile_album_shared_with_me_radio_button:
                        changeFragment = ProfileAlbumTimelineAllFragment.newInstance(getString(R.string.string_profile_album_shared_with_me));
                        break;
                    case R.id.profile_album_all_radio_button:
                    // Any unrecognised id also shows all albums.
                    default:
                        changeFragment = ProfileAlbumTimelineAllFragment.newInstance(getString(R.string.string_profile_album_all));
                        break;
                }
                // Each selection builds a new fragment with an empty list and offset 0, and
                // replace discards the previous one. Switching filters therefore always restarts
                // paging from the first page.
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.profile_album_fragment_layout, changeFragment);
                fragmentTransaction.commit();
            }
        });

        return rootView;
    }

}
