/*
 * Checks under Robolectric that the app's launcher entry resolves to the sign-in screen, and that
 * a signed-in main screen moves its pager to each of four tabs when that tab is clicked. Fixtures
 * are raised once for the class, and every test ends by logging out so no account carries over.
 */
package com.garrator.yoli;

import android.support.v4.view.ViewPager;

import com.garrator.yoli.ui.LoginActivity;
import com.garrator.yoli.ui.MainActivity;
import com.garrator.yoli.ui.fragment.AnalysisFragment;
import com.garrator.yoli.ui.fragment.HomeFragment;
import com.garrator.yoli.ui.fragment.MineFragment;
import com.garrator.yoli.ui.fragment.ReportFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Every screen in the build; the app opens on the launcher and, signed in, on the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void stands() throws Exception {
        Stands.up();
    }

    @After
    public void out() {
        // Logging out after each test keeps the account signed in by signedInMainShowsFourTabs
        // from reaching later tests in the same JVM.
        YoliApplication.getInstance().logout();
    }

    @Test
    public void launcherIsLoginActivity() {
        // setPackage limits resolution to this app's own activities, so a launcher activity from
        // another package cannot match.
        android.content.Intent main = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name);
    }

    @Test
    public void signedInMainShowsFourTabs() {
        MainActivity main = Stands.signIn("13800000701", "secret123", Stands.BARCODE).get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        int[] tabs = {R.id.home_frame, R.id.report_frame, R.id.analysis_frame, R.id.mine_frame};
        Class<?>[] shown = {HomeFragment.class, ReportFragment.class, AnalysisFragment.class, MineFragment.class};
        // The tabs are walked from last to first, so each click leaves a different page than the
        // one just checked. The final click, back to the home tab, therefore also has to move the
        // pager.
        for (int i = 3; i >= 0; i--) {
            Stands.click(main.getWindow().getDecorView(), tabs[i]);
            Stands.idleFor(100);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(shown[i].isInstance(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
            // The unchecked cast only narrows the element type for the helper; shown[i] always
            // holds one of the four fragment classes.
            assertTrue(Stands.fragment(main, (Class<android.support.v4.app.Fragment>) shown[i]).isVisible());
        }
    }
}
