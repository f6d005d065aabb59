package com.welvetix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetix.checkout.app.R;
import com.welvetix.checkout.app.TerminalConfigurationActivity;
import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.APISettingsConstants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host runner: starts the app's launcher under Robolectric, which plays Android's part, with
 * the stand-ins (a paired compatible pinpad, a paired incompatible one and the payments server),
 * prints the rows the screen shows, clicks the first terminal, waits for its check, prints the
 * rows again and saves both screens as PNG files. Run by the README's start command; mvn test
 * does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CheckoutStart {

    @Test
    public void start() throws Exception {
        PaymentsServerStandIn server = new PaymentsServerStandIn();
        server.start();
        BluetoothDevicesStandIn.reset();
        BluetoothDevicesStandIn.pair("PAX-D150", "00:11:22:33:44:55", new SimulatedPinpad().withKey(33, "BADBAD0011223344"));
        BluetoothDevicesStandIn.pair("MOBIPIN-10", "00:11:22:33:44:66", new SimulatedPinpad());

        TerminalConfigurationActivity activity = Robolectric.buildActivity(TerminalConfigurationActivity.class).setup().get();
        APIParameters.getInstance().putStringParameter(Integer.toString(APISettingsConstants.ZoopURL_LoggingURL), "https://api.payments.example/l/r.php");
        ListView list = activity.findViewById(R.id.list_terminals);

        show(activity, list, "start-1.png");
        list.getChildAt(0).performClick();
        long end = System.currentTimeMillis() + 30000;
        while (list.getChildAt(0).findViewById(R.id.rl_terminal_validator).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        show(activity, list, "start-2.png");
        server.stop();
    }

    private static void show(TerminalConfigurationActivity activity, ListView list, String png) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle() + " ==");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String label = "";
            for (int id : new int[]{R.id.tv_compatible, R.id.tv_incompatible, R.id.tv_terminal_info_validator}) {
                TextView text = row.findViewById(id);
                if (text.isShown()) {
                    label = text.getText().toString();
                }
            }
            System.out.println(((TextView) row.findViewById(R.id.tv_MainText)).getText() + " | " + label);
        }
        // Settles the state animations (a radio button's check), so the picture shows the real state.
        screen.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", png).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file);
    }
}
