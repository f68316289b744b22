package com.calrenor.dashboard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.calrenor.AppDriver;
import com.calrenor.R;
import com.calrenor.activities.DashBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void dashboardShowsCounts() {
        AppDriver.server();
        AppDriver.follow(AppDriver.launch(com.calrenor.activities.Splash.class, new Intent()), com.calrenor.activities.Home.class);
        AppDriver.signIn("user@example.com", "Passw0rd!");
        DashBoard d = AppDriver.launch(DashBoard.class, new Intent());
        long end = System.currentTimeMillis() + 4000;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > end);
        System.out.println("NAME=" + ((TextView) d.findViewById(R.id.user_name)).getText());
        System.out.println("PENDING=" + ((TextView) d.findViewById(R.id.pending_count)).getText());
    }
}
