/*
 * A fragment type that adds no members to CoreFragment.
 */
package eu.tellatro.profile.fragment;

import eu.tellatro.core.CoreFragment;

public class AchivementFragment extends CoreFragment {

}
