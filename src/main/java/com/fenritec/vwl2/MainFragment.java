package com.fenritec.vwl2;

import android.app.Fragment;

// the fragment a Facebook session's open request is bound to
public class MainFragment extends Fragment {
}
