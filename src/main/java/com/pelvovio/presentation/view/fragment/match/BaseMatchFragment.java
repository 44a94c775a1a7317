/*
 * Empty abstract base that adds nothing to BaseFragment.
 */
package com.pelvovio.presentation.view.fragment.match;

import com.torletor.presentation.view.fragment.BaseFragment;

public abstract class BaseMatchFragment extends BaseFragment {
}
