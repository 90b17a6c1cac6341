/*
 * Feeds the sign-in screen's pager with its two fixed login pages.
 */
package ir.tapsell.plus;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bradetro.chat.LoginFragment1;
import com.bradetro.chat.LoginFragment2;

/** The two pages of the sign-in screen: the mobile number, then the code. */
public final class LoginPagerAdapter extends PagesAdapter {
    public LoginPagerAdapter(FragmentActivity activity, LoginFragment1 fragment1, LoginFragment2 fragment2) {
        // The array order sets the page index: fragment1 at 0, fragment2 at 1.
        super(activity, new Fragment[]{fragment1, fragment2});
    }
}
