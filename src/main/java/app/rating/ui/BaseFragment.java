/*
 * Empty Fragment subclass used as a common base type.
 */
package app.rating.ui;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
